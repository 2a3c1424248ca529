/*
 * Registration form that checks the four fields on the device and then posts name, username and
 * password to daftar.php through a Volley queue. On a "berhasil" reply it saves the returned id,
 * username and name under the preference keys the home screen reads, then opens that screen. The
 * queue is created in onCreate and stopped in onDestroy. The field values are copied into local
 * variables on each click, and the request's getParams reads them later.
 */
package com.welbeno.carakanjawa

import android.content.Context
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
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

class DaftarActivity : AppCompatActivity() {
	// Satu antrian request untuk layar ini, dihentikan saat layar ditutup.
	lateinit var mintadata: RequestQueue

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.daftar)
		// This must run before any click can queue a request, because the lateinit field throws if
		// it is read before it is set.
		mintadata = Volley.newRequestQueue(this)
		
		val edt_nama: EditText = findViewById(R.id.edt_nama)
		val edt_username: EditText = findViewById(R.id.edt_username)
		val edt_password: EditText = findViewById(R.id.edt_password)
		val edt_konfirmasi_password: EditText = findViewById(R.id.edt_konfirmasi_password)
		val cb_tampilkan_password: CheckBox = findViewById(R.id.cb_tampilkan_password)
		val btn_daftar: Button = findViewById(R.id.btn_daftar)
		val btn_kembali: Button = findViewById(R.id.btn_kembali)
		
		// The click handler and getParams both capture these variables. Each click overwrites them
		// before a request is queued, so the request body holds the values from the latest click.
		var isi_edt_nama: String = ""
		var isi_edt_username: String = ""
		var isi_edt_password: String = ""
		var isi_edt_konfirmasi_password: String = ""
		
		cb_tampilkan_password.setOnCheckedChangeListener {buttonView, isChecked ->
			if (isChecked) {
				edt_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
				edt_konfirmasi_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
			} else {
				edt_password.transformationMethod = PasswordTransformationMethod.getInstance()
				edt_konfirmasi_password.transformationMethod = PasswordTransformationMethod.getInstance()
			}
			// Swapping the transformation method can move the cursor, so each cursor is put back
			// at the end of its field. For example, an 8-character password gets the cursor at
			// index 8.
			edt_password.setSelection(edt_password.text.length) 
			edt_konfirmasi_password.setSelection(edt_konfirmasi_password.text.length)
		}
		
		btn_daftar.setOnClickListener {
			isi_edt_nama = edt_nama.text.toString()
			isi_edt_username = edt_username.text.toString()
			isi_edt_password = edt_password.text.toString()
			isi_edt_konfirmasi_password = edt_konfirmasi_password.text.toString()
			// Only empty fields are rejected, so input made only of spaces passes this check.
			if (isi_edt_nama != "" && isi_edt_username != "" && isi_edt_password != "" && isi_edt_konfirmasi_password != "") {
				// The comparison is exact and case-sensitive. "Abc" against "abc" shows the
				// mismatch toast and sends nothing.
				if (isi_edt_password != isi_edt_konfirmasi_password) {
					Toast.makeText(this, "Konfirmasi password tidak sama", Toast.LENGTH_SHORT).show()
				} else {
					val listener = Response.Listener<String> {
						respon -> Log.d("eekrespon","outputnya "+respon)
						try {
							// A malformed body or a missing "pesan" or "data" key throws here; the
							// user is told and stays on the form.
							val hasil = JSONObject(respon)
							// Only the exact text "berhasil" counts as success. Any other "pesan"
							// value shows the message about the username being taken.
							if (hasil.getString("pesan") == "berhasil") {
								val user: SharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE)
								val edit_ses_user = user.edit()
								// apply() updates the in-memory preferences at once and writes to
								// disk later, so the home screen opened next can already read
								// these keys.
								edit_ses_user.putString("id_pengguna", hasil.getJSONObject("data").getString("id_pengguna"))
								edit_ses_user.putString("username", hasil.getJSONObject("data").getString("username"))
								edit_ses_user.putString("nama", hasil.getJSONObject("data").getString("nama"))
								edit_ses_user.apply() 
								Toast.makeText(this, "Pendaftaran berhasil", Toast.LENGTH_SHORT).show()
								val pindah = Intent(this, BerandaActivity::class.java)
								startActivity(pindah)
								// The form is finished, so pressing back from the home screen does
								// not return to registration.
								finish()
							} else {
								Toast.makeText(this, "Pendaftaran gagal, username mungkin sudah digunakan", Toast.LENGTH_SHORT).show()
							}
						} catch (e: Exception) {
							Log.d("eekerror", "outputnya "+e)
							Toast.makeText(this, "Response server tidak dapat dibaca", Toast.LENGTH_SHORT).show()
						}
					}
					// Volley calls this listener when the request fails, for example on a timeout,
					// a connection failure or an HTTP error status.
					val listener_error = Response.ErrorListener {
						eekror -> Log.d("eekror", "outputnya "+eekror)
						Toast.makeText(this, "Tidak dapat terhubung ke server", Toast.LENGTH_SHORT).show()
					}
					// The endpoint is the server string resource with "daftar.php" appended
					// directly, so the resource has to end with a path separator.
					val minta = object : StringRequest(Method.POST, getString(R.string.alamat_server) + "daftar.php", listener, listener_error) {
						// Volley sends this map as a form-encoded POST body, and it calls this
						// method only when the queued request is dispatched.
						override fun getParams():MutableMap<String, String> {
							val dataKirim = HashMap<String, String>()
							dataKirim["sandi"] = "YOUR_API_SANDI"
							dataKirim["nama"] = isi_edt_nama
							dataKirim["username"] = isi_edt_username
							dataKirim["password"] = isi_edt_password
							return dataKirim
						}
					}
					mintadata.add(minta)
				}
			} else {
				Toast.makeText(this, "Semua data harus diisi", Toast.LENGTH_SHORT).show()
			}
		}
		
		// Going back starts a new login screen and finishes this one, so the form is not kept on
		// the back stack.
		btn_kembali.setOnClickListener {
			val pindah = Intent(this, LoginActivity::class.java)
			startActivity(pindah)
			finish()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		mintadata.stop()
	}
}
