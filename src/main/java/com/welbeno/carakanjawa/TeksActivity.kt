/*
 * Translates text between Latin script and Javanese script by posting the input and chosen options
 * to a server endpoint and showing the returned text, with an on-screen Javanese keyboard for the
 * reverse direction. The mode spinner sets mode_sekarang and reshapes the screen. The translate
 * button sends a request, and a successful reply fills the favourite cache and then calls
 * cekStatusFavorit, which sets id_favorit_sekarang and the heart icon. toggleFavorit uses that id
 * to choose between tambahFavorit and hapusFavorit. Every request goes through one Volley queue,
 * created in onCreate and stopped in onDestroy, and every callback writes to views bound in
 * onCreate.
 */
package com.welbeno.carakanjawa

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONObject

/**
 * One activity holds all the state. The mode string, the bound views and the favourite cache are
 * fields read by both the click handlers and the Volley callbacks, and those callbacks are
 * delivered on the main thread.
 */
class TeksActivity : AppCompatActivity() {

    // Mode terjemahan aktif.
    // latin_jawa  = input Latin dan output Aksara Jawa.
    // jawa_latin  = input Aksara Jawa dan output Latin.
    var mode_sekarang = "latin_jawa" // Default Latin ke Jawa

    lateinit var sp_vokal: Spinner // Aksara Dasar / Aksara Swara
    lateinit var tv_label_input: TextView // Label: Teks Latin / Aksara Jawa
    lateinit var tv_label_hasil: TextView // Label: Hasil Aksara Jawa / Hasil Latin
    lateinit var edt_teks: EditText // Input user
    lateinit var tv_hasil: TextView // Output
    lateinit var cb_spasi: CheckBox // Pakai spasi aksara Jawa
    lateinit var cb_murda: CheckBox // Pakai aksara murda untuk nama
    lateinit var ll_pilih_e: LinearLayout // Mode pilih e
    lateinit var ll_opsi_latin_jawa: LinearLayout // Opsi vokal dan murda saat ke Jawa
    lateinit var card_keyboard_jawa: CardView // Keyboard aksara Jawa

    // Tombol favorit hasil terjemahan.
    lateinit var btn_favorit_hasil: ImageButton

    // Cache favorit: id, latin dan aksara yang sedang tampil.
    // Dipakai saat user klik ikon hati.
    var id_favorit_sekarang = "" // id_favorit
    /**
     * Together with id_favorit_sekarang these form the favourite cache. An empty latin or aksara
     * means no translated pair exists yet, and both toggleFavorit and cekStatusFavorit stop early
     * in that case. The pair is always stored Latin first, whatever the translation direction.
     */
    var latin_favorit_sekarang = ""
    /**
     * Holds the Javanese side of the pair: the input in jawa_latin mode, or the server's result in
     * latin_jawa mode.
     */
    var aksara_favorit_sekarang = ""

    // Satu antrian request untuk layar ini, dihentikan saat layar ditutup.
    lateinit var mintadata: RequestQueue

    /*
    -- Data Keyboard --.
    */

    // Format string: "latin_label" + | + "aksara_unicode" buat simpan huruf.
    // Contoh: "ha|ꦲ" artinya label Ha, isi aksara ꦲ.
    var data_nglegena = arrayOf(
        "ha|ꦲ", "na|ꦤ", "ca|ꦕ", "ra|ꦫ",
        "ka|\uA98F", "da|\uA9A2", "ta|\uA9A0", "sa|\uA9B1", "wa|\uA9AE", "la|\uA9AD",
        "pa|\uA9A5", "dha|\uA99D", "ja|\uA997", "ya|\uA9AA", "nya|\uA99A", "ma|\uA9A9",
        "ga|\uA992", "ba|\uA9A7", "tha|\uA99B", "nga|\uA994"
    )

    // Data pasangan aksara Jawa.
    // Untuk setiap label Latin, aksara pasangan disusun dari:
    // pangkon + aksara dasar.
    // Contoh: ka = ꧀ + ꦏ.
    var data_pasangan = arrayOf(
        "ha|\uA9C0\uA9B2", "na|\uA9C0\uA9A4", "ca|\uA9C0\uA995",
        "ra|\uA9C0\uA9AB", "ka|\uA9C0\uA98F", "da|\uA9C0\uA9A2",
        "ta|\uA9C0\uA9A0", "sa|\uA9C0\uA9B1", "wa|\uA9C0\uA9AE",
        "la|\uA9C0\uA9AD", "pa|\uA9C0\uA9A5", "dha|\uA9C0\uA99D",
        "ja|\uA9C0\uA997", "ya|\uA9C0\uA9AA", "nya|\uA9C0\uA99A",
        "ma|\uA9C0\uA9A9", "ga|\uA9C0\uA992", "ba|\uA9C0\uA9A7",
        "tha|\uA9C0\uA99B", "nga|\uA9C0\uA994",
    )

