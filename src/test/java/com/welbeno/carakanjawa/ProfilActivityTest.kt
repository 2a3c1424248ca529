/*
 * Tests the profile screen once it has loaded the signed-in user's name and username. A saved new
 * name and password reach both the local session and the server. A too-short password or a
 * mismatched confirmation shows as a field error and changes nothing. Logging out through the
 * dialog returns to the login screen with an empty session.
 */
package com.welbeno.carakanjawa

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfilActivityTest : UjiAplikasi() {
    @Test
    fun profilDimuatLaluNamaDanPasswordDiubah() {
        sesi(daftarkan("budi", "rahasia", "Budi"))
        val profil = buka(ProfilActivity::class.java)
        tunggu { teks(profil, R.id.edt_nama) == "Budi" }
        assertEquals("budi", teks(profil, R.id.edt_username))

        isi(profil, R.id.edt_nama, "Budi Utomo")
        isi(profil, R.id.edt_password_baru, "baru123")
        isi(profil, R.id.edt_konfirmasi_password, "baru123")
        klik(profil, R.id.btn_simpan_profil)
        tungguToast("Profil berhasil diubah")
        assertEquals("Budi Utomo", profil.getSharedPreferences("user", 0).getString("nama", ""))
        // Logging in against the server with the new password shows that the change was stored
        // there, not only in the form.
        val login = server.jawab("login", mapOf("username" to "budi", "password" to "baru123"))
        assertEquals("berhasil", login.getString("pesan"))
    }

    @Test
    fun passwordPendekDanBedaKonfirmasiDitolakLaluKeluar() {
        sesi(daftarkan("budi", "rahasia", "Budi"))
        val profil = buka(ProfilActivity::class.java)
        // Waiting for the loaded name makes sure the form is filled before its fields are changed.
        tunggu { teks(profil, R.id.edt_nama) == "Budi" }
        isi(profil, R.id.edt_password_baru, "abc")
        klik(profil, R.id.btn_simpan_profil)
        assertEquals("Password minimal 4 karakter", profil.findViewById<EditText>(R.id.edt_password_baru).error)
        isi(profil, R.id.edt_password_baru, "abcd")
        isi(profil, R.id.edt_konfirmasi_password, "abce")
        klik(profil, R.id.btn_simpan_profil)
        assertEquals("Konfirmasi password tidak sama", profil.findViewById<EditText>(R.id.edt_konfirmasi_password).error)
        // After both rejections the server still holds the original password.
        assertEquals("rahasia", server.pengguna[0].password)

        klik(profil, R.id.btn_logout)
        setujui()
        assertEquals(LoginActivity::class.java.name, shadowOf(profil).nextStartedActivity.component!!.className)
        assertTrue(profil.getSharedPreferences("user", 0).all.isEmpty())
    }
}
