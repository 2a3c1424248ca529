/*
 * Shows the signed-in user's saved favourites as a list of cards and lets each one be copied or
 * removed. The user id is read once in onCreate from the "user" preferences. onResume then calls
 * tampilFavorit, which posts that id to favorit.php and rebuilds the list from the JSON reply
 * through buatCardFavorit. Each card's delete button calls hapusFavorit, which posts to
 * favorit_hapus.php and, on success, runs tampilFavorit again so the list is redrawn from the
 * server. Every request goes through the one queue mintadata, which is created in onCreate before
 * any request and stopped in onDestroy.
 */
package com.welbeno.carakanjawa

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONObject

class FavoritActivity : AppCompatActivity() {
    /**
     * Holds only the generated cards, and every load empties it before adding new ones.
     */
    lateinit var ll_daftar_favorit: LinearLayout
    /**
     * Status line shared by the loading, empty and error states. It is hidden only when at least
     * one card is shown.
     */
    lateinit var tv_keterangan_favorit: TextView
    /**
     * Stays 0 when no valid id was found, and with 0 onResume never loads the list.
     */
    var id_pengguna: Int = 0

    // Satu antrian request untuk layar ini, dihentikan saat layar ditutup.
    lateinit var mintadata: RequestQueue

    /**
     * Views and the queue are set up here, before onResume runs, because tampilFavorit needs all
     * of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.favorit)
        mintadata = Volley.newRequestQueue(this)

        ll_daftar_favorit = findViewById(R.id.ll_daftar_favorit)
        tv_keterangan_favorit = findViewById(R.id.tv_keterangan_favorit)

        val ses_user = getSharedPreferences("user", MODE_PRIVATE)

        // Reads the value whatever type it was stored as and parses its text. A stored "42" gives
        // 42, while a missing key or text such as "abc" gives 0.
        id_pengguna = ses_user.all["id_pengguna"]
            ?.toString()
            ?.toIntOrNull()
            ?: 0

        // No request is sent in this case, and the message stays on screen because onResume skips
        // loading.
        if (id_pengguna == 0) {
            tv_keterangan_favorit.text = "Data pengguna tidak ditemukan. Silakan login kembali."
            Toast.makeText(this, "Data pengguna tidak ditemukan", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs every time the screen comes back to the front, so the list is fetched again each
        // time. With id_pengguna at 0, the message set in onCreate is left in place.
        if (this::ll_daftar_favorit.isInitialized && id_pengguna > 0) {
            tampilFavorit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mintadata.stop()
    }

    /**
     * Shows the loading state, clears the old cards and queues a POST. The cards are added later
     * by the listener, not by the time this returns.
     */
    fun tampilFavorit() {
        tv_keterangan_favorit.visibility = View.VISIBLE
        tv_keterangan_favorit.text = "Memuat data favorit..."

        ll_daftar_favorit.removeAllViews()

        val listener: Response.Listener<String> =
            Response.Listener<String> { respon ->
                Log.d("eekfavorit", "outputnya " + respon)

                try {
                    val hasil = JSONObject(respon)
                    val pesan = hasil.getString("pesan")

                    if (pesan == "berhasil") {
                        val data = hasil.getJSONArray("data")

                        // Cleared again here because another load, such as the one after a delete,
                        // may have added cards in between. Clearing just before adding keeps any
                        // card from being listed twice.
                        ll_daftar_favorit.removeAllViews()

                        // An empty array is still a successful reply, so it shows a message
                        // instead of cards.
                        if (data.length() == 0) {
                            tv_keterangan_favorit.visibility = View.VISIBLE
                            tv_keterangan_favorit.text = "Belum ada data favorit."
                        } else {
                            tv_keterangan_favorit.visibility = View.GONE

                            for (i in 0 until data.length()) {
                                val item = data.getJSONObject(i)

                                // getString throws when the key is missing, which falls to the
                                // catch below. A non-numeric value becomes 0, and hapusFavorit
                                // ignores 0, so that card's delete button does nothing.
                                val id_favorit = item.getString("id_favorit").toIntOrNull() ?: 0
                                // Missing text fields become empty strings instead of failing the
                                // whole list.
                                val latin = item.optString("latin_favorit", "")
                                val aksara = item.optString("aksara_favorit", "")
                                val tanggal = item.optString("tanggal_favorit", "")

                                buatCardFavorit(id_favorit, latin, aksara, tanggal)
                            }
                        }
                    } else {
                        ll_daftar_favorit.removeAllViews()
                        tv_keterangan_favorit.visibility = View.VISIBLE
                        tv_keterangan_favorit.text = "Data favorit gagal dimuat."
                    }
                } catch (e: Exception) {
                    // Any parse error ends here and replaces the list with an error message. This
                    // covers a reply that is not JSON or that lacks "pesan" or "data".
                    Log.d("eekerrorfavorit", "outputnya " + e)

                    ll_daftar_favorit.removeAllViews()
                    tv_keterangan_favorit.visibility = View.VISIBLE
                    tv_keterangan_favorit.text = "Data favorit tidak dapat dibaca."
                }
            }

        val listener_error: Response.ErrorListener =
            Response.ErrorListener { eekror: VolleyError ->
                Log.d("eekrorfavorit", "outputnya " + eekror)

                // A network or HTTP failure also clears any cards left from an earlier load.
                ll_daftar_favorit.removeAllViews()
                tv_keterangan_favorit.visibility = View.VISIBLE
                tv_keterangan_favorit.text = "Tidak dapat terhubung ke server."
            }

        val minta: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                getString(R.string.alamat_server) + "favorit.php",
                listener,
                listener_error
            ) {
                // Volley calls this when it builds the request body, so id_pengguna is read at
                // send time.
                override fun getParams(): Map<String, String> {
                    val datakirim: MutableMap<String, String> = HashMap()

                    datakirim["sandi"] = "YOUR_APP_SANDI"
                    datakirim["id_pengguna"] = id_pengguna.toString()

                    return datakirim
                }
            }