    // Data sandhangan: nama sandhangan + aksaranya.
    var data_sandhangan = arrayOf(
        "Wulu|\uA9B6", "Suku|\uA9B8", "Pepet|\uA9BC", "Taling|\uA9BA", "Tarung|\uA9B4",
        "Wignyan|\uA983", "Layar|\uA982", "Cecak|\uA981", "Pangkon|\uA9C0", "Cakra|\uA9BF",
        "Keret|\uA9BD", "Pengkal|\uA9BE", "Cecek Telu|\uA9B3"
    )

    /**
     * The request queue is created before anything else, and all views are bound before any
     * listener is attached, because the spinner callback and resetFavorit both write to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.teks) // Load layout teks.xml
        mintadata = Volley.newRequestQueue(this)

        // sp_mode and most buttons stay local because only their listeners here use them; views
        // read by other methods are fields.
        val sp_mode = findViewById<Spinner>(R.id.sp_mode)
        sp_vokal = findViewById(R.id.sp_vokal)
        tv_label_input = findViewById(R.id.tv_label_input)
        tv_label_hasil = findViewById(R.id.tv_label_hasil)
        edt_teks = findViewById(R.id.edt_teks)
        tv_hasil = findViewById(R.id.tv_hasil)
        cb_spasi = findViewById(R.id.cb_spasi)
        cb_murda = findViewById(R.id.cb_murda)
        ll_pilih_e = findViewById(R.id.ll_pilih_e)
        ll_opsi_latin_jawa = findViewById(R.id.ll_opsi_latin_jawa)
        val btn_e_pepet = findViewById<Button>(R.id.btn_e_pepet)
        val btn_e_taling = findViewById<Button>(R.id.btn_e_taling)
        val btn_terjemah = findViewById<Button>(R.id.btn_terjemah)
        val btn_copy_hasil = findViewById<ImageButton>(R.id.btn_copy_hasil)
        btn_favorit_hasil = findViewById(R.id.btn_favorit_hasil)
        // The heart starts as the outline icon, matching the empty favourite cache.
        btn_favorit_hasil.setImageResource(R.drawable.ic_favorite_border)
        card_keyboard_jawa = findViewById(R.id.card_keyboard_jawa)
        val grid_nglegena = findViewById<GridLayout>(R.id.grid_nglegena)
        val grid_pasangan = findViewById<GridLayout>(R.id.grid_pasangan)
        val grid_sandhangan = findViewById<GridLayout>(R.id.grid_sandhangan)
        val btn_keyboard_spasi = findViewById<Button>(R.id.btn_keyboard_spasi)
        val btn_keyboard_hapus = findViewById<Button>(R.id.btn_keyboard_hapus)
        val btn_keyboard_bersih = findViewById<Button>(R.id.btn_keyboard_bersih)

        /*
          Spinner mode.
         */
        val daftar_mode = arrayOf(
            "Latin → Aksara Jawa",
            "Aksara Jawa → Latin"
        )
        // Position 0 of daftar_mode is latin_jawa and position 1 is jawa_latin, and onItemSelected
        // below relies on this order.
        sp_mode.adapter = buatAdapterSpinner(daftar_mode) // Attach adapter

        /*
          Spinner pilihan vokal untuk Latin → Aksara Jawa.
         */
        val daftar_vokal = arrayOf(
            "Aksara Dasar",
            "Aksara Swara"
        )
        // Position 1 (Aksara Swara) is sent as aksara_vokal=swara; any other position is sent as
        // dasar.
        sp_vokal.adapter = buatAdapterSpinner(daftar_vokal)

        /*
          Buat keyboard aksara Jawa.
         */
        buatKeyboard(grid_nglegena, data_nglegena)
        // Each grid is cleared and refilled from its array, so all three keyboards exist even
        // while the card is hidden in latin_jawa mode.
        buatKeyboard(grid_pasangan, data_pasangan)
        buatKeyboard(grid_sandhangan, data_sandhangan)

