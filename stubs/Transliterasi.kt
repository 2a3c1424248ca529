// Replacement for the API server's transliteration (terjemah.php), which is not part of this
// repository: Latin <-> aksara Jawa as ../shared/API.md lays out. Used only by ServerApi.
package stubs

object Transliterasi {
    val nglegena = mapOf(
        "h" to "ꦲ", "n" to "ꦤ", "c" to "ꦕ", "r" to "ꦫ", "k" to "ꦏ", "d" to "ꦢ", "t" to "ꦠ",
        "s" to "ꦱ", "w" to "ꦮ", "l" to "ꦭ", "p" to "ꦥ", "dh" to "ꦝ", "j" to "ꦗ", "y" to "ꦪ",
        "ny" to "ꦚ", "m" to "ꦩ", "g" to "ꦒ", "b" to "ꦧ", "th" to "ꦛ", "ng" to "ꦔ"
    )
    val murda = mapOf(
        "n" to "ꦟ", "k" to "ꦑ", "t" to "ꦡ", "s" to "ꦯ", "p" to "ꦦ", "ny" to "ꦘ", "g" to "ꦓ", "b" to "ꦨ"
    )
    val ganti = mapOf('f' to "p", 'v' to "p", 'z' to "j", 'q' to "k")
    val sandhangan = mapOf("a" to "", "i" to "ꦶ", "u" to "ꦸ", "e" to "ꦼ", "é" to "ꦺ", "o" to "ꦺꦴ")
    val swara = mapOf("a" to "ꦄ", "i" to "ꦆ", "u" to "ꦈ", "é" to "ꦌ", "o" to "ꦎ")
    val mati = mapOf("ng" to "ꦁ", "r" to "ꦂ", "h" to "ꦃ")
    val tanda = mapOf(',' to '꧈', '.' to '꧉') + ('0'..'9').associateWith { '꧐' + (it - '0') }

    // A piece of the Latin text: a consonant (its key in nglegena), a vowel, a space or any other char.
    class Potongan(val konsonan: String? = null, val vokal: String? = null, val lain: Char? = null, val murda: Boolean = false)

    fun keAksara(teks: String, pakai_swara: Boolean, pakai_murda: Boolean, pakai_spasi: Boolean): String {
        val potongan = pecah(teks)
        if (!pakai_spasi) return tulis(potongan.filter { it.lain?.isWhitespace() != true }, pakai_swara, pakai_murda)

        val hasil = StringBuilder()
        val kata = ArrayList<Potongan>()
        for (p in potongan + Potongan(lain = ' ')) {
            if (p.lain?.isWhitespace() == true) {
                hasil.append(tulis(kata, pakai_swara, pakai_murda)).append(p.lain)
                kata.clear()
            } else {
                kata.add(p)
            }
        }
        return hasil.dropLast(1).toString()
    }

    fun pecah(teks: String): List<Potongan> {
        val hasil = ArrayList<Potongan>()
        var murda_kata = false
        var i = 0
        while (i < teks.length) {
            val c = teks[i]
            val k = c.lowercaseChar()
            if (i == 0 || teks[i - 1].isWhitespace()) murda_kata = c.isUpperCase()
            val dua = teks.substring(i, minOf(i + 2, teks.length)).lowercase()
            val (konsonan, panjang) = when {
                dua.length == 2 && dua in nglegena -> dua to 2
                k.toString() in nglegena -> k.toString() to 1
                else -> ganti[k] to 1
            }
            when {
                konsonan != null -> hasil.add(Potongan(konsonan = konsonan, murda = murda_kata))
                k == 'x' -> hasil.addAll(listOf(Potongan(konsonan = "k", murda = murda_kata), Potongan(konsonan = "s")))
                k in "aiueo" -> hasil.add(Potongan(vokal = k.toString()))
                k == 'é' || k == 'è' -> hasil.add(Potongan(vokal = "é"))
                else -> hasil.add(Potongan(lain = c))
            }
            if (konsonan != null || k == 'x') murda_kata = false
            i += panjang
        }
        return hasil
    }

    fun tulis(potongan: List<Potongan>, pakai_swara: Boolean, pakai_murda: Boolean): String {
        val hasil = StringBuilder()
        var i = 0
        while (i < potongan.size) {
            val p = potongan[i]
            val k = p.konsonan
            if (k == null) {
                val v = p.vokal
                hasil.append(
                    when {
                        v == null -> tanda[p.lain] ?: p.lain
                        pakai_swara && v in swara -> swara[v]
                        else -> "ꦲ" + sandhangan[v]
                    }
                )
                i++
                continue
            }
            val huruf = (if (pakai_murda && p.murda) murda[k] else null) ?: nglegena[k]
            val sesudah = potongan.getOrNull(i + 1)
            val vokal_ketiga = potongan.getOrNull(i + 2)?.vokal
            if (sesudah?.vokal != null) {
                hasil.append(huruf).append(sandhangan[sesudah.vokal])
                i += 2
            } else if ((sesudah?.konsonan == "r" || sesudah?.konsonan == "y") && vokal_ketiga != null) {
                hasil.append(huruf).append(
                    when {
                        sesudah.konsonan == "y" -> "ꦾ" + sandhangan[vokal_ketiga]
                        vokal_ketiga == "e" -> "ꦽ"
                        else -> "ꦿ" + sandhangan[vokal_ketiga]
                    }
                )
                i += 3
            } else {
                hasil.append(mati[k] ?: (huruf + "꧀"))
                i++
            }
        }
        return hasil.toString()
    }

    // The reverse tables: each one-letter aksara back to its Latin letters.
    fun balik(tabel: Collection<Map.Entry<String, String>>) =
        tabel.filter { it.value.length == 1 }.associate { (latin, aksara) -> aksara[0] to latin }
    val konsonan_balik = balik(nglegena.entries + murda.entries)
    val vokal_balik = balik(sandhangan.entries)
    val berdiri_balik = balik(swara.entries) + balik(mati.entries) + vokal_balik +
        tanda.entries.associate { (latin, aksara) -> aksara to latin.toString() }

    fun keLatin(teks: String): String {
        val hasil = StringBuilder()
        var i = 0
        while (i < teks.length) {
            val c = teks[i++]
            val huruf = konsonan_balik[c]
            if (huruf == null) {
                if (c != '꧀') hasil.append(berdiri_balik[c] ?: c)
                continue
            }
            hasil.append(huruf)
            when (teks.getOrNull(i)) {
                'ꦿ' -> { hasil.append('r'); i++ }
                'ꦾ' -> { hasil.append('y'); i++ }
                'ꦽ' -> { hasil.append("re"); i++; continue }
            }
            when {
                teks.startsWith("ꦺꦴ", i) -> { hasil.append('o'); i += 2 }
                teks.getOrNull(i) == '꧀' -> i++
                teks.getOrNull(i) in vokal_balik -> hasil.append(vokal_balik[teks[i++]])
                else -> hasil.append('a')
            }
        }
        return hasil.toString()
    }
}
