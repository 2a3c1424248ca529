/*
 * Covers the text screen in both directions. Latin input is translated to script, copied, saved as
 * a favourite and removed again, and the favourite icon follows the server's state even on a
 * freshly opened screen. Repeating a translation must not add Volley threads. The script keyboard
 * builds text from grid buttons and translates it back to Latin. Empty input is refused with
 * toasts, and the e buttons insert at the cursor.
 */
package com.welbeno.carakanjawa

import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TeksActivityTest : UjiAplikasi() {
    /**
     * Reads which drawable resource the favourite button shows, to tell the filled icon from the
     * outline.
     */
    fun ikonFavorit(teks: TeksActivity) = shadowOf(teks.findViewById<ImageButton>(R.id.btn_favorit_hasil).drawable).createdFromResId

    /**
     * Clicks a grid key by its position among the grid's children.
     */
    fun tombol(teks: TeksActivity, grid: Int, nomor: Int) {
        teks.findViewById<GridLayout>(grid).getChildAt(nomor).performClick()
    }

    /**
     * Opens a new screen on each call, so the second call in the favourite test starts from a
     * fresh screen.
     */
    fun terjemahkan(): TeksActivity {
        val teks = buka(TeksActivity::class.java)
        isi(teks, R.id.edt_teks, "Aksara jawa")
        klik(teks, R.id.cb_spasi)
        klik(teks, R.id.btn_terjemah)
        tunggu { teks(teks, R.id.tv_hasil) == "ꦲꦏ꧀ꦱꦫ ꦗꦮ" }
        return teks
    }

    @Test
    fun latinKeAksaraDisalinLaluFavoritDisimpanDanDihapus() {
        sesi(daftarkan("budi", "rahasia", "Budi"))
        val teks = terjemahkan()
        klik(teks, R.id.btn_copy_hasil)
        val papan = teks.getSystemService(ClipboardManager::class.java)
        assertEquals("ꦲꦏ꧀ꦱꦫ ꦗꦮ", papan.primaryClip!!.getItemAt(0).text)

        klik(teks, R.id.btn_favorit_hasil)
        tunggu { ikonFavorit(teks) == R.drawable.ic_favorite_fill }
        assertEquals("Aksara jawa", server.favorit.single().latin)

        // The new screen shows the filled icon for a text that is already among the server's
        // favourites.
        val lagi = terjemahkan()
        tunggu { ikonFavorit(lagi) == R.drawable.ic_favorite_fill }
        klik(lagi, R.id.btn_favorit_hasil)
        tunggu { ikonFavorit(lagi) == R.drawable.ic_favorite_border }
        assertEquals(0, server.favorit.size)
    }

    @Test
    fun terjemahUlangTidakMenambahThreadVolley() {
        val teks = terjemahkan()
        val jumlah = jumlahThreadVolley()
        klik(teks, R.id.btn_terjemah)
        tunggu { teks.findViewById<View>(R.id.btn_terjemah).isEnabled }
        assertEquals(jumlah, jumlahThreadVolley())
    }

    @Test
    fun aksaraKeLatinDariKeyboardAksara() {
        val teks = buka(TeksActivity::class.java)
        teks.findViewById<Spinner>(R.id.sp_mode).setSelection(1)
        tunggu { teks.findViewById<View>(R.id.card_keyboard_jawa).visibility == View.VISIBLE }
        // In script mode the row for choosing an e is hidden.
        assertEquals(View.GONE, teks.findViewById<View>(R.id.ll_pilih_e).visibility)

        tombol(teks, R.id.grid_nglegena, 0)
        tombol(teks, R.id.grid_nglegena, 4)
        tombol(teks, R.id.grid_pasangan, 7)
        tombol(teks, R.id.grid_nglegena, 3)
        tombol(teks, R.id.grid_sandhangan, 0)
        klik(teks, R.id.btn_keyboard_hapus)
        klik(teks, R.id.btn_keyboard_spasi)
        tombol(teks, R.id.grid_nglegena, 12)
        tombol(teks, R.id.grid_nglegena, 8)
        assertEquals("ꦲꦏ꧀ꦱꦫ ꦗꦮ", teks(teks, R.id.edt_teks))
        klik(teks, R.id.btn_terjemah)
        tunggu { teks(teks, R.id.tv_hasil) == "haksara jawa" }

        klik(teks, R.id.btn_keyboard_bersih)
        assertEquals("", teks(teks, R.id.edt_teks))
    }

    @Test
    fun tombolEMasukDiKursorDanInputKosongDitolak() {
        val teks = buka(TeksActivity::class.java)
        klik(teks, R.id.btn_copy_hasil)
        tungguToast("Belum ada hasil yang dapat disalin")
        klik(teks, R.id.btn_favorit_hasil)
        tungguToast("Terjemahkan teks terlebih dahulu")
        isi(teks, R.id.edt_teks, "   ")
        klik(teks, R.id.btn_terjemah)
        tungguToast("Masukkan teks terlebih dahulu")

        isi(teks, R.id.edt_teks, "sr")
        // With the cursor between s and r, é goes in at the cursor and e right after it, giving
        // "séer".
        teks.findViewById<EditText>(R.id.edt_teks).setSelection(1)
        klik(teks, R.id.btn_e_taling)
        klik(teks, R.id.btn_e_pepet)
        assertEquals("séer", teks(teks, R.id.edt_teks))
    }
}
