/*
 * Signs a user in and stores who they are for later screens. The login button reads both fields
 * and sends them in a POST to login.php through the screen's queue. On a "berhasil" reply it
 * writes id_pengguna, username and nama into the "user" preferences, then opens BerandaActivity
 * and closes itself. The checkbox only switches how the password is displayed. The register button
 * opens DaftarActivity and keeps this screen on the back stack.
 */
package com.welbeno.carakanjawa

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    // Satu antrian request untuk layar ini, dihentikan saat layar ditutup.
    lateinit var mintadata: RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)
        mintadata = Volley.newRequestQueue(this)

        val edt_username: EditText = findViewById(R.id.edt_username)
        val edt_password: EditText = findViewById(R.id.edt_password)
        val cb_tampilkan_password: CheckBox = findViewById(R.id.cb_tampilkan_password)
        val btn_masuk: Button = findViewById(R.id.btn_masuk)
        val btn_daftar: Button = findViewById(R.id.btn_daftar)

        // Captured by the click handler and by getParams, they hold the values from the most
        // recent click.
        var isi_edt_username: String = ""
        var isi_edt_password: String = ""

        // When checked, the password is shown as plain text. When unchecked, it is masked again.
        cb_tampilkan_password.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                edt_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                edt_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }

            // Keeps the cursor at the end of the text after the display change.
            edt_password.setSelection(edt_password.text.length)
        }

        btn_masuk.setOnClickListener {
            isi_edt_username = edt_username.text.toString()
            isi_edt_password = edt_password.text.toString()

            // Only empty strings are rejected, so fields holding just spaces are still sent.
            if (isi_edt_username != "" && isi_edt_password != "") {
                val listener: Response.Listener<String> =
                    Response.Listener<String> { respon: String ->
                        Log.d("eekrespon", "outputnya " + respon)

                        try {
                            val hasil: JSONObject = JSONObject(respon)
                            val pesan: String = hasil.getString("pesan")

                            // Any other pesan value is treated as a wrong username or password.
                            if (pesan == "berhasil") {
                                val ses_user = getSharedPreferences("user", MODE_PRIVATE)
                                val edit_ses_user: SharedPreferences.Editor = ses_user.edit()

                                // If data or one of its keys is missing, getJSONObject or
                                // getString throws before apply is reached. Then nothing is saved
                                // and the catch shows its message. The id is stored as a string,
                                // and FavoritActivity parses it back to a number.
                                edit_ses_user.putString(
                                    "id_pengguna",
                                    hasil.getJSONObject("data").getString("id_pengguna")
                                )

                                edit_ses_user.putString(
                                    "username",
                                    hasil.getJSONObject("data").getString("username")
                                )

                                edit_ses_user.putString(
                                    "nama",
                                    hasil.getJSONObject("data").getString("nama")
                                )

                                // apply updates the in-memory preferences at once, so the next
                                // screen can read them even before the write to disk finishes.
                                edit_ses_user.apply()

                                val pindah: Intent = Intent(this@LoginActivity, BerandaActivity::class.java)

                                startActivity(pindah)
                                // The login screen is closed so that Back from the home screen
                                // does not return here.
                                finish()
                            } else {
                                Toast.makeText(
                                    this@LoginActivity,
                                    "Username atau password salah",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } catch (e: Exception) {
                            Log.d("eekerror", "outputnya " + e)
                            Toast.makeText(this@LoginActivity, "Response server tidak dapat dibaca", Toast.LENGTH_SHORT).show()
                        }
                    }
                val listener_error: Response.ErrorListener = Response.ErrorListener { eekror: VolleyError? ->
                    Log.d("eekror", "outputnya " + eekror)

                    Toast.makeText(
                        this@LoginActivity,
                        "Tidak dapat terhubung ke server",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                val minta: StringRequest = object : StringRequest(
                    Request.Method.POST, getString(R.string.alamat_server) + "login.php", listener, listener_error
                ) {
                    // The body is built from the two variables as they were set by the click that
                    // queued this request.
                    override fun getParams(): MutableMap<String, String> {
                        val datakirim: MutableMap<String, String> = HashMap<String, String>()

                        datakirim.put("sandi", "YOUR_APP_SANDI")
                        datakirim.put("username", isi_edt_username)
                        datakirim.put("password", isi_edt_password)

                        return datakirim
                    }
                }

                mintadata.add(minta)
            } else {
                Toast.makeText(
                    this@LoginActivity,
                    "Username dan password harus diisi",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // There is no finish here, so Back from registration returns to this screen.
        btn_daftar.setOnClickListener {
            val pindah: Intent = Intent(this@LoginActivity, DaftarActivity::class.java)

            startActivity(pindah)
        }
    }

    /**
     * Stops the screen's queue when the screen closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        mintadata.stop()
    }
}
