/*
 * Translates between Latin text and Javanese script through a server. Input can be typed, spoken
 * (Latin direction only) or entered from on-screen keyboards of script buttons built at runtime.
 * onCreate wires the views, the two spinners, the keyboards and the recognizer, and the mode
 * spinner flips mode_sekarang and which controls are visible. Pressing translate posts the text
 * and options with Volley; on success it shows the result and records the Latin/script pair in the
 * favorit fields. cekStatusFavorit then asks the server whether that pair is already a favorite,
 * and toggleFavorit adds or removes it by id_favorit_sekarang, which every mode change or clear
 * resets.
 */
package com.welbeno.carakanjawa

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONObject

/**
 * All state lives in fields that the listeners set up in onCreate read and write. Every view field
 * is lateinit and assigned in onCreate, so no member that touches them may run before that.
 */
class SuaraActivity : AppCompatActivity() {

    /**
     * Created only when the device reports that recognition is available. It stays null otherwise
     * and is set back to null in onDestroy, so every use goes through a safe call.
     */
    var speech_recognizer: SpeechRecognizer? = null
    /**
     * Either "latin_jawa" or "jawa_latin", set by the mode spinner. It gates the microphone
     * button, becomes the request's mode parameter and decides which favorit half receives the
     * input.
     */
    var mode_sekarang = "latin_jawa"
    /**
     * Read once in onCreate. Every place that enables the microphone button combines it with the
     * mode, so the button is never enabled on a device without recognition.
     */
    var speech_tersedia = false

    /**
     * Server id of the favorite matching the current pair. An empty value means not favorited,
     * which makes toggleFavorit add instead of remove.
     */
    var id_favorit_sekarang = ""
    /**
     * The Latin half and the script half of the last successful translation. Both must be
     * non-empty before favorites can be checked or toggled, and resetFavorit empties them.
     */
    var latin_favorit_sekarang = ""
    var aksara_favorit_sekarang = ""

    // Satu antrian request untuk layar ini, dihentikan saat layar ditutup.
    lateinit var mintadata: RequestQueue

    lateinit var sp_vokal_suara: Spinner

    lateinit var tv_label_input_suara: TextView
    lateinit var tv_label_hasil_suara: TextView
    lateinit var edt_teks_suara: EditText
    lateinit var tv_hasil_suara: TextView
    lateinit var tv_status_suara: TextView

    lateinit var cb_spasi_suara: CheckBox
    lateinit var cb_murda_suara: CheckBox

    lateinit var ll_pilih_e_suara: LinearLayout
    lateinit var ll_opsi_latin_jawa_suara: LinearLayout
    lateinit var btn_mulai_suara: Button
    lateinit var btn_favorit_hasil_suara: ImageButton

    lateinit var card_keyboard_jawa_suara: CardView

    /**
     * Each entry is "label|text". buatKeyboard splits it on "|", shows the text above the label
     * and inserts only the text part on a press. The array order is the button order.
     */
    var data_nglegena = arrayOf(
        "ha|ꦲ", "na|ꦤ", "ca|ꦕ", "ra|ꦫ",
        "ka|ꦏ", "da|ꦢ", "ta|ꦠ", "sa|ꦱ",
        "wa|ꦮ", "la|ꦭ", "pa|ꦥ", "dha|ꦝ",
        "ja|ꦗ", "ya|ꦪ", "nya|ꦚ", "ma|ꦩ",
        "ga|ꦒ", "ba|ꦧ", "tha|ꦛ", "nga|ꦔ"
    )

    /**
     * Same label|text format as above, but each text part here is two code points, inserted
     * together by one press.
     */
    var data_pasangan = arrayOf(
        "ha|\ua9c0\ua9b2", "na|\ua9c0\ua9a4", "ca|\ua9c0\ua995", "ra|\ua9c0\ua9ab",
        "ka|\ua9c0\ua98f", "da|\ua9c0\ua9a2", "ta|\ua9c0\ua9a0", "sa|\ua9c0\ua9b1",
        "wa|\ua9c0\ua9ae", "la|\ua9c0\ua9ad", "pa|\ua9c0\ua9a5", "dha|\ua9c0\ua99d",
        "ja|\ua9c0\ua997", "ya|\ua9c0\ua9aa", "nya|\ua9c0\ua99a", "ma|\ua9c0\ua9a9",
        "ga|\ua9c0\ua992", "ba|\ua9c0\ua9a7", "tha|\ua9c0\ua99b", "nga|\ua9c0\ua994"
    )

