/*
 * Drives the registration form. A new account made from the login screen lands on the home screen
 * with the new name. An empty form, a mismatched confirmation and a taken username each give their
 * own toast and create no account.
 */
package com.welbeno.carakanjawa

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DaftarActivityTest : UjiAplikasi() {
    /**
     * The name and password are fixed and only the username and confirmation vary, so any
     * confirmation other than "rahasia" triggers the mismatch check.
     */
    fun isiForm(daftar: DaftarActivity, username: String, konfirmasi: String) {
        isi(daftar, R.id.edt_nama, "Sari Dewi")
        isi(daftar, R.id.edt_username, username)
        isi(daftar, R.id.edt_password, "rahasia")
        isi(daftar, R.id.edt_konfirmasi_password, konfirmasi)
        klik(daftar, R.id.btn_daftar)
    }

    @Test
    fun akunBaruDariLoginMembukaBeranda() {
        val login = buka(LoginActivity::class.java)
        klik(login, R.id.btn_daftar)
        val daftar = lanjut(login) as DaftarActivity
        isiForm(daftar, "sari", "rahasia")

        berandaMenampilkan(daftar, "Sari Dewi", "@sari")
    }

    @Test
    fun kosongBedaKonfirmasiDanUsernameTerpakaiDitolak() {
        // Registering the same username up front makes the last attempt, which is otherwise valid,
        // collide with a taken username.
        daftarkan("sari", "lama", "Sari")
        val daftar = buka(DaftarActivity::class.java)
        klik(daftar, R.id.btn_daftar)
        tungguToast("Semua data harus diisi")
        isiForm(daftar, "sari", "lain")
        tungguToast("Konfirmasi password tidak sama")
        isiForm(daftar, "sari", "rahasia")
        tungguToast("Pendaftaran gagal, username mungkin sudah digunakan")
        assertEquals(1, server.pengguna.size)

        klik(daftar, R.id.btn_kembali)
        assertEquals(LoginActivity::class.java.name, shadowOf(daftar).nextStartedActivity.component!!.className)
    }
}
