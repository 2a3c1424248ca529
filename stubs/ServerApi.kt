// Replacement for the app's API server (PHP, not part of this repository), for tests and the start
// example: serves <alamat>/<name>.php on this machine, form-encoded POST in, JSON out, as
// ../shared/API.md lays out. Users, favourites and photos live in memory, for as long as it runs.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date

class ServerApi(alamat: String) {
    class Pengguna(val id: Int, var nama: String, var username: String, var password: String)
    class Favorit(val id: Int, val id_pengguna: Int, val latin: String, val aksara: String, val tanggal: String)
    class Pindai(val id: Int, val id_pengguna: Int, val keterangan: String, val gambar: ByteArray, val tanggal: String)

    val pengguna = ArrayList<Pengguna>()
    val favorit = ArrayList<Favorit>()
    val pindai = ArrayList<Pindai>()
    var id_terakhir = 0
    val server: HttpServer

    init {
        val uri = URI(alamat)
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), uri.port), 0)
        server.createContext(uri.path) { pertukaran -> layani(pertukaran, uri.path) }
        server.start()
    }

    fun berhenti() = server.stop(0)

    fun layani(pertukaran: HttpExchange, awalan: String) {
        val isi = String(pertukaran.requestBody.readBytes(), Charsets.UTF_8)
        val data = isi.split("&").filter { it.contains("=") }.associate {
            val (kunci, nilai) = it.split("=", limit = 2)
            URLDecoder.decode(kunci, "UTF-8") to URLDecoder.decode(nilai, "UTF-8")
        }
        val nama = pertukaran.requestURI.path.removePrefix(awalan).removeSuffix(".php")
        val jawaban = synchronized(this) { jawab(nama, data) }
        val keluaran = jawaban.toString().toByteArray(Charsets.UTF_8)
        pertukaran.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        pertukaran.responseHeaders.add("Connection", "close")
        pertukaran.sendResponseHeaders(200, keluaran.size.toLong())
        pertukaran.responseBody.use { it.write(keluaran) }
    }

    fun jawab(nama: String, data: Map<String, String>): JSONObject {
        val id_pengguna = data["id_pengguna"]?.toIntOrNull()
        val orang = pengguna.find { it.id == id_pengguna }
        val sekarang = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        return when (nama) {
            "login" -> pengguna.find { it.username == data["username"] && it.password == data["password"] }
                ?.let { berhasil(akun(it, true)) } ?: gagal("Username atau password salah")
            "daftar" -> if (pengguna.any { it.username == data["username"] }) {
                gagal("Username sudah digunakan")
            } else {
                val baru = Pengguna(++id_terakhir, data["nama"] ?: "", data["username"] ?: "", data["password"] ?: "")
                pengguna.add(baru)
                berhasil(akun(baru, true))
            }
            "profil" -> orang?.let { berhasil(akun(it, false)) } ?: gagal("Pengguna tidak ditemukan")
            "profil_ubah" -> when {
                orang == null -> gagal("Pengguna tidak ditemukan")
                pengguna.any { it.username == data["username"] && it !== orang } -> gagal("Username sudah digunakan")
                else -> {
                    orang.nama = data["nama"] ?: orang.nama
                    orang.username = data["username"] ?: orang.username
                    if (!data["password_baru"].isNullOrEmpty()) orang.password = data["password_baru"]!!
                    berhasil(akun(orang, false)).put("keterangan", "Profil berhasil diubah")
                }
            }
            "favorit" -> berhasil(JSONArray(favorit.filter { it.id_pengguna == id_pengguna }.map {
                JSONObject().put("id_favorit", it.id.toString()).put("latin_favorit", it.latin)
                    .put("aksara_favorit", it.aksara).put("tanggal_favorit", it.tanggal)
            }))
            "favorit_tambah" -> if (orang == null) gagal("Pengguna tidak ditemukan") else {
                val baru = Favorit(++id_terakhir, orang.id, data["latin"] ?: "", data["aksara"] ?: "", sekarang)
                favorit.add(baru)
                berhasil(JSONObject().put("id_favorit", baru.id.toString()))
            }
            "favorit_hapus" -> if (favorit.removeIf { it.id.toString() == data["id_favorit"] && it.id_pengguna == id_pengguna }) {
                berhasil(null)
            } else {
                gagal("Favorit tidak ditemukan")
            }
            "terjemah" -> berhasil(JSONObject().put("hasil", if (data["mode"] == "jawa_latin") {
                Transliterasi.keLatin(data["input_text"] ?: "")
            } else {
                Transliterasi.keAksara(data["input_text"] ?: "", data["aksara_vokal"] == "swara",
                    data["pakai_murda"] == "1", data["pakai_spasi"] == "1")
            }))
            "pindai_kirim" -> {
                val gambar = try { Base64.getDecoder().decode(data["gambar"] ?: "") } catch (e: IllegalArgumentException) { ByteArray(0) }
                when {
                    orang == null -> gagal("Pengguna tidak ditemukan")
                    gambar.isEmpty() -> gagal("Gambar tidak terbaca")
                    else -> {
                        val baru = Pindai(++id_terakhir, orang.id, data["keterangan"] ?: "", gambar, sekarang)
                        pindai.add(baru)
                        berhasil(JSONObject().put("id_pindai", baru.id.toString()))
                    }
                }
            }
            "pindai" -> berhasil(JSONArray(pindai.filter { it.id_pengguna == id_pengguna }.reversed().map {
                JSONObject().put("id_pindai", it.id.toString()).put("keterangan_pindai", it.keterangan)
                    .put("tanggal_pindai", it.tanggal)
            }))
            else -> gagal("Perintah tidak dikenal")
        }
    }

    fun akun(orang: Pengguna, dengan_id: Boolean): JSONObject {
        val hasil = JSONObject().put("username", orang.username).put("nama", orang.nama)
        return if (dengan_id) hasil.put("id_pengguna", orang.id.toString()) else hasil
    }

    fun berhasil(data: Any?): JSONObject = JSONObject().put("pesan", "berhasil").put("data", data ?: JSONObject.NULL)

    fun gagal(keterangan: String): JSONObject = JSONObject().put("pesan", "gagal").put("keterangan", keterangan)
}