        /*
          Ganti mode terjemahan sesuai pilihan spinner.
         */
        sp_mode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The spinner reports its initial selection after layout, so this also runs once at
            // start with position 0 and sets up the latin_jawa screen. Every later switch clears
            // the result and the favourite cache, so a pair from the other direction can't be
            // saved.
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                /*
                   Item terpilih ditampilkan gelap dan tebal.
                 */
                if (view is TextView) {
                    // The view can be null or something other than a TextView, so the is-check
                    // both guards against that and smart-casts the view before styling it.
                    view.setTextColor(Color.parseColor("#222222"))
                    view.setTypeface(null, Typeface.BOLD)
                }

                if (position == 0) {
                    /*
                       Latin → Aksara Jawa:
                       input user berupa teks Latin.
                       hasil berupa aksara Jawa.
                     */
                    mode_sekarang = "latin_jawa"
                    tv_label_input.text = "Teks Latin"
                    tv_label_hasil.text = "Hasil Aksara Jawa"
                    edt_teks.hint = "Masukkan teks Latin"
                    edt_teks.gravity = Gravity.TOP

                    // Aktifkan pilihan vokal, murda dan opsi 'e'.
                    ll_pilih_e.visibility = View.VISIBLE
                    ll_opsi_latin_jawa.visibility = View.VISIBLE

                    // Sembunyikan keyboard saat menulis Latin.
                    // Keyboard hanya untuk aksara Jawa karena user bisa mengetik Latin di EditText biasa.
                    card_keyboard_jawa.visibility = View.GONE

                    // Hasil aksara Jawa ditampilkan lebih besar.
                    tv_hasil.textSize = 27f
                } else {
                    /*
                      Aksara Jawa → Latin:
                      input user berupa aksara Jawa.
                      hasil berupa teks Latin.
                     */
                    mode_sekarang = "jawa_latin"
                    tv_label_input.text = "Aksara Jawa"
                    tv_label_hasil.text = "Hasil Latin"
                    edt_teks.hint = "Masukkan Aksara Jawa"

                    // Opsi 'e', vokal dan murda disembunyikan pada mode ini.
                    ll_pilih_e.visibility = View.GONE
                    ll_opsi_latin_jawa.visibility = View.GONE
                    // The keyboard card is shown only in this mode, since Javanese characters are
                    // typed through its buttons.
                    card_keyboard_jawa.visibility = View.VISIBLE

                    // Cegah centang tersisa.
                    cb_murda.isChecked = false

                    // Hasil Latin ditampilkan lebih kecil.
                    tv_hasil.textSize = 19f
                }