    /**
     * The labels here are names rather than syllables. The text part is a single mark inserted at
     * the cursor like any other key.
     */
    var data_sandhangan = arrayOf(
        "Wulu|ꦶ", "Suku|ꦸ", "Pepet|ꦼ", "Taling|ꦺ",
        "Tarung|ꦴ", "Wignyan|ꦃ", "Layar|ꦂ", "Cecak|ꦁ",
        "Pangkon|\ua9c0", "Cakra|ꦿ", "Keret|ꦽ", "Pengkal|ꦾ",
        "Cecek Telu|꦳"
    )

    /**
     * Order matters here: every lateinit view is looked up before the listeners that use it are
     * attached, and the request queue exists before any button can send.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.suara)
        mintadata = Volley.newRequestQueue(this)

        val sp_mode_suara = findViewById<Spinner>(R.id.sp_mode_suara)

        sp_vokal_suara = findViewById(R.id.sp_vokal_suara)

        tv_label_input_suara = findViewById(R.id.tv_label_input_suara)
        tv_label_hasil_suara = findViewById(R.id.tv_label_hasil_suara)

        edt_teks_suara = findViewById(R.id.edt_teks_suara)
        tv_hasil_suara = findViewById(R.id.tv_hasil_suara)
        tv_status_suara = findViewById(R.id.tv_status_suara)

        cb_spasi_suara = findViewById(R.id.cb_spasi_suara)
        cb_murda_suara = findViewById(R.id.cb_murda_suara)

        ll_pilih_e_suara = findViewById(R.id.ll_pilih_e_suara)
        ll_opsi_latin_jawa_suara = findViewById(R.id.ll_opsi_latin_jawa_suara)

        val btn_e_pepet_suara = findViewById<Button>(R.id.btn_e_pepet_suara)
        val btn_e_taling_suara = findViewById<Button>(R.id.btn_e_taling_suara)

        btn_mulai_suara = findViewById(R.id.btn_mulai_suara)
        val btn_terjemah_suara = findViewById<Button>(R.id.btn_terjemah_suara)
        val btn_copy_hasil_suara = findViewById<ImageButton>(R.id.btn_copy_hasil_suara)
        btn_favorit_hasil_suara = findViewById(R.id.btn_favorit_hasil_suara)

        // Starts as the empty-heart icon, matching the empty id_favorit_sekarang.
        btn_favorit_hasil_suara.setImageResource(R.drawable.ic_favorite_border)

        card_keyboard_jawa_suara = findViewById(R.id.card_keyboard_jawa_suara)

        val grid_nglegena_suara = findViewById<GridLayout>(R.id.grid_nglegena_suara)
        val grid_pasangan_suara = findViewById<GridLayout>(R.id.grid_pasangan_suara)
        val grid_sandhangan_suara = findViewById<GridLayout>(R.id.grid_sandhangan_suara)

        val btn_keyboard_spasi_suara = findViewById<Button>(R.id.btn_keyboard_spasi_suara)
        val btn_keyboard_hapus_suara = findViewById<Button>(R.id.btn_keyboard_hapus_suara)
        val btn_keyboard_bersih_suara = findViewById<Button>(R.id.btn_keyboard_bersih_suara)

        val daftar_mode = arrayOf(
            "Latin → Aksara Jawa",
            "Aksara Jawa → Latin"
        )

        // Position 0 is Latin to script and position 1 the reverse; the mode listener below relies
        // on this order.
        sp_mode_suara.adapter = buatAdapterSpinner(daftar_mode)

        val daftar_vokal = arrayOf(
            "Aksara Dasar",
            "Aksara Swara"
        )

        // On translate, position 1 sends "swara" and any other position sends "dasar".
        sp_vokal_suara.adapter = buatAdapterSpinner(daftar_vokal)

        // The keyboards are filled once here, whatever mode is active; only the visibility of
        // card_keyboard_jawa_suara changes later.
        buatKeyboard(grid_nglegena_suara, data_nglegena)
        buatKeyboard(grid_pasangan_suara, data_pasangan)
        buatKeyboard(grid_sandhangan_suara, data_sandhangan)

        // Checked once. If false, no recognizer is created and the microphone button stays
        // disabled for the life of the screen.
        speech_tersedia = SpeechRecognizer.isRecognitionAvailable(this)

        if (speech_tersedia) {
            speech_recognizer = SpeechRecognizer.createSpeechRecognizer(this)

            // Drives the status text and button label through one listening session: ready, speech
            // begins, speech ends, then either onResults or onError.
            speech_recognizer?.setRecognitionListener(object : RecognitionListener {

                override fun onReadyForSpeech(params: Bundle?) {
                    tv_status_suara.text = "Mikrofon siap, silakan bicara..."
                    btn_mulai_suara.text = "Sedang Mendengarkan..."
                }

                override fun onBeginningOfSpeech() {
                    tv_status_suara.text = "Mendengarkan suara..."
                }

                // The level, buffer, partial-result and event callbacks are left empty; partial
                // results are also switched off in mulaiMendengar.
                override fun onRmsChanged(rmsdB: Float) {
                }

                override fun onBufferReceived(buffer: ByteArray?) {
                }

                override fun onEndOfSpeech() {
                    tv_status_suara.text = "Suara selesai, sedang mengenali..."
                }

                override fun onError(error: Int) {
                    btn_mulai_suara.text = "Mulai Bicara"
                    // mulaiMendengar disabled the button before listening. It comes back on only
                    // if the screen is still in Latin mode, because the user may have switched
                    // modes while listening.
                    btn_mulai_suara.isEnabled = mode_sekarang == "latin_jawa" && speech_tersedia

                    // Both network codes share one message, and any unlisted code falls back to
                    // the generic one.
                    val pesan_error = when (error) {
                        SpeechRecognizer.ERROR_AUDIO -> "Terjadi masalah pada audio"
                        SpeechRecognizer.ERROR_CLIENT -> "Suara tidak dapat dikenali"
                        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Izin mikrofon belum diberikan"
                        SpeechRecognizer.ERROR_NETWORK -> "Jaringan bermasalah saat mengenali suara"
                        SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Jaringan bermasalah saat mengenali suara"
                        SpeechRecognizer.ERROR_NO_MATCH -> "Ucapan belum dapat dikenali"
                        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "Tidak ada suara yang terdengar"
                        else -> "Suara tidak dapat dikenali"
                    }

                    tv_status_suara.text = pesan_error
                }

                override fun onResults(results: Bundle?) {
                    btn_mulai_suara.text = "Mulai Bicara"
                    btn_mulai_suara.isEnabled = mode_sekarang == "latin_jawa" && speech_tersedia

                    // The recognizer's candidate list may be null or empty; both cases go to the
                    // "no text" status below.
                    val hasil_suara = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

                    if (hasil_suara != null && hasil_suara.isNotEmpty()) {
                        // Only the first candidate is used. It replaces the input rather than
                        // being appended, and the cursor moves to its end. Translation is not
                        // started, so the user can correct the text first.
                        val teks_dikenali = hasil_suara[0]

                        edt_teks_suara.setText(teks_dikenali)
                        edt_teks_suara.setSelection(edt_teks_suara.text.length)

                        tv_status_suara.text =
                            "Suara berhasil dikenali. Periksa teks sebelum diterjemahkan."
                    } else {
                        tv_status_suara.text = "Suara selesai tetapi tidak menghasilkan teks."
                    }
                }

                override fun onPartialResults(partialResults: Bundle?) {
                }

                override fun onEvent(eventType: Int, params: Bundle?) {
                }
            })
        } else {
            // The mode listener assigns speech_tersedia to the button's enabled state, so it keeps
            // the button off here as well.
            tv_status_suara.text = "Pengenalan suara tidak tersedia pada perangkat ini."
            btn_mulai_suara.isEnabled = false
        }

        // Android reports the initial selection through this callback too, so it also builds the
        // starting layout for position 0.
        sp_mode_suara.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // view may be null, so it is styled only when it is a TextView.
                if (view is TextView) {
                    view.setTextColor(Color.parseColor("#222222"))
                    view.setTypeface(null, Typeface.BOLD)
                }

                if (position == 0) {
                    mode_sekarang = "latin_jawa"

                    tv_label_input_suara.text = "Teks Latin"
                    tv_label_hasil_suara.text = "Hasil Aksara Jawa"

                    edt_teks_suara.hint = "Ucapkan atau masukkan teks Latin"

                    // Latin mode shows the e-choice buttons and the murda/space options and hides
                    // the script keyboard.
                    ll_pilih_e_suara.visibility = View.VISIBLE
                    ll_opsi_latin_jawa_suara.visibility = View.VISIBLE

                    card_keyboard_jawa_suara.visibility = View.GONE

                    btn_mulai_suara.isEnabled = speech_tersedia

                    // Larger text for script output; the other mode uses a smaller size for Latin
                    // output.
                    tv_hasil_suara.textSize = 27f

                    if (speech_tersedia) {
                        tv_status_suara.text = "Mikrofon siap digunakan."
                    }
                } else {
                    mode_sekarang = "jawa_latin"

                    tv_label_input_suara.text = "Aksara Jawa"
                    tv_label_hasil_suara.text = "Hasil Latin"

                    edt_teks_suara.hint = "Masukkan Aksara Jawa"

                    ll_pilih_e_suara.visibility = View.GONE
                    ll_opsi_latin_jawa_suara.visibility = View.GONE

                    card_keyboard_jawa_suara.visibility = View.VISIBLE

                    // The murda box is hidden in this mode, but its value is still sent on
                    // translate. Clearing it makes that value "0".
                    cb_murda_suara.isChecked = false

                    // Voice input only feeds Latin text, so the microphone is off in this
                    // direction regardless of device support.
                    btn_mulai_suara.isEnabled = false

                    tv_status_suara.text =
                        "Untuk arah Aksara Jawa ke Latin, gunakan keyboard Aksara Jawa di bawah."

                    tv_hasil_suara.textSize = 19f
                }

                // Any mode change discards the shown result and the favorite state, because that
                // pair belongs to the old direction. This placeholder must match the text that
                // copyHasil refuses to copy.
                tv_hasil_suara.text = "Hasil terjemahan akan tampil di sini."
                resetFavorit()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // The two e buttons insert plain "e" or "é" at the cursor, the same way the keyboard keys
        // insert text.
        btn_e_pepet_suara.setOnClickListener {
            sisipkanKeInput("e")
        }

        btn_e_taling_suara.setOnClickListener {
            sisipkanKeInput("é")
        }

        btn_keyboard_spasi_suara.setOnClickListener {
            sisipkanKeInput(" ")
        }

        btn_keyboard_hapus_suara.setOnClickListener {
            hapusSebelumKursor()
        }

        // Clear resets the input, the result text and the favorite state together, so the heart
        // cannot refer to text that is no longer shown.
        btn_keyboard_bersih_suara.setOnClickListener {
            edt_teks_suara.setText("")
            tv_hasil_suara.text = "Hasil terjemahan akan tampil di sini."
            resetFavorit()
            edt_teks_suara.requestFocus()
        }

        btn_copy_hasil_suara.setOnClickListener {
            copyHasil()
        }

        btn_favorit_hasil_suara.setOnClickListener {
            toggleFavorit()
        }

        btn_mulai_suara.setOnClickListener {
            // Extra guard: outside Latin mode the button is also disabled.
            if (mode_sekarang != "latin_jawa") {
                Toast.makeText(
                    this,
                    "Input suara digunakan untuk Latin ke Aksara Jawa",
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            // Without the microphone permission, a request goes out with code 100, and
            // onRequestPermissionsResult starts listening if it is granted, with no second press
            // needed.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    100
                )
            } else {
                mulaiMendengar()
            }
        }

        btn_terjemah_suara.setOnClickListener {
            // Trimmed, so whitespace-only input is rejected. The trimmed text is what gets sent
            // and later stored as a favorite half.
            val isi_teks = edt_teks_suara.text.toString().trim()

            if (isi_teks == "") {
                Toast.makeText(this, "Masukkan teks terlebih dahulu", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Options are read now, at press time. Changing them while the request is in flight
            // does not alter what is sent.
            val pilihan_vokal = if (sp_vokal_suara.selectedItemPosition == 1) {
                "swara"
            } else {
                "dasar"
            }

            val pakai_murda = if (cb_murda_suara.isChecked) {
                "1"
            } else {
                "0"
            }

            val pakai_spasi = if (cb_spasi_suara.isChecked) {
                "1"
            } else {
                "0"
            }

            // Stays disabled until one of the two listeners runs, so a second request cannot be
            // sent while one is pending.
            btn_terjemah_suara.isEnabled = false
            btn_terjemah_suara.text = "Menerjemahkan..."

            // The server base comes from a string resource and is concatenated directly with the
            // file name.
            val url_terjemah = getString(R.string.alamat_server) + "terjemah.php"

            // Mode saat request dikirim; balasan yang datang setelah mode diganti tidak dipakai.
            val mode_kirim = mode_sekarang

            val kirimdata = object : StringRequest(
                Request.Method.POST,
                url_terjemah,
                Response.Listener<String> { respon ->
                    Log.d("eekrespon", "outputnya ${respon}")

                    // The button is restored before the mode check, so a reply that is then
                    // ignored still re-enables it.
                    btn_terjemah_suara.isEnabled = true
                    btn_terjemah_suara.text = "Terjemahkan"
                    if (mode_kirim != mode_sekarang) return@Listener

                    try {
                        val hasil_json = JSONObject(respon)

                        // Expects pesan "berhasil" with data.hasil. Any other pesan shows the
                        // failure toast, and a missing key or a non-JSON body lands in the catch.
                        if (hasil_json.getString("pesan") == "berhasil") {
                            val data = hasil_json.getJSONObject("data")
                            val hasil_terjemah = data.getString("hasil")

                            tv_hasil_suara.text = hasil_terjemah

                            // After the mode guard this equals mode_kirim. The input goes to the
                            // Latin half in Latin mode and to the script half otherwise. Example:
                            // "hana" translated to R in Latin mode gives latin="hana", aksara=R;
                            // in the other mode the typed script is the aksara half and R is the
                            // Latin half.
                            if (mode_sekarang == "latin_jawa") {
                                latin_favorit_sekarang = isi_teks
                                aksara_favorit_sekarang = hasil_terjemah
                            } else {
                                latin_favorit_sekarang = hasil_terjemah
                                aksara_favorit_sekarang = isi_teks
                            }

                            // Looks up whether this new pair is already a favorite; that lookup
                            // first resets the heart to empty.
                            cekStatusFavorit()
                        } else {
                            Toast.makeText(this, "Terjemahan gagal", Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: Exception) {
                        Log.d("eekerror", "outputnya ${e}")
                        Toast.makeText(
                            this,
                            "Response server tidak dapat dibaca",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                Response.ErrorListener { eekror ->
                    Log.d("eekror", "outputnya ${eekror}")

                    btn_terjemah_suara.isEnabled = true
                    btn_terjemah_suara.text = "Terjemahkan"

                    Toast.makeText(
                        this,
                        "Tidak dapat terhubung ke server",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            ) {
                // Volley calls this when it builds the form-encoded body. Every value comes from
                // locals captured at click time.
                override fun getParams(): MutableMap<String, String> {
                    val dataKirim = HashMap<String, String>()

                    dataKirim["sandi"] = "YOUR_APP_SANDI"
                    dataKirim["input_text"] = isi_teks
                    dataKirim["mode"] = mode_kirim
                    dataKirim["aksara_vokal"] = pilihan_vokal
                    dataKirim["pakai_murda"] = pakai_murda
                    dataKirim["pakai_spasi"] = pakai_spasi

                    return dataKirim
                }
            }

            // Volley runs the request off the main thread and delivers the listeners back on it,
            // so they can touch views.
            mintadata.add(kirimdata)
        }
    }

    /**
     * Forces both the closed spinner and its drop-down rows to dark text on white, regardless of
     * theme. The cast to TextView holds because simple_spinner_item is a single TextView.
     */
    fun buatAdapterSpinner(data_spinner: Array<String>): ArrayAdapter<String> {
        return object : ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item,
            data_spinner
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val tv = super.getView(position, convertView, parent) as TextView

                tv.setTextColor(Color.parseColor("#222222"))
                tv.setBackgroundColor(Color.WHITE)
                tv.textSize = 16f
                tv.setTypeface(null, Typeface.BOLD)
                // These padding values are pixels, not dp, so their visual size changes with
                // screen density.
                tv.setPadding(18, 0, 18, 0)

                return tv
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                // No drop-down resource is set, so rows use the same item layout; only the closed
                // view is bold.
                val tv = super.getDropDownView(position, convertView, parent) as TextView

                tv.setTextColor(Color.parseColor("#222222"))
                tv.setBackgroundColor(Color.WHITE)
                tv.textSize = 16f
                tv.setPadding(22, 18, 22, 18)

                return tv
            }
        }
    }

    /**
     * Rebuilds the grid from scratch: removeAllViews makes a repeat call replace the buttons
     * instead of adding duplicates.
     */
    fun buatKeyboard(grid_target: GridLayout, data_aksara: Array<String>) {
        grid_target.removeAllViews()

        for (isi_data in data_aksara) {
            // Each entry must contain "|", because pecah[1] is read unconditionally. Only the
            // first two pieces are used.
            val pecah = isi_data.split("|")

            val label_aksara = pecah[0]
            val isi_aksara = pecah[1]

            val btn_aksara = Button(this)

            // Example: "ka|ꦏ" shows the script on the first line and "ka" below it.
            btn_aksara.text = "${isi_aksara}\n${label_aksara}"
            btn_aksara.textSize = 16f
            btn_aksara.isAllCaps = false
            btn_aksara.gravity = Gravity.CENTER
            btn_aksara.setTextColor(Color.parseColor("#51211F"))
            btn_aksara.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F7EDE7"))

            val param = GridLayout.LayoutParams()
            // Width 0 with a column weight of 1 lets GridLayout stretch the columns so the buttons
            // in a row share its width equally. UNDEFINED places each button in the next free
            // cell.
            param.width = 0
            param.height = dpKePx(68)
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            param.setMargins(dpKePx(3), dpKePx(3), dpKePx(3), dpKePx(3))

            btn_aksara.layoutParams = param

            // The lambda captures this entry's own text, so each button inserts its own character
            // or characters.
            btn_aksara.setOnClickListener {
                sisipkanKeInput(isi_aksara)
            }

            grid_target.addView(btn_aksara)
        }
    }

    /**
     * Rebuilds the whole string around the cursor and then places the cursor after the inserted
     * text. Example: "abc" with the cursor at 1, plus "e", gives "aebc" with the cursor at 2. Only
     * selectionStart is used, so a selected range is not replaced.
     */
    fun sisipkanKeInput(teks_tambahan: String) {
        var posisi = edt_teks_suara.selectionStart

        // A negative start means there is no cursor position; the text is then appended at the
        // end.
        if (posisi < 0) {
            posisi = edt_teks_suara.text.length
        }

        val isi_lama = edt_teks_suara.text.toString()

        val sebelum = isi_lama.substring(0, posisi)
        val sesudah = isi_lama.substring(posisi)

        val isi_baru = sebelum + teks_tambahan + sesudah

        edt_teks_suara.setText(isi_baru)
        // Lengths are UTF-16 units, the same units EditText uses for positions, so a two-unit
        // insert moves the cursor two places.
        edt_teks_suara.setSelection(posisi + teks_tambahan.length)
        edt_teks_suara.requestFocus()
    }

    /**
     * Backspace for the on-screen keyboard: removes the last code point before the cursor and
     * leaves the text after it as it was. Example: "abc" with the cursor at 2 becomes "ac" with
     * the cursor at 1.
     */
    fun hapusSebelumKursor() {
        val posisi = edt_teks_suara.selectionStart

        // There is nothing to delete at the start, and a negative start means there is no cursor.
        if (posisi <= 0) return

        val isi_lama = edt_teks_suara.text.toString()
        val sebelum = isi_lama.substring(0, posisi)
        val sesudah = isi_lama.substring(posisi)

        // Delete by code point so surrogate pairs are not split
        val karakter = sebelum.codePoints().toArray()

        // Cannot be empty when posisi is above zero, but it protects the size - 1 below.
        if (karakter.isEmpty()) return

        // Drops exactly one code point. A pasangan key inserts two code points, so removing it
        // takes two presses.
        val sebelum_baru = String(karakter, 0, karakter.size - 1)
        val isi_baru = sebelum_baru + sesudah

        edt_teks_suara.setText(isi_baru)
        // The new prefix length, in UTF-16 units, is where the removed code point began.
        edt_teks_suara.setSelection(sebelum_baru.length)
        edt_teks_suara.requestFocus()
    }

    /**
     * Starts one recognition session that asks for Indonesian free-form speech and final results
     * only; the listener from onCreate receives the outcome. The caller must already hold the
     * microphone permission.
     */
    fun mulaiMendengar() {
        if (!speech_tersedia) {
            Toast.makeText(this, "Pengenalan suara tidak tersedia", Toast.LENGTH_SHORT).show()
            return
        }

        val perintah_suara = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)

        perintah_suara.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )

        perintah_suara.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            "id-ID"
        )

        perintah_suara.putExtra(
            RecognizerIntent.EXTRA_PARTIAL_RESULTS,
            false
        )

        try {
            // Disabled before starting so a second press cannot start another session. onResults,
            // onError or the catch below turn it back on.
            btn_mulai_suara.isEnabled = false
            speech_recognizer?.startListening(perintah_suara)
        } catch (e: Exception) {
            Log.d("eeksuara", "outputnya ${e}")

            // The session never started, so the button and status are restored here.
            btn_mulai_suara.isEnabled = true
            btn_mulai_suara.text = "Mulai Bicara"
            tv_status_suara.text = "Mikrofon belum dapat dimulai."
        }
    }

    /**
     * Copies the shown result to the clipboard as plain text. It refuses the empty string and the
     * placeholder, which is compared literally with the text set elsewhere.
     */
    fun copyHasil() {
        val isi_hasil = tv_hasil_suara.text.toString()

        if (isi_hasil == "" || isi_hasil == "Hasil terjemahan akan tampil di sini.") {
            Toast.makeText(this, "Belum ada hasil yang dapat disalin", Toast.LENGTH_SHORT).show()
            return
        }

        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("hasil_terjemah_carakan", isi_hasil)

        clipboard.setPrimaryClip(clip)

        Toast.makeText(this, "Hasil berhasil disalin", Toast.LENGTH_SHORT).show()
    }

    /**
     * Clears the pair and the id and shows the empty heart. After this, toggleFavorit asks for a
     * new translation first.
     */
    fun resetFavorit() {
        id_favorit_sekarang = ""
        latin_favorit_sekarang = ""
        aksara_favorit_sekarang = ""

        // The check lets this run even before the button field has been assigned.
        if (this::btn_favorit_hasil_suara.isInitialized) {
            btn_favorit_hasil_suara.setImageResource(R.drawable.ic_favorite_border)
        }
    }

    /**
     * Reads the user id from the "user" preferences. It returns an empty string when the id is
     * absent or null, and callers treat that as having no user.
     */
    fun ambilIdPengguna(): String {
        val shared = getSharedPreferences("user", MODE_PRIVATE)

        return shared.getString("id_pengguna", "") ?: ""
    }

    /**
     * Resets the id and the heart first, so the icon shows not-favorited until a server reply
     * proves otherwise. It then fetches the user's whole favorites list and compares each pair
     * with the current one; the first match supplies id_favorit_sekarang and the filled heart. No
     * request is sent without a user or a complete pair.
     */
    fun cekStatusFavorit() {
        val id_pengguna = ambilIdPengguna()

        id_favorit_sekarang = ""
        btn_favorit_hasil_suara.setImageResource(R.drawable.ic_favorite_border)

        if (
            id_pengguna == "" ||
            latin_favorit_sekarang == "" ||
            aksara_favorit_sekarang == ""
        ) {
            return
        }

        val url_favorit = getString(R.string.alamat_server) + "favorit.php"

        val kirimdata = object : StringRequest(
            Request.Method.POST,
            url_favorit,
            Response.Listener<String> { respon ->
                Log.d("eekfavorit", "outputnya ${respon}")

                try {
                    val hasil_json = JSONObject(respon)

                    if (hasil_json.getString("pesan") == "berhasil") {
                        val data_favorit = hasil_json.getJSONArray("data")

                        // A linear scan that stops at the first match, so duplicate pairs on the
                        // server resolve to the earliest listed id.
                        for (i in 0 until data_favorit.length()) {
                            val isi_favorit = data_favorit.getJSONObject(i)

                            val latin = isi_favorit.getString("latin_favorit").trim()
                            val aksara = isi_favorit.getString("aksara_favorit").trim()

                            // Both sides are trimmed, so pairs that differ only in leading or
                            // trailing whitespace still match.
                            if (
                                latin == latin_favorit_sekarang.trim() &&
                                aksara == aksara_favorit_sekarang.trim()
                            ) {
                                id_favorit_sekarang = isi_favorit.getString("id_favorit")
                                btn_favorit_hasil_suara.setImageResource(R.drawable.ic_favorite_fill)
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Failures here are only logged, and the heart stays empty.
                    Log.d("eekfavoriterror", "outputnya ${e}")
                }
            },
            Response.ErrorListener { eekror ->
                Log.d("eekfavoriterror", "outputnya ${eekror}")
            }
        ) {
            override fun getParams(): MutableMap<String, String> {
                val dataKirim = HashMap<String, String>()

                dataKirim["sandi"] = "YOUR_APP_SANDI"
                dataKirim["id_pengguna"] = id_pengguna

                return dataKirim
            }
        }

        mintadata.add(kirimdata)
    }

    /**
     * Needs a translated pair and a user id. It then adds when no id is known and removes
     * otherwise. The heart changes only after the server confirms, in tambahFavorit or
     * hapusFavorit.
     */
    fun toggleFavorit() {
        if (
            latin_favorit_sekarang == "" ||
            aksara_favorit_sekarang == ""
        ) {
            Toast.makeText(this, "Terjemahkan teks terlebih dahulu", Toast.LENGTH_SHORT).show()
            return
        }

        val id_pengguna = ambilIdPengguna()

        if (id_pengguna == "") {
            Toast.makeText(this, "Data pengguna tidak ditemukan", Toast.LENGTH_SHORT).show()
            return
        }

        if (id_favorit_sekarang == "") {
            tambahFavorit()
        } else {
            hapusFavorit()
        }
    }

    /**
     * Posts the current pair. On success the returned data.id_favorit becomes the current id, so
     * the next press removes it. The pair fields are read when Volley builds the body, not at call
     * time.
     */
    fun tambahFavorit() {
        val id_pengguna = ambilIdPengguna()

        val url_tambah = getString(R.string.alamat_server) + "favorit_tambah.php"

        val kirimdata = object : StringRequest(
            Request.Method.POST,
            url_tambah,
            Response.Listener<String> { respon ->
                Log.d("eekfavorittambah", "outputnya ${respon}")

                try {
                    val hasil_json = JSONObject(respon)

                    if (hasil_json.getString("pesan") == "berhasil") {
                        val data = hasil_json.getJSONObject("data")

                        id_favorit_sekarang = data.getString("id_favorit")
                        btn_favorit_hasil_suara.setImageResource(R.drawable.ic_favorite_fill)

                        Toast.makeText(
                            this,
                            "Disimpan ke favorit",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this,
                            "Gagal menyimpan favorit",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } catch (e: Exception) {
                    Log.d("eekfavoriterror", "outputnya ${e}")

                    Toast.makeText(
                        this,
                        "Response favorit tidak dapat dibaca",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            Response.ErrorListener { eekror ->
                Log.d("eekfavoriterror", "outputnya ${eekror}")

                Toast.makeText(
                    this,
                    "Tidak dapat terhubung ke server",
                    Toast.LENGTH_SHORT
                ).show()
            }
        ) {
            override fun getParams(): MutableMap<String, String> {
                val dataKirim = HashMap<String, String>()

                dataKirim["sandi"] = "YOUR_APP_SANDI"
                dataKirim["id_pengguna"] = id_pengguna
                dataKirim["latin"] = latin_favorit_sekarang
                dataKirim["aksara"] = aksara_favorit_sekarang

                return dataKirim
            }
        }

        mintadata.add(kirimdata)
    }

    /**
     * Copies the id at call time, so the request names that favorite even if the current id
     * changes before sending. On success it clears the id and shows the empty heart; a parse
     * failure is only logged.
     */
    fun hapusFavorit() {
        val id_pengguna = ambilIdPengguna()
        val id_favorit = id_favorit_sekarang

        if (id_favorit == "") return

        val url_hapus = getString(R.string.alamat_server) + "favorit_hapus.php"

        val kirimdata = object : StringRequest(
            Request.Method.POST,
            url_hapus,
            Response.Listener<String> { respon ->
                Log.d("eekfavorithapus", "outputnya ${respon}")

                try {
                    val hasil_json = JSONObject(respon)

                    if (hasil_json.getString("pesan") == "berhasil") {
                        id_favorit_sekarang = ""
                        btn_favorit_hasil_suara.setImageResource(R.drawable.ic_favorite_border)

                        Toast.makeText(
                            this,
                            "Dihapus dari favorit",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this,
                            "Gagal menghapus favorit",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } catch (e: Exception) {
                    Log.d("eekfavoriterror", "outputnya ${e}")
                }
            },
            Response.ErrorListener { eekror ->
                Log.d("eekfavoriterror", "outputnya ${eekror}")

                Toast.makeText(
                    this,
                    "Tidak dapat terhubung ke server",
                    Toast.LENGTH_SHORT
                ).show()
            }
        ) {
            override fun getParams(): MutableMap<String, String> {
                val dataKirim = HashMap<String, String>()

                dataKirim["sandi"] = "YOUR_APP_SANDI"
                dataKirim["id_pengguna"] = id_pengguna
                dataKirim["id_favorit"] = id_favorit

                return dataKirim
            }
        }

        mintadata.add(kirimdata)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only code 100, the one the microphone button uses, is handled; a grant starts listening
        // at once.
        if (requestCode == 100) {
            // An empty result array, as when the request is interrupted, is treated like a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mulaiMendengar()
            } else {
                Toast.makeText(
                    this,
                    "Izin mikrofon diperlukan untuk fitur suara",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Releases the recognizer and stops the request queue, so queued requests are no longer
     * dispatched.
     */
    override fun onDestroy() {
        super.onDestroy()

        speech_recognizer?.destroy()
        speech_recognizer = null
        mintadata.stop()
    }

    /**
     * Truncates rather than rounds. Example: 68 dp at density 2.75 is 187 px, and 3 dp at density
     * 1.5 is 4 px, since 4.5 is cut down.
     */
    fun dpKePx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }
}
