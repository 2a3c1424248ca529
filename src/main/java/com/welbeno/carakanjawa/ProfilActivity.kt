/*
 * Shows and edits the signed-in user's profile on a remote server, keyed by an id read from the
 * "user" shared preferences. onCreate binds the views and reads that id. With no id it shows a
 * message and sends nothing; otherwise tampilProfil POSTs the id and fills the form from the JSON
 * reply. ubahProfil checks the form, POSTs the changes, stores the returned name and username in
 * the same preferences, then calls tampilProfil again. Both requests share one queue that
 * onDestroy stops, and logout clears the preferences and opens LoginActivity in a fresh task.
 */
package com.welbeno.carakanjawa

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

class ProfilActivity : AppCompatActivity() {

    lateinit var edt_nama: EditText
    lateinit var edt_username: EditText
    lateinit var edt_password_baru: EditText
    lateinit var edt_konfirmasi_password: EditText
    lateinit var cb_tampilkan_password: CheckBox
    lateinit var tv_status_profil: TextView
    lateinit var card_profil: CardView
    lateinit var btn_simpan_profil: Button
    lateinit var btn_logout: Button

    /**
     * Zero means no signed-in user. It is set in onCreate before any request is built, and both
     * getParams overrides send it as a decimal string.
     */
    var id_pengguna = 0