                // Writing the placeholder text back matters for copyHasil, which refuses to copy
                // exactly this string.
                tv_hasil.text = "Hasil terjemahan akan tampil di sini."
                // Drops the cached pair and resets the heart, so a favourite from the previous
                // direction can't be toggled.
                resetFavorit()
            }

            // Nothing to do here: mode_sekarang keeps its last value.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        // Pepet inserts a plain e and taling inserts é, both at the cursor through
        // sisipkanKeInput.
        btn_e_pepet.setOnClickListener {
            sisipkanKeInput("e")
        }
        btn_e_taling.setOnClickListener {
            sisipkanKeInput("é")
        }

        // Space and delete act at the cursor position, like the script keys, so the keyboard can
        // edit in the middle of the text.
        btn_keyboard_spasi.setOnClickListener {
            sisipkanKeInput(" ")
        }

        btn_keyboard_hapus.setOnClickListener {
            hapusSebelumKursor()
        }
        // Bersihkan input.
        btn_keyboard_bersih.setOnClickListener {
            // Clearing the input also restores the placeholder and drops the favourite cache,
            // which leaves copy and the heart with nothing to act on.
            edt_teks.setText("")
            tv_hasil.text = "Hasil terjemahan akan tampil di sini."
            resetFavorit()
            edt_teks.requestFocus()
        }

        btn_copy_hasil.setOnClickListener {
            copyHasil()
        }
        // toggleFavorit decides between saving and deleting based on whether id_favorit_sekarang
        // is set.
        btn_favorit_hasil.setOnClickListener {
            toggleFavorit()
        }

        /*
          Tombol terjemahkan: kirim request ke API PHP Carakan.
         */
        btn_terjemah.setOnClickListener {

            // The input is trimmed, so whitespace-only text counts as empty, and leading or
            // trailing spaces never reach the server or the favourite pair.
            val isi_teks = edt_teks.text.toString().trim()

            if (isi_teks == "") {
                Toast.makeText(this, "Masukkan teks terlebih dahulu", Toast.LENGTH_SHORT).show()
            } else {

                // The options become the string values the request sends: dasar or swara for the
                // vowel choice, and 0 or 1 flags for murda and spacing. They are read and sent in
                // both modes.
                var pilihan_vokal = "dasar"

                if (sp_vokal.selectedItemPosition == 1) {
                    pilihan_vokal = "swara"
                }

                var pakai_murda = "0"
                var pakai_spasi = "0"

                if (cb_murda.isChecked) {
                    pakai_murda = "1"
                }

                if (cb_spasi.isChecked) {
                    pakai_spasi = "1"
                }

                // Loading supaya pengguna tahu aplikasi sedang memproses.
                btn_terjemah.isEnabled = false
                // The button stays disabled until a callback runs, which keeps this button to one
                // translation in flight; both the success listener and the error listener restore
                // it.
                btn_terjemah.text = "Menerjemahkan..."

                // Mode saat request dikirim; balasan yang datang setelah mode diganti tidak dipakai.
                val mode_kirim = mode_sekarang
                // The endpoint is the server base string resource with terjemah.php appended, so
                // the base string is expected to end with the path separator.
                val alamat_api = getString(R.string.alamat_server) + "terjemah.php"

				// Respon dari API dicek, lalu hasil ditampilkan.
                val listener = Response.Listener<String> { respon ->
                    Log.d("eekrespon", "outputnya " + respon)

                    // The button is restored before the mode check, so a reply that gets discarded
                    // still re-enables it. Example: send in latin_jawa, switch to jawa_latin, then
                    // the reply arrives; the button returns to Terjemahkan and the reply is
                    // dropped.
                    btn_terjemah.isEnabled = true
                    btn_terjemah.text = "Terjemahkan"
                    if (mode_kirim != mode_sekarang) return@Listener

                    try {
                        // The expected reply is {pesan:"berhasil", data:{hasil:...}}. A missing
                        // key or a non-JSON body throws and lands in the catch, which shows the
                        // unreadable-response toast.
                        val hasil = JSONObject(respon)
                        val pesan = hasil.getString("pesan")

                        if (pesan == "berhasil") {
                            val data_hasil = hasil.getJSONObject("data")
                            val hasil_terjemah = data_hasil.getString("hasil")

							tv_hasil.text = hasil_terjemah

                            // Pasangan favorit mengikuti arah terjemahan.
                            if (mode_sekarang == "latin_jawa") {
                                // After the check above, mode_sekarang equals mode_kirim here. In
                                // latin_jawa the input is the Latin side and in jawa_latin the
                                // result is, so the favourite pair is always (Latin, Javanese).
                                latin_favorit_sekarang = isi_teks
                                aksara_favorit_sekarang = hasil_terjemah
                            } else {
                                latin_favorit_sekarang = hasil_terjemah
                                aksara_favorit_sekarang = isi_teks
                            }

                            // Only once both sides are set can cekStatusFavorit ask the server
                            // whether this exact pair is already a favourite.
                            cekStatusFavorit()
                        } else {
                            // Any other pesan value counts as a failed translation; the previous
                            // result and cache stay as they were.
                            Toast.makeText(this, "Terjemahan gagal", Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: Exception) {
                        Log.d("eekerror", "outputnya " + e)
                        Toast.makeText(this, "Response server tidak dapat dibaca", Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                // Called for connection failures, timeouts and unsuccessful HTTP responses. Apart
                // from restoring the button and showing the toast, nothing on screen changes.
                val dengarError = Response.ErrorListener { eekror ->
                    Log.d("eekror", "outputnya " + eekror)
                    btn_terjemah.isEnabled = true
                    btn_terjemah.text = "Terjemahkan"
                    Toast.makeText(this, "Tidak dapat terhubung ke server", Toast.LENGTH_SHORT)
                        .show()
                }

				// Parameter dikirim ke PHP sebagai POST request.
                val minta = object : StringRequest(Method.POST, alamat_api, listener, dengarError) {
                    // Volley calls getParams when it builds the form-encoded POST body. Every
                    // value here is a local captured at click time, so later edits or mode changes
                    // don't alter a request that is already queued.
                    override fun getParams(): MutableMap<String, String> {

                        val dataKirim = HashMap<String, String>()
                        // Every endpoint in this class receives the same sandi field alongside its
                        // own parameters.
                        dataKirim["sandi"] = "API_PASSWORD_PLACEHOLDER"
                        dataKirim["input_text"] = isi_teks
                        dataKirim["mode"] = mode_kirim
                        dataKirim["aksara_vokal"] = pilihan_vokal
                        dataKirim["pakai_murda"] = pakai_murda
                        dataKirim["pakai_spasi"] = pakai_spasi

                        return dataKirim
                    }
                }

                // Adding the request to the queue runs it asynchronously; the listeners run later
                // on the main thread.
                mintadata.add(minta)
            }
        }
    }

    /*
      Fungsi ini dipisah supaya semua spinner punya warna yang sama.
     */
    fun buatAdapterSpinner(data_spinner: Array<String>): ArrayAdapter<String> {

        // An anonymous subclass styles both the closed spinner (getView) and its drop-down rows
        // (getDropDownView), so their look doesn't depend on the theme.
        return object :
            ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_spinner) {

            override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                // The cast holds because simple_spinner_item's root is a TextView. The base
                // adapter may reuse convertView, so every style is applied again on each call, not
                // only on new views.
                val view = super.getView(position, convertView, parent) as TextView

                view.setTextColor(Color.parseColor("#222222"))
                view.setBackgroundColor(Color.WHITE)
                view.textSize = 16f
                view.setTypeface(null, Typeface.BOLD)
                // This padding is in raw pixels, unlike the keyboard sizes, which go through
                // dpKePx.
                view.setPadding(18, 0, 18, 0)

                return view
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                // Drop-down rows keep the regular weight and get taller padding. The cast relies
                // on the drop-down row also being a TextView.
                val view = super.getDropDownView(position, convertView, parent) as TextView

                view.setTextColor(Color.parseColor("#222222"))
                view.setBackgroundColor(Color.WHITE)
                view.textSize = 16f
                view.setPadding(22, 18, 22, 18)

                return view
            }
        }
    }

    /*
      Membuat tombol keyboard aksara ke dalam GridLayout.
     */
    fun buatKeyboard(
        grid_target: GridLayout,
        data_aksara: Array<String>
    ) {

        // Clearing first makes the call repeatable: rebuilding a grid replaces its buttons rather
        // than adding a second set.
        grid_target.removeAllViews()

        for (isi_data in data_aksara) {

            /*
              Format data:
              "nama|aksara"

              Contoh:
              "ha|ꦲ"
             */
            val pecah = isi_data.split("|")

            // Every entry must contain a |. Without one, pecah has a single element and pecah[1]
            // throws IndexOutOfBoundsException. Any text after a second | is dropped.
            val label_aksara = pecah[0]
            val isi_aksara = pecah[1]

            val btn_aksara = Button(this)
            // The glyph sits on the first line and the Latin or sandhangan name below it.
            // isAllCaps=false keeps names like Wulu from being shown in capitals.
            btn_aksara.text = "$isi_aksara\n$label_aksara"
            btn_aksara.textSize = 16f
            btn_aksara.isAllCaps = false
            btn_aksara.gravity = Gravity.CENTER
            btn_aksara.setTextColor(Color.parseColor("#51211F"))
            btn_aksara.backgroundTintList = ColorStateList.valueOf(
                Color.parseColor("#F7EDE7")
            )
            /*
              Parameter GridLayout dibuat manual.
              columnSpec 1f membuat tombol memenuhi kolom sehingga bentuknya rapi.
             */
            val param = GridLayout.LayoutParams()
            // Width 0 with a column weight of 1f lets GridLayout share the row width equally among
            // the columns, and UNDEFINED places each button in the next free cell. At density 2.0,
            // the 68dp height is 136px and each 3dp margin is 6px.
            param.width = 0
            param.height = dpKePx(68)
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            param.setMargins(dpKePx(3), dpKePx(3), dpKePx(3), dpKePx(3))

            btn_aksara.layoutParams = param

            btn_aksara.setOnClickListener {
                // The inserted text is exactly the part after the |, so a pasangan key inserts two
                // characters at once while a nglegena or sandhangan key inserts one.
                sisipkanKeInput(isi_aksara)
            }

            grid_target.addView(btn_aksara)
        }
    }

    /*
      Fungsi ini dipakai untuk memasukkan aksara atau huruf ke EditText.
     */
    fun sisipkanKeInput(teks_tambahan: String) {

        // selectionStart is -1 when the field has no selection; in that case the text end is used,
        // so the character is appended.
        var posisi = edt_teks.selectionStart

        if (posisi < 0) {
            posisi = edt_teks.text.length
        }

        val isi_lama = edt_teks.text.toString()

        // Only selectionStart is used, so any selected text is kept and the insertion goes before
        // it. Example: text abc, cursor at 1, insert e: sebelum is a, sesudah is bc, the result is
        // aebc and the cursor moves to 2.
        val sebelum = isi_lama.substring(0, posisi)
        val sesudah = isi_lama.substring(posisi)

        val isi_baru = sebelum + teks_tambahan + sesudah

        // setText replaces the whole content and loses the cursor position, which is why
        // setSelection has to follow.
        edt_teks.setText(isi_baru)

        /*
          Setelah aksara dimasukkan, cursor dipindahkan ke belakang aksara.
          Tujuannya supaya user bisa lanjut menekan aksara berikutnya.
         */
        edt_teks.setSelection(posisi + teks_tambahan.length)
        edt_teks.requestFocus()
    }

    /*
      Menghapus satu karakter sebelum kursor.
     */
    fun hapusSebelumKursor() {

        val posisi = edt_teks.selectionStart

        // At position 0, or with no cursor (-1), there is nothing before the cursor to delete.
        if (posisi <= 0) {
            return
        }

        val isi_lama = edt_teks.text.toString()

        val sebelum = isi_lama.substring(0, posisi)

        /*
          Hapus per codepoint supaya karakter yang terdiri dari
          dua char (surrogate pair) tidak terpotong.
         */
        val karakter = sebelum.codePoints().toArray()

        // This is reached only with posisi above 0, so the array has at least one entry; the check
        // keeps size - 1 below from going negative.
        if (karakter.isEmpty()) {
            return
        }

        // String(int[], offset, count) rebuilds the text from every code point except the last.
        // Example: abc with the cursor at 2 gives code points [a, b]; keeping [a] yields ac with
        // the cursor at 1. A sandhangan key inserts one code point, so one press removes just that
        // mark, while a pasangan key's two characters need two presses.
        val sebelum_baru = String(karakter, 0, karakter.size - 1)
        val sesudah = isi_lama.substring(posisi)

        val isi_baru = sebelum_baru + sesudah

        edt_teks.setText(isi_baru)
        // sebelum_baru.length counts chars, which is what setSelection expects, so removing a
        // surrogate pair moves the cursor back by two.
        edt_teks.setSelection(sebelum_baru.length)
        edt_teks.requestFocus()
    }

    /*
      Salin hasil terjemahan ke clipboard.
     */
    fun copyHasil() {

        val isi_hasil = tv_hasil.text.toString()

        // The placeholder counts as no result and is never copied. This relies on every reset
        // writing exactly that string.
        if (isi_hasil == "" || isi_hasil == "Hasil terjemahan akan tampil di sini."
        ) {
            Toast.makeText(this, "Belum ada hasil yang dapat disalin", Toast.LENGTH_SHORT).show()
            return
        }

        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        // The first argument is a label describing the clip; it is not part of the copied text.
        val clip = ClipData.newPlainText("hasil_terjemah_carakan", isi_hasil)

        clipboard.setPrimaryClip(clip)

        Toast.makeText(this, "Hasil berhasil disalin", Toast.LENGTH_SHORT).show()
    }

	//Reset status favorit sebelum membuat hasil baru.
    //Mencegah mobile menyimpan hasil lama jika user mengganti mode atau input.
    fun resetFavorit() {
        // With all three cleared, toggleFavorit refuses to act until a new translation succeeds.
        id_favorit_sekarang = ""
        latin_favorit_sekarang = ""
        aksara_favorit_sekarang = ""

        // The guard avoids UninitializedPropertyAccessException if this runs before onCreate binds
        // the button.
        if (::btn_favorit_hasil.isInitialized) {
            btn_favorit_hasil.setImageResource(R.drawable.ic_favorite_border)
        }
    }

    //Baca session pengguna yang disimpan SharedPreferences.
    fun ambilIdPengguna(): String {
        val shared = getSharedPreferences("user", Context.MODE_PRIVATE)
        // Returns "" when no id is stored, and the ?: turns a null result into "" as well, so
        // callers only test for the empty string.
        return shared.getString("id_pengguna", "") ?: ""
    }

    //Cek apakah pair teks saat ini sudah tersimpan di favorit server.
    //Dipanggil setelah API terjemah berhasil, supaya status hati tampil akurat.
    fun cekStatusFavorit() {
        val id_pengguna = ambilIdPengguna()

        // The id and heart are reset before the lookup, so the heart never shows the previous
        // pair's state while the reply is pending; it is filled only when a match arrives.
        id_favorit_sekarang = ""
        btn_favorit_hasil.setImageResource(R.drawable.ic_favorite_border)

        // Without a user id or a complete pair there is nothing to match, so the heart stays as
        // the outline.
        if (id_pengguna == "" || latin_favorit_sekarang == "" || aksara_favorit_sekarang == "") {
            return
        }

        val alamat_api = getString(R.string.alamat_server) + "favorit.php"

        val listener = Response.Listener<String> { respon ->
            Log.d("eekfavorit", "outputnya " + respon)

            try {
                val hasil = JSONObject(respon)
                val pesan = hasil.getString("pesan")

                if (pesan == "berhasil") {
                    // The reply lists all of this user's favourites. Each entry needs
                    // latin_favorit, aksara_favorit and id_favorit; a missing key ends the loop
                    // through the catch, with only a log line.
                    val data_favorit = hasil.getJSONArray("data")

                    for (i in 0 until data_favorit.length()) {
                        val isi_favorit = data_favorit.getJSONObject(i)

                        val latin = isi_favorit.getString("latin_favorit").trim()
                        val aksara = isi_favorit.getString("aksara_favorit").trim()

                        // Both sides are compared after trim, against the cache as it stands when
                        // the reply arrives. Example: a stored "sugeng " matches a current
                        // "sugeng". The first match wins, and keeping its id makes the next
                        // toggleFavorit delete rather than add.
                        if (
                            latin == latin_favorit_sekarang.trim()
                            && aksara == aksara_favorit_sekarang.trim()
                        ) {
                            id_favorit_sekarang = isi_favorit.getString("id_favorit")
                            btn_favorit_hasil.setImageResource(R.drawable.ic_favorite_fill)
                            break
                        }
                    }
                }

            } catch (e: Exception) {
                Log.d("eekfavoriterror", "outputnya " + e)
            }
        }

        // Failures here are only logged, so the heart stays as the outline.
        val dengarError = Response.ErrorListener { eekror ->
            Log.d("eekfavoriterror", "outputnya " + eekror)
        }

        val minta = object : StringRequest(Method.POST, alamat_api, listener, dengarError) {
            override fun getParams(): MutableMap<String, String> {

                val dataKirim = HashMap<String, String>()
                dataKirim["sandi"] = "API_PASSWORD_PLACEHOLDER"
                // Only the user id is sent, and the matching against the current pair happens on
                // the device.
                dataKirim["id_pengguna"] = id_pengguna

                return dataKirim
            }
        }

        mintadata.add(minta)
    }

    //Klik hati untuk toggle favorit.
    //Kalau sudah favorit maka dihapus, kalau belum maka disimpan.
    fun toggleFavorit() {
        // A pair exists only after a successful translation; resetFavorit empties it on a mode
        // change or a clear.
        if (latin_favorit_sekarang == "" || aksara_favorit_sekarang == "") {
            Toast.makeText(this, "Terjemahkan teks terlebih dahulu", Toast.LENGTH_SHORT).show()
            return
        }

        val id_pengguna = ambilIdPengguna()

        if (id_pengguna == "") {
            Toast.makeText(this, "Data pengguna tidak ditemukan", Toast.LENGTH_SHORT).show()
            return
        }

        // A known id means the pair is already a favourite, so a tap removes it; otherwise the tap
        // adds it.
        if (id_favorit_sekarang == "") {
            tambahFavorit()
        } else {
            hapusFavorit()
        }
    }

    //Kirim pair latin dan aksara hasil terjemah ke server favorit.
    fun tambahFavorit() {
        // The user id is read again here rather than passed in, so it reflects the stored session
        // at this moment.
        val id_pengguna = ambilIdPengguna()

        val alamat_api = getString(R.string.alamat_server) + "favorit_tambah.php"

        val listener = Response.Listener<String> { respon ->
            Log.d("eekfavorittambah", "outputnya " + respon)

            try {
                val hasil = JSONObject(respon)
                val pesan = hasil.getString("pesan")

                if (pesan == "berhasil") {
                    val data_hasil = hasil.getJSONObject("data")
                    // Keeping the returned id is what lets the next heart tap call hapusFavorit
                    // for this pair.
                    id_favorit_sekarang = data_hasil.getString("id_favorit")

                    btn_favorit_hasil.setImageResource(R.drawable.ic_favorite_fill)
                    Toast.makeText(this, "Disimpan ke favorit", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Gagal menyimpan favorit", Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                Log.d("eekfavoriterror", "outputnya " + e)
                Toast.makeText(this, "Response favorit tidak dapat dibaca", Toast.LENGTH_SHORT).show()
            }
        }

        val dengarError = Response.ErrorListener { eekror ->
            Log.d("eekfavoriterror", "outputnya " + eekror)
            Toast.makeText(this, "Tidak dapat terhubung ke server", Toast.LENGTH_SHORT).show()
        }

        val minta = object : StringRequest(Method.POST, alamat_api, listener, dengarError) {
            // latin_favorit_sekarang and aksara_favorit_sekarang are read when Volley builds the
            // body, not when tambahFavorit was called.
            override fun getParams(): MutableMap<String, String> {

                val dataKirim = HashMap<String, String>()
                dataKirim["sandi"] = "API_PASSWORD_PLACEHOLDER"
                dataKirim["id_pengguna"] = id_pengguna
                dataKirim["latin"] = latin_favorit_sekarang
                dataKirim["aksara"] = aksara_favorit_sekarang

                return dataKirim
            }
        }

        mintadata.add(minta)
    }

    //Hapus favorit aktif berdasarkan id_favorit yang sudah disimpan mobile.
    fun hapusFavorit() {
        val id_pengguna = ambilIdPengguna()
        // The id is copied into a local, so the request carries the id for the heart that was
        // tapped even if the cache changes before Volley builds the body.
        val id_favorit = id_favorit_sekarang

        if (id_favorit == "") {
            return
        }

        val alamat_api = getString(R.string.alamat_server) + "favorit_hapus.php"

        val listener = Response.Listener<String> { respon ->
            Log.d("eekfavorithapus", "outputnya " + respon)

            try {
                val hasil = JSONObject(respon)
                val pesan = hasil.getString("pesan")

                if (pesan == "berhasil") {
                    // Clearing the id sends the next tap back to tambahFavorit. The pair itself
                    // stays cached, so it can be added again.
                    id_favorit_sekarang = ""

                    btn_favorit_hasil.setImageResource(R.drawable.ic_favorite_border)
                    Toast.makeText(this, "Dihapus dari favorit", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Gagal menghapus favorit", Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                // A reply that can't be parsed is only logged here, with no toast, and the heart
                // keeps its filled state.
                Log.d("eekfavoriterror", "outputnya " + e)
            }
        }

        val dengarError = Response.ErrorListener { eekror ->
            Log.d("eekfavoriterror", "outputnya " + eekror)
            Toast.makeText(this, "Tidak dapat terhubung ke server", Toast.LENGTH_SHORT).show()
        }

        val minta = object : StringRequest(Method.POST, alamat_api, listener, dengarError) {
            override fun getParams(): MutableMap<String, String> {

                val dataKirim = HashMap<String, String>()
                dataKirim["sandi"] = "API_PASSWORD_PLACEHOLDER"
                dataKirim["id_pengguna"] = id_pengguna
                dataKirim["id_favorit"] = id_favorit

                return dataKirim
            }
        }

        mintadata.add(minta)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the shared queue halts its dispatchers, so queued requests aren't sent once the
        // screen is gone.
        mintadata.stop()
    }

    /*
      Konversi dp ke piksel.
     */
    fun dpKePx(dp: Int): Int {
        // Multiplies by the screen density and truncates toward zero. Example: at density 2.75,
        // 68dp becomes 187px, and 3dp becomes 8.25, which truncates to 8px.
        return (dp * resources.displayMetrics.density).toInt()
    }
}
