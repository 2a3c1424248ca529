/*
 * Lets a signed-in user take a photo with the camera app, which writes into a cache file shared
 * through a FileProvider URI, or pick one from a gallery, then decodes it into gambar_terpilih and
 * shows it as a preview. Sending compresses that bitmap to JPEG, Base64-encodes it and posts it
 * with the typed note and the user id to pindai_kirim.php. A successful send reloads the history
 * from pindai.php, which is drawn as one card per entry in ll_riwayat_pindai. Both requests share
 * the one Volley queue, and their listeners run on the main thread, so they update views directly.
 */
package com.welbeno.carakanjawa

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONObject

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Pindai: takes a photo with the camera app or picks one from the gallery, sends it with a note
 * to the server and lists the photos this user has sent.
 */
class KameraActivity : AppCompatActivity() {
    lateinit var img_preview_pindai: ImageView
    lateinit var tv_placeholder_gambar: TextView
    lateinit var edt_keterangan_pindai: EditText
    lateinit var tv_status_upload: TextView
    lateinit var tv_keterangan_riwayat: TextView
    lateinit var ll_riwayat_pindai: LinearLayout
    /**
     * Zero means no usable id was found in the session; kirimPindai refuses to send and onCreate
     * skips the first history load in that case.
     */
    var id_pengguna: Int = 0

    // The camera app writes its photo here; the chosen photo waits in gambar_terpilih.
    var uri_foto: Uri? = null
    /**
     * Stays null until a picture has been decoded, and a failed decode resets it to null;
     * kirimPindai refuses to send while it is null.
     */
    var gambar_terpilih: Bitmap? = null

