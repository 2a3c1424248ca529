/*
 * Home screen that shows the signed-in user's name and username from the "user" preferences and
 * sends each card tap to another screen. The registration screen writes the "nama" and "username"
 * keys shown here into that same preference file. Logging out wipes the whole file and restarts at
 * the login screen in a fresh task.
 */
package com.welbeno.carakanjawa

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

class BerandaActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.beranda)
		
		val tv_nama_pelogin: TextView = findViewById(R.id.tv_nama_pelogin)
		val tv_username_pelogin: TextView = findViewById(R.id.tv_username_pelogin)
		// When a key was never stored, getString returns the default passed here instead of null,
		// so the views below get that default as their text.
		val user: SharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE)
		val isi_username_pelogin: String? = user.getString("username", "")
		val isi_nama_pelogin: String? = user.getString("nama", "")
		
		tv_nama_pelogin.text = isi_nama_pelogin
		// The username is shown with an "@" prefix, so a stored "budi" is displayed as "@budi".
		tv_username_pelogin.text = "@"+isi_username_pelogin
		
		val cv_beranda: CardView = findViewById(R.id.cv_beranda)
		val cv_teks: CardView = findViewById(R.id.cv_teks)
		val cv_suara: CardView = findViewById(R.id.cv_suara)
		val cv_kamera: CardView = findViewById(R.id.cv_kamera)
		val cv_favorit: CardView = findViewById(R.id.cv_favorit)
		val cv_profil: CardView = findViewById(R.id.cv_profil)
		val cv_keluar: CardView = findViewById(R.id.cv_keluar)
		
		// Already on the home screen, nothing to do
		cv_beranda.setOnClickListener {
		}
		
		// Each card opens its screen on top of this one without finishing it, so pressing back
		// from that screen returns here.
		cv_teks.setOnClickListener {
			val pindah = Intent(this, TeksActivity::class.java)
			startActivity(pindah)
		}
		cv_suara.setOnClickListener {
			val pindah = Intent(this, SuaraActivity::class.java)
			startActivity(pindah)
		}
		cv_kamera.setOnClickListener {
			val pindah = Intent(this, KameraActivity::class.java)
			startActivity(pindah)
		}
		cv_favorit.setOnClickListener {
			val pindah = Intent(this, FavoritActivity::class.java)
			startActivity(pindah)
		}
		cv_profil.setOnClickListener {
			val pindah = Intent(this, ProfilActivity::class.java)
			startActivity(pindah)
		}
		cv_keluar.setOnClickListener {
			// "Batal" passes a null listener, so it only closes the dialog. Only the positive
			// button clears every saved session key, including id_pengguna, before going to login.
			AlertDialog.Builder(this).setTitle("Keluar").setMessage("Apakah Anda yakin ingin keluar dari aplikasi?").setNegativeButton("Batal", null).setPositiveButton("Keluar") { _: DialogInterface, _: Int ->
				user.edit().clear().apply()
				val pindah = Intent(this, LoginActivity::class.java)
				// Start login as a fresh task so the back stack is cleared
				pindah.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
				startActivity(pindah)
				// The home screen is also finished explicitly, so it is not left running after the
				// login screen takes over.
				finish()
			}.show()
		}
	}
}
