/*
 * Checks the favourites screen against one favourite added directly through the server. Its card
 * shows the Latin and the script text, one header button copies the script text and another
 * deletes the favourite. After the delete, the empty-list message shows and the server holds no
 * favourites. Without a session the screen shows only its sign-in message.
 */
package com.welbeno.carakanjawa

import android.content.ClipboardManager
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritActivityTest : UjiAplikasi() {
    @Test
    fun favoritDitampilkanDisalinLaluDihapus() {
        val id = daftarkan("budi", "rahasia", "Budi")
        sesi(id)
        server.jawab("favorit_tambah", mapOf("id_pengguna" to id, "latin" to "jawa", "aksara" to "ꦗꦮ"))
        val favorit = buka(FavoritActivity::class.java)
        val daftar = favorit.findViewById<LinearLayout>(R.id.ll_daftar_favorit)
        tunggu { daftar.childCount == 1 }
        // The indexes follow the card the screen builds: the card, then an inner layout whose
        // children 2 and 4 are the two texts and whose child 0 holds the buttons.
        val isi = (daftar.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals("jawa", (isi.getChildAt(2) as TextView).text)
        assertEquals("ꦗꦮ", (isi.getChildAt(4) as TextView).text)

        val kepala = isi.getChildAt(0) as ViewGroup
        kepala.getChildAt(2).performClick()
        assertEquals("ꦗꦮ", favorit.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        kepala.getChildAt(1).performClick()
        tunggu { teks(favorit, R.id.tv_keterangan_favorit) == "Belum ada data favorit." }
        assertEquals(0, server.favorit.size)
    }

    @Test
    fun tanpaSesiDiberitahu() {
        val favorit = buka(FavoritActivity::class.java)
        assertEquals("Data pengguna tidak ditemukan. Silakan login kembali.", teks(favorit, R.id.tv_keterangan_favorit))
    }
}
