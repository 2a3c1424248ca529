/*
 * Signs a user in, then checks that each home-screen card starts its own screen. It also checks
 * that logging out, after the confirmation dialog, starts the login screen in a cleared task,
 * empties the "user" preferences and finishes the home screen.
 */
package com.welbeno.carakanjawa

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BerandaActivityTest : UjiAplikasi() {
    @Test
    fun kartuMembukaLayarnyaDanKeluarMenghapusSesi() {
        sesi(daftarkan("budi", "rahasia", "Budi"))
        val beranda = buka(BerandaActivity::class.java)
        val kartu = mapOf(
            R.id.cv_teks to TeksActivity::class.java, R.id.cv_suara to SuaraActivity::class.java,
            R.id.cv_kamera to KameraActivity::class.java, R.id.cv_favorit to FavoritActivity::class.java,
            R.id.cv_profil to ProfilActivity::class.java
        )
        for ((id, kelas) in kartu) {
            // lanjut consumes the started intent, so each pass of the loop sees only the screen
            // its own card opened.
            klik(beranda, id)
            assertTrue(kelas.isInstance(lanjut(beranda)))
        }

        klik(beranda, R.id.cv_keluar)
        setujui()
        val login = shadowOf(beranda).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(beranda.getSharedPreferences("user", 0).all.isEmpty())
        assertTrue(beranda.isFinishing)
    }
}
