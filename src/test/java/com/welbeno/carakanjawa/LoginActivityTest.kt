/*
 * Covers sign-in. Valid credentials open the home screen showing the user's full name and
 * @username. An empty form, a wrong password and an unreachable server each give their own toast.
 */
package com.welbeno.carakanjawa

import android.text.method.HideReturnsTransformationMethod
import android.widget.EditText
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : UjiAplikasi() {
    @Test
    fun masukMembukaBerandaDenganNamaPengguna() {
        daftarkan("budi", "rahasia", "Budi Santoso")
        val login = buka(LoginActivity::class.java)
        isi(login, R.id.edt_username, "budi")
        isi(login, R.id.edt_password, "rahasia")
        // Ticking the checkbox switches the password field to a visible transformation.
        klik(login, R.id.cb_tampilkan_password)
        assertTrue(login.findViewById<EditText>(R.id.edt_password).transformationMethod is HideReturnsTransformationMethod)
        klik(login, R.id.btn_masuk)

        berandaMenampilkan(login, "Budi Santoso", "@budi")
    }

    @Test
    fun kosongSalahDanTanpaServerMasingMasingDiberitahu() {
        daftarkan("budi", "rahasia", "Budi")
        val login = buka(LoginActivity::class.java)
        klik(login, R.id.btn_masuk)
        tungguToast("Username dan password harus diisi")

        isi(login, R.id.edt_username, "budi")
        isi(login, R.id.edt_password, "salah")
        klik(login, R.id.btn_masuk)
        tungguToast("Username atau password salah")

        // Resending the same wrong password with the server stopped must give the connection
        // toast, not the wrong-password one.
        server.berhenti()
        klik(login, R.id.btn_masuk)
        tungguToast("Tidak dapat terhubung ke server")
    }
}