    // Satu antrian request untuk layar ini, dihentikan saat layar ditutup.
    lateinit var mintadata: RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kamera)
        mintadata = Volley.newRequestQueue(this)

        img_preview_pindai = findViewById(R.id.img_preview_pindai)
        tv_placeholder_gambar = findViewById(R.id.tv_placeholder_gambar)
        edt_keterangan_pindai = findViewById(R.id.edt_keterangan_pindai)
        tv_status_upload = findViewById(R.id.tv_status_upload)
        tv_keterangan_riwayat = findViewById(R.id.tv_keterangan_riwayat)
        ll_riwayat_pindai = findViewById(R.id.ll_riwayat_pindai)
        val btn_ambil_foto: Button = findViewById(R.id.btn_ambil_foto)
        val btn_pilih_galeri: Button = findViewById(R.id.btn_pilih_galeri)
        val btn_kirim_pindai: Button = findViewById(R.id.btn_kirim_pindai)
        val btn_muat_ulang_pindai: Button = findViewById(R.id.btn_muat_ulang_pindai)

        val ses_user = getSharedPreferences("user", MODE_PRIVATE)

        // Reads the raw map value so that a stored string and a stored number both work: "7" or 7
        // become 7, while a missing key or text such as "abc" becomes 0.
        id_pengguna = ses_user.all["id_pengguna"]
            ?.toString()
            ?.toIntOrNull()
            ?: 0

        btn_ambil_foto.setOnClickListener {
            // The same cache file name is used every time, so a new photo overwrites the previous
            // one.
            val file_foto = File(cacheDir, "foto_pindai.jpg")
            // FileProvider turns the file into a content URI that the camera app can be granted
            // access to; the authority must match a provider declared for this app, or the call
            // throws.
            uri_foto = FileProvider.getUriForFile(this, "com.welbeno.carakanjawa.fileprovider", file_foto)

            val pindah = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            pindah.putExtra(MediaStore.EXTRA_OUTPUT, uri_foto)
            // Without the write grant, the camera app could not write into the URI passed as
            // EXTRA_OUTPUT.
            pindah.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            try {
                // If no app handles the intent, startActivityForResult throws and the user only
                // gets a toast.
                startActivityForResult(pindah, KODE_KAMERA)
            } catch (e: Exception) {
                Log.d("eekkamera", "outputnya " + e)
                Toast.makeText(this, "Aplikasi kamera tidak tersedia", Toast.LENGTH_SHORT).show()
            }
        }

        btn_pilih_galeri.setOnClickListener {
            val pindah = Intent(Intent.ACTION_GET_CONTENT)
            pindah.type = "image/*"

            try {
                startActivityForResult(pindah, KODE_GALERI)
            } catch (e: Exception) {
                Log.d("eekgaleri", "outputnya " + e)
                Toast.makeText(this, "Galeri tidak tersedia", Toast.LENGTH_SHORT).show()
            }
        }

        btn_kirim_pindai.setOnClickListener {
            kirimPindai()
        }

        btn_muat_ulang_pindai.setOnClickListener {
            tampilRiwayat()
        }

        // Without a session the history is not requested at all, and the label asks the user to
        // sign in again.
        if (id_pengguna == 0) {
            tv_keterangan_riwayat.text = "Data pengguna tidak ditemukan. Silakan login kembali."
        } else {
            tampilRiwayat()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed pick leaves any earlier photo and its preview in place.
        if (resultCode != RESULT_OK) {
            return
        }

        // The camera app writes to uri_foto and returns no data, so that URI is used for
        // KODE_KAMERA; any other code takes the URI the picker returned, which may be null.
        val uri_gambar: Uri? = if (requestCode == KODE_KAMERA) uri_foto else data?.data

        try {
            // A null URI makes !! throw here, and the catch turns that into the same
            // unreadable-image toast as a failed open.
            val masukan = contentResolver.openInputStream(uri_gambar!!)
            // decodeStream returns null for data it cannot decode, which also ends in that toast.
            gambar_terpilih = BitmapFactory.decodeStream(masukan)
            masukan?.close()
        } catch (e: Exception) {
            Log.d("eekgambar", "outputnya " + e)
            gambar_terpilih = null
        }

        if (gambar_terpilih == null) {
            Toast.makeText(this, "Gambar tidak dapat dibaca", Toast.LENGTH_SHORT).show()
            return
        }

        img_preview_pindai.setImageBitmap(gambar_terpilih)
        tv_placeholder_gambar.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        mintadata.stop()
    }

    fun kirimPindai() {
        if (id_pengguna == 0) {
            Toast.makeText(this, "Data pengguna tidak ditemukan", Toast.LENGTH_SHORT).show()
            return
        }

        val gambar = gambar_terpilih

        if (gambar == null) {
            Toast.makeText(this, "Ambil atau pilih foto terlebih dahulu", Toast.LENGTH_SHORT).show()
            return
        }

        val keluaran = ByteArrayOutputStream()
        gambar.compress(Bitmap.CompressFormat.JPEG, 85, keluaran)
        // The upload is always JPEG at quality 85, whatever the source format, and NO_WRAP keeps
        // the Base64 text on one line without line breaks.
        val isi_gambar = Base64.encodeToString(keluaran.toByteArray(), Base64.NO_WRAP)
        // The note and the image are fixed here, before the request is queued, so edits made while
        // it is in flight don't change what getParams sends.
        val keterangan = edt_keterangan_pindai.text.toString().trim()

        tv_status_upload.text = "Mengirim foto..."

        val listener: Response.Listener<String> =
            Response.Listener<String> { respon ->
                Log.d("eekpindai", "outputnya " + respon)

                try {
                    val hasil = JSONObject(respon)

                    // The server's pesan field decides success; a missing field or a body that
                    // isn't JSON throws and lands in the catch below.
                    if (hasil.getString("pesan") == "berhasil") {
                        tv_status_upload.text = "Foto berhasil dikirim"
                        // The note is cleared and the history reloaded only on success, so a
                        // failed send keeps the user's text.
                        edt_keterangan_pindai.setText("")
                        tampilRiwayat()
                    } else {
                        // On refusal the server's own keterangan is shown, or a fixed message when
                        // it gives none.
                        tv_status_upload.text = hasil.optString("keterangan", "Foto gagal dikirim")
                    }
                } catch (e: Exception) {
                    Log.d("eekerrorpindai", "outputnya " + e)
                    tv_status_upload.text = "Response server tidak dapat dibaca"
                }
            }

        val listener_error: Response.ErrorListener =
            Response.ErrorListener { eekror: VolleyError ->
                Log.d("eekrorpindai", "outputnya " + eekror)
                // Covers network failures and error statuses alike; gambar_terpilih stays set, so
                // the same photo can be sent again.
                tv_status_upload.text = "Tidak dapat terhubung ke server"
            }

        val minta: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                getString(R.string.alamat_server) + "pindai_kirim.php",
                listener,
                listener_error
            ) {
                override fun getParams(): Map<String, String> {
                    val datakirim: MutableMap<String, String> = HashMap()

                    datakirim["sandi"] = "YOUR_APP_SANDI"
                    datakirim["id_pengguna"] = id_pengguna.toString()
                    datakirim["keterangan"] = keterangan
                    datakirim["gambar"] = isi_gambar

                    return datakirim
                }
            }

        mintadata.add(minta)
    }

    fun tampilRiwayat() {
        // The label is made visible again because an earlier successful load may have hidden it.
        tv_keterangan_riwayat.visibility = View.VISIBLE
        tv_keterangan_riwayat.text = "Memuat riwayat pindai..."

        val listener: Response.Listener<String> =
            Response.Listener<String> { respon ->
                Log.d("eekriwayat", "outputnya " + respon)

                // Clearing the list first makes a reload replace the cards instead of adding to
                // them.
                ll_riwayat_pindai.removeAllViews()

                try {
                    val hasil = JSONObject(respon)

                    if (hasil.getString("pesan") == "berhasil") {
                        val data = hasil.getJSONArray("data")

                        // An empty data array keeps the label visible with its own message instead
                        // of showing an empty list.
                        if (data.length() == 0) {
                            tv_keterangan_riwayat.text = "Belum ada riwayat pindai."
                        } else {
                            tv_keterangan_riwayat.visibility = View.GONE

                            for (i in 0 until data.length()) {
                                val item = data.getJSONObject(i)

                                buatCardRiwayat(
                                    item.optString("keterangan_pindai", ""),
                                    item.optString("tanggal_pindai", "")
                                )
                            }
                        }
                    } else {
                        tv_keterangan_riwayat.text = "Riwayat pindai gagal dimuat."
                    }
                } catch (e: Exception) {
                    Log.d("eekerrorriwayat", "outputnya " + e)
                    tv_keterangan_riwayat.text = "Riwayat pindai tidak dapat dibaca."
                }
            }

        val listener_error: Response.ErrorListener =
            Response.ErrorListener { eekror: VolleyError ->
                Log.d("eekrorriwayat", "outputnya " + eekror)

                // A failed load also empties the list, so old cards never sit under the error
                // message.
                ll_riwayat_pindai.removeAllViews()
                tv_keterangan_riwayat.text = "Tidak dapat terhubung ke server."
            }

        val minta: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                getString(R.string.alamat_server) + "pindai.php",
                listener,
                listener_error
            ) {
                override fun getParams(): Map<String, String> {
                    val datakirim: MutableMap<String, String> = HashMap()

                    datakirim["sandi"] = "YOUR_APP_SANDI"
                    datakirim["id_pengguna"] = id_pengguna.toString()

                    return datakirim
                }
            }

        mintadata.add(minta)
    }

    /**
     * Builds one card per history entry and appends it, so the cards appear in the order the
     * server sent them.
     */
    fun buatCardRiwayat(keterangan: String, tanggal: String) {
        val card = CardView(this)

        val param_card = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        param_card.setMargins(0, 0, 0, dpKePx(12))

        card.layoutParams = param_card
        card.radius = dpKePx(12).toFloat()
        card.setCardBackgroundColor(Color.parseColor("#FFFDF8"))

        val ll_isi = LinearLayout(this)
        ll_isi.orientation = LinearLayout.VERTICAL
        ll_isi.setPadding(dpKePx(16), dpKePx(12), dpKePx(16), dpKePx(12))

        val tv_keterangan = TextView(this)
        tv_keterangan.text = keterangan
        tv_keterangan.textSize = 16f
        tv_keterangan.setTextColor(Color.parseColor("#202020"))

        val tv_tanggal = TextView(this)
        tv_tanggal.text = tanggal
        tv_tanggal.textSize = 12f
        tv_tanggal.setTextColor(Color.parseColor("#888888"))

        ll_isi.addView(tv_keterangan)
        ll_isi.addView(tv_tanggal)
        card.addView(ll_isi)
        ll_riwayat_pindai.addView(card)
    }

    fun dpKePx(dp: Int): Int {
        // Multiplies by the screen density and truncates: 12 dp is 24 px at density 2.0, 18 px at
        // 1.5 and 9 px at 0.75.
        return (dp * resources.displayMetrics.density).toInt()
    }

    companion object {
        /**
         * Request codes that tell onActivityResult which source a result came from; any code other
         * than KODE_KAMERA is read as a gallery pick.
         */
        const val KODE_KAMERA = 1
        const val KODE_GALERI = 2
    }
}