        mintadata.add(minta)
    }

    /**
     * Builds one card for a favourite and appends it to ll_daftar_favorit. The two buttons capture
     * this item's id_favorit and aksara, so each card acts only on its own entry.
     */
    fun buatCardFavorit(
        id_favorit: Int,
        latin: String,
        aksara: String,
        tanggal: String
    ) {
        val card = CardView(this)

        val param_card = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // There is only a bottom margin, so cards stack with 14 dp between them.
        param_card.setMargins(0, 0, 0, dpKePx(14))

        card.layoutParams = param_card
        card.radius = dpKePx(12).toFloat()
        card.cardElevation = dpKePx(3).toFloat()
        card.setCardBackgroundColor(Color.parseColor("#FFFDF8"))

        val ll_isi = LinearLayout(this)
        ll_isi.orientation = LinearLayout.VERTICAL
        ll_isi.setPadding(
            dpKePx(16),
            dpKePx(14),
            dpKePx(12),
            dpKePx(14)
        )

        val ll_header = LinearLayout(this)
        ll_header.orientation = LinearLayout.HORIZONTAL
        ll_header.gravity = Gravity.CENTER_VERTICAL

        val tv_judul = TextView(this)
        tv_judul.text = "Favorit"
        tv_judul.textSize = 16f
        tv_judul.setTextColor(Color.parseColor("#6E1E1C"))
        tv_judul.setTypeface(null, android.graphics.Typeface.BOLD)

        // Width 0 with weight 1 lets the title take all the space left after the two 42 dp
        // buttons, which pushes them to the right edge.
        val param_judul = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f
        )

        tv_judul.layoutParams = param_judul

        val btn_favorit = ImageButton(this)
        btn_favorit.setImageResource(R.drawable.ic_favorite_fill)
        btn_favorit.setColorFilter(Color.parseColor("#6E1E1C"))
        btn_favorit.backgroundTintList =
            android.content.res.ColorStateList.valueOf(Color.TRANSPARENT)
        btn_favorit.contentDescription = "Hapus favorit"
        btn_favorit.setPadding(
            dpKePx(9),
            dpKePx(9),
            dpKePx(9),
            dpKePx(9)
        )

        val param_btn_favorit = LinearLayout.LayoutParams(
            dpKePx(42),
            dpKePx(42)
        )

        btn_favorit.layoutParams = param_btn_favorit

        val btn_salin = ImageButton(this)
        btn_salin.setImageResource(R.drawable.ic_copy)
        btn_salin.setColorFilter(Color.parseColor("#6E1E1C"))
        btn_salin.backgroundTintList =
            android.content.res.ColorStateList.valueOf(Color.TRANSPARENT)
        btn_salin.contentDescription = "Salin Aksara Jawa"
        btn_salin.setPadding(
            dpKePx(9),
            dpKePx(9),
            dpKePx(9),
            dpKePx(9)
        )

        val param_btn_salin = LinearLayout.LayoutParams(
            dpKePx(42),
            dpKePx(42)
        )

        btn_salin.layoutParams = param_btn_salin

        ll_header.addView(tv_judul)
        ll_header.addView(btn_favorit)
        ll_header.addView(btn_salin)

        val tv_latin_label = TextView(this)
        tv_latin_label.text = "Latin"
        tv_latin_label.textSize = 13f
        tv_latin_label.setTextColor(Color.parseColor("#777777"))
        tv_latin_label.setTypeface(null, android.graphics.Typeface.BOLD)

        val tv_latin = TextView(this)
        tv_latin.text = latin
        tv_latin.textSize = 18f
        tv_latin.setTextColor(Color.parseColor("#202020"))
        tv_latin.setPadding(0, dpKePx(3), 0, dpKePx(12))

        val tv_aksara_label = TextView(this)
        tv_aksara_label.text = "Aksara Jawa"
        tv_aksara_label.textSize = 13f
        tv_aksara_label.setTextColor(Color.parseColor("#777777"))
        tv_aksara_label.setTypeface(null, android.graphics.Typeface.BOLD)

        val tv_aksara = TextView(this)
        tv_aksara.text = aksara
        tv_aksara.textSize = 26f
        tv_aksara.setTextColor(Color.parseColor("#202020"))
        tv_aksara.setLineSpacing(dpKePx(4).toFloat(), 1f)
        tv_aksara.setPadding(0, dpKePx(3), 0, dpKePx(12))

        val tv_tanggal = TextView(this)
        tv_tanggal.text = tanggal
        tv_tanggal.textSize = 12f
        tv_tanggal.setTextColor(Color.parseColor("#888888"))

        ll_isi.addView(ll_header)
        ll_isi.addView(tv_latin_label)
        ll_isi.addView(tv_latin)
        ll_isi.addView(tv_aksara_label)
        ll_isi.addView(tv_aksara)

        // The date row is added only when the server sent a non-empty date, so no blank line is
        // left.
        if (tanggal.length > 0) {
            ll_isi.addView(tv_tanggal)
        }

        card.addView(ll_isi)
        ll_daftar_favorit.addView(card)

        btn_favorit.setOnClickListener {
            hapusFavorit(id_favorit)
        }

        btn_salin.setOnClickListener {
            salinKeClipboard(aksara)
        }
    }

    /**
     * Copies the Javanese script text. An empty text shows a message and leaves the clipboard
     * unchanged.
     */
    fun salinKeClipboard(teks: String) {
        if (teks.isEmpty()) {
            Toast.makeText(this, "Tidak ada teks yang dapat disalin", Toast.LENGTH_SHORT).show()
            return
        }

        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Aksara Jawa", teks)

        clipboard.setPrimaryClip(clip)

        Toast.makeText(this, "Aksara Jawa berhasil disalin", Toast.LENGTH_SHORT).show()
    }

    /**
     * Asks the server to delete one favourite. On success it reloads the whole list instead of
     * removing the card on the device.
     */
    fun hapusFavorit(id_favorit: Int) {
        // 0 is the id a card gets when its id could not be parsed, so no request is sent for it.
        if (id_favorit == 0) {
            return
        }

        val listener: Response.Listener<String> =
            Response.Listener<String> { respon ->
                Log.d("eekhapusfavorit", "outputnya " + respon)

                try {
                    val hasil = JSONObject(respon)
                    val pesan = hasil.getString("pesan")

                    // Any other pesan value leaves the list as it is and only shows a message.
                    if (pesan == "berhasil") {
                        Toast.makeText(this, "Favorit berhasil dihapus", Toast.LENGTH_SHORT).show()
                        tampilFavorit()
                    } else {
                        Toast.makeText(this, "Favorit gagal dihapus", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.d("eekerrorhapus", "outputnya " + e)
                    Toast.makeText(this, "Response server tidak dapat dibaca", Toast.LENGTH_SHORT).show()
                }
            }

        val listener_error: Response.ErrorListener =
            Response.ErrorListener { eekror: VolleyError ->
                Log.d("eekrorhapus", "outputnya " + eekror)
                Toast.makeText(this, "Tidak dapat terhubung ke server", Toast.LENGTH_SHORT).show()
            }

        val minta: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                getString(R.string.alamat_server) + "favorit_hapus.php",
                listener,
                listener_error
            ) {
                override fun getParams(): Map<String, String> {
                    val datakirim: MutableMap<String, String> = HashMap()

                    datakirim["sandi"] = "YOUR_APP_SANDI"
                    datakirim["id_pengguna"] = id_pengguna.toString()
                    datakirim["id_favorit"] = id_favorit.toString()

                    return datakirim
                }
            }

        mintadata.add(minta)
    }

    /**
     * Converts dp to pixels using the screen density and truncates toward zero. For example, 14 dp
     * at density 2.75 is 38.5, which gives 38 px.
     */
    fun dpKePx(dp: Int): Int {
        val skala = resources.displayMetrics.density
        return (dp * skala).toInt()
    }
}
