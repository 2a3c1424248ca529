package com.welbeno.carakanjawa

import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.Transliterasi

/** The rules that terjemah rests on, in the replacement server's transliteration. */
class TransliterasiTest {
    fun aksara(teks: String, swara: Boolean = false, murda: Boolean = false, spasi: Boolean = true) =
        Transliterasi.keAksara(teks, swara, murda, spasi)

    @Test
    fun konsonanMatiPangkonDanSpasi() {
        assertEquals("ꦲꦏ꧀ꦱꦫ ꦗꦮ", aksara("Aksara jawa"))
        assertEquals("ꦲꦤꦏ꧀ ꦏꦶꦠ", aksara("anak kita"))
        assertEquals("ꦲꦤꦏ꧀ꦏꦶꦠ", aksara("anak kita", spasi = false))
        assertEquals("ꦠꦏ꧀ꦱꦶ", aksara("taxi"))
        assertEquals("ꦥꦗꦂ ꦧꦁ ꦒꦗꦃ", aksara("fajar bang gajah"))
        assertEquals("ꦚꦔꦶꦝꦛ", aksara("nyangidhatha"))
    }

    @Test
    fun vokalDasarSwaraPepetDanTaling() {
        assertEquals("ꦲꦶꦏꦸ", aksara("iku"))
        assertEquals("ꦆꦏꦸ", aksara("iku", swara = true))
        assertEquals("ꦲꦼꦩꦱ꧀ ꦌꦤꦏ꧀", aksara("emas énak", swara = true))
        assertEquals("ꦱꦺꦴꦫꦼ ꦱꦺꦭ", aksara("sore sèla"))
    }

    @Test
    fun murdaHanyaKonsonanPertamaKataBerhurufBesar() {
        assertEquals("ꦨꦒꦸꦱ꧀ ꦧꦒꦸꦱ꧀", aksara("Bagus bagus", murda = true))
        assertEquals("ꦧꦒꦸꦱ꧀", aksara("Bagus"))
        assertEquals("ꦗꦮ", aksara("Jawa", murda = true))
    }

    @Test
    fun cakraKeretPengkalAngkaDanTanda() {
        assertEquals("ꦏꦿꦠꦺꦴꦤ꧀", aksara("kraton"))
        assertEquals("ꦏꦽꦠ", aksara("kreta"))
        assertEquals("ꦏꦾꦲꦶ", aksara("kyai"))
        assertEquals("꧑꧒꧈ ꧓꧉ ?", aksara("12, 3. ?"))
    }

    @Test
    fun aksaraKeLatin() {
        assertEquals("haksara jawa", Transliterasi.keLatin("ꦲꦏ꧀ꦱꦫ ꦗꦮ"))
        assertEquals("kraton kreta kyahi", Transliterasi.keLatin("ꦏꦿꦠꦺꦴꦤ꧀ ꦏꦽꦠ ꦏꦾꦲꦶ"))
        assertEquals("bagus iku émas", Transliterasi.keLatin("ꦨꦒꦸꦱ꧀ ꦆꦏꦸ ꦌꦩꦱ꧀"))
        assertEquals("pajar bang gajah 12,", Transliterasi.keLatin("ꦥꦗꦂ ꦧꦁ ꦒꦗꦃ ꧑꧒꧈"))
    }
}