    // Satu antrian request untuk layar ini, dihentikan saat layar ditutup.
    lateinit var queue: RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profil)
        queue = Volley.newRequestQueue(this)

        edt_nama = findViewById(R.id.edt_nama)
        edt_username = findViewById(R.id.edt_username)
        edt_password_baru = findViewById(R.id.edt_password_baru)
        edt_konfirmasi_password = findViewById(R.id.edt_konfirmasi_password)
        cb_tampilkan_password = findViewById(R.id.cb_tampilkan_password)
        tv_status_profil = findViewById(R.id.tv_status_profil)
        card_profil = findViewById(R.id.card_profil)
        btn_simpan_profil = findViewById(R.id.btn_simpan_profil)
        btn_logout = findViewById(R.id.btn_logout)

        val user = getSharedPreferences("user", MODE_PRIVATE)
        // Reading through all plus toString accepts the id whether it was stored as a String, Int
        // or Long. For example, "12" or 12 gives 12, while a missing key or "abc" gives 0.
        id_pengguna = user.all["id_pengguna"]?.toString()?.toIntOrNull() ?: 0

        // With id 0, tampilProfil is never called, and the card and save button stay hidden, so
        // ubahProfil cannot be reached.
        if (id_pengguna == 0) {
            card_profil.visibility = View.GONE
            btn_simpan_profil.visibility = View.GONE
            tv_status_profil.visibility = View.VISIBLE
            tv_status_profil.text = "Data login tidak ditemukan. Silakan masuk kembali."
        } else {
            tampilProfil()
        }

        // Both password fields are switched together between plain and masked text. The
        // setSelection calls then put each cursor after its last character.
        cb_tampilkan_password.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                edt_password_baru.transformationMethod = HideReturnsTransformationMethod.getInstance()
                edt_konfirmasi_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                edt_password_baru.transformationMethod = PasswordTransformationMethod.getInstance()
                edt_konfirmasi_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }

            edt_password_baru.setSelection(edt_password_baru.text.length)
            edt_konfirmasi_password.setSelection(edt_konfirmasi_password.text.length)
        }

        btn_simpan_profil.setOnClickListener {
            ubahProfil()
        }

        btn_logout.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Keluar")
                .setMessage("Apakah Anda yakin ingin keluar dari aplikasi?")
                .setNegativeButton("Batal", null)
                .setPositiveButton("Keluar") { _, _ ->
                    user.edit().clear().apply()

                    // The preferences are cleared before navigating, so a later launch of this
                    // screen finds no id_pengguna and falls into the id 0 branch.
                    val pindah = Intent(this, LoginActivity::class.java)
                    // CLEAR_TASK with NEW_TASK empties the current task, so Back from the login
                    // screen cannot return here.
                    pindah.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(pindah)
                    finish()
                }
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        queue.stop()
    }

    /**
     * The form stays hidden behind a loading message until a reply arrives. Every outcome sets the
     * same three views, so the screen always ends with either the form or a status message
     * showing.
     */
    fun tampilProfil() {
        card_profil.visibility = View.GONE
        btn_simpan_profil.visibility = View.GONE
        tv_status_profil.visibility = View.VISIBLE
        tv_status_profil.text = "Memuat profil pengguna..."

        // The server address resource is joined directly to the script name, so it must already
        // end with a path separator.
        val profil_server = getString(R.string.alamat_server) + "profil.php"

        val minta = object : StringRequest(
            Request.Method.POST,
            profil_server,

            Response.Listener<String> { respon ->
                Log.d("eekprofil", "outputnya $respon")

                try {
                    val hasil = JSONObject(respon)

                    // Only the exact value "berhasil" counts as success. A missing "pesan" or
                    // "data" key, or a body that is not JSON, throws and ends in the catch below.
                    if (hasil.getString("pesan") == "berhasil") {
                        val data = hasil.getJSONObject("data")
                        val hasil_username = data.getString("username")
                        val hasil_nama = data.getString("nama")

                        edt_username.setText(hasil_username)
                        edt_nama.setText(hasil_nama)
                        // Reloading always clears both password fields. Unchecking the box fires
                        // the listener above only if it was checked, and that re-masks the fields.
                        edt_password_baru.setText("")
                        edt_konfirmasi_password.setText("")
                        cb_tampilkan_password.isChecked = false

                        card_profil.visibility = View.VISIBLE
                        btn_simpan_profil.visibility = View.VISIBLE
                        tv_status_profil.visibility = View.GONE

                        // Only "username" and "nama" are overwritten, and id_pengguna stays as it
                        // was. This refreshes the cached values on every successful load.
                        val user = getSharedPreferences("user", MODE_PRIVATE)
                        user.edit()
                            .putString("username", hasil_username)
                            .putString("nama", hasil_nama)
                            .apply()
                    } else {
                        card_profil.visibility = View.GONE
                        btn_simpan_profil.visibility = View.GONE
                        tv_status_profil.visibility = View.VISIBLE
                        tv_status_profil.text = "Profil pengguna tidak ditemukan."
                    }
                } catch (e: Exception) {
                    Log.d("eekerrorprofil", "outputnya $e")
                    card_profil.visibility = View.GONE
                    btn_simpan_profil.visibility = View.GONE
                    tv_status_profil.visibility = View.VISIBLE
                    tv_status_profil.text = "Data profil tidak dapat dibaca."
                }
            },

            Response.ErrorListener { eekror ->
                Log.d("eekrorprofil", "outputnya $eekror")
                card_profil.visibility = View.GONE
                btn_simpan_profil.visibility = View.GONE
                tv_status_profil.visibility = View.VISIBLE
                tv_status_profil.text = "Tidak dapat terhubung ke server."
            }
        ) {
            // Volley form-encodes this map as the POST body.
            override fun getParams(): MutableMap<String, String> {
                val dataKirim = HashMap<String, String>()
                dataKirim["sandi"] = "API_SECRET_PLACEHOLDER"
                dataKirim["id_pengguna"] = id_pengguna.toString()
                return dataKirim
            }
        }

        queue.add(minta)
    }

    fun ubahProfil() {
        // Name and username are trimmed, but passwords are not. Spaces in a password count toward
        // its length and must match the confirmation exactly.
        val nama = edt_nama.text.toString().trim()
        val username = edt_username.text.toString().trim()
        val password_baru = edt_password_baru.text.toString()
        val konfirmasi_password = edt_konfirmasi_password.text.toString()

        if (nama == "") {
            edt_nama.error = "Nama wajib diisi"
            edt_nama.requestFocus()
            return
        }

        if (username == "") {
            edt_username.error = "Username wajib diisi"
            edt_username.requestFocus()
            return
        }

        // An empty new password passes and is sent as an empty string. A non-empty one needs at
        // least 4 characters: "abc" is rejected and "abcd" is accepted.
        if (password_baru != "" && password_baru.length < 4) {
            edt_password_baru.error = "Password minimal 4 karakter"
            edt_password_baru.requestFocus()
            return
        }

        // This check also runs when both fields are empty: empty and empty passes, while "abcd"
        // and empty is rejected.
        if (password_baru != konfirmasi_password) {
            edt_konfirmasi_password.error = "Konfirmasi password tidak sama"
            edt_konfirmasi_password.requestFocus()
            return
        }

        // Disabling the button stops repeated taps from sending several updates while one is in
        // flight. Both the success and error listeners turn it back on.
        btn_simpan_profil.isEnabled = false
        btn_simpan_profil.text = "Menyimpan..."

        val profil_ubah_server = getString(R.string.alamat_server) + "profil_ubah.php"

        val minta = object : StringRequest(
            Request.Method.POST,
            profil_ubah_server,

            Response.Listener<String> { respon ->
                Log.d("eekubahprofil", "outputnya $respon")

                // The button is restored before parsing, so a reply that cannot be read still
                // leaves it usable.
                btn_simpan_profil.isEnabled = true
                btn_simpan_profil.text = "Simpan Perubahan"

                try {
                    val hasil = JSONObject(respon)

                    // "keterangan" is optional. When it is absent, optString falls back to the
                    // fixed text for that branch.
                    if (hasil.getString("pesan") == "berhasil") {
                        val data = hasil.getJSONObject("data")
                        val hasil_username = data.getString("username")
                        val hasil_nama = data.getString("nama")

                        val user = getSharedPreferences("user", MODE_PRIVATE)
                        user.edit()
                            .putString("username", hasil_username)
                            .putString("nama", hasil_nama)
                            .apply()

                        Toast.makeText(
                            this@ProfilActivity,
                            hasil.optString("keterangan", "Profil berhasil diubah"),
                            Toast.LENGTH_SHORT
                        ).show()

                        // Reloading shows the values the server returned and clears the password
                        // fields. It also stores name and username again.
                        tampilProfil()
                    } else {
                        Toast.makeText(
                            this@ProfilActivity,
                            hasil.optString("keterangan", "Profil gagal diubah"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Log.d("eekerrorubahprofil", "outputnya $e")
                    Toast.makeText(this@ProfilActivity, "Response server tidak dapat dibaca", Toast.LENGTH_SHORT).show()
                }
            },

            Response.ErrorListener { eekror ->
                Log.d("eekrorubahprofil", "outputnya $eekror")
                btn_simpan_profil.isEnabled = true
                btn_simpan_profil.text = "Simpan Perubahan"
                Toast.makeText(this@ProfilActivity, "Tidak dapat terhubung ke server", Toast.LENGTH_SHORT).show()
            }
        ) {
            // The map uses the values captured when validation ran, not the fields' current text.
            // Edits typed after the tap are therefore not sent.
            override fun getParams(): MutableMap<String, String> {
                val dataKirim = HashMap<String, String>()
                dataKirim["sandi"] = "API_SECRET_PLACEHOLDER"
                dataKirim["id_pengguna"] = id_pengguna.toString()
                dataKirim["nama"] = nama
                dataKirim["username"] = username
                dataKirim["password_baru"] = password_baru
                return dataKirim
            }
        }

        queue.add(minta)
    }
}
