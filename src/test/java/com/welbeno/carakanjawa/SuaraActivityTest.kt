/*
 * Drives the voice screen. A speech result lands in the text field and is translated to script.
 * Switching the mode spinner to its second entry shows the script keyboard and disables the
 * microphone. The second test repeats a translation and checks that the count of Volley threads
 * doesn't grow.
 */
package com.welbeno.carakanjawa

import android.Manifest
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class SuaraActivityTest : UjiAplikasi() {
    @Test
    fun ucapanMasukLaluDiterjemahkanDanModeAksaraMematikanMikrofon() {
        val aplikasi = RuntimeEnvironment.getApplication()
        // Registers a service for the recognition interface so that the package manager reports
        // speech recognition as available.
        val pengenal = ComponentName("com.contoh.pengenal", "com.contoh.pengenal.Layanan")
        shadowOf(aplikasi.packageManager).addServiceIfNotPresent(pengenal)
        shadowOf(aplikasi.packageManager).addIntentFilterForService(pengenal, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        val suara = buka(SuaraActivity::class.java)

        // The first press, without the audio permission, only requests it; the press after
        // granting it starts the recognizer.
        klik(suara, R.id.btn_mulai_suara)
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(suara).lastRequestedPermission.requestedPermissions.single())
        shadowOf(aplikasi).grantPermissions(Manifest.permission.RECORD_AUDIO)
        klik(suara, R.id.btn_mulai_suara)
        val hasil = Bundle()
        hasil.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("Aksara jawa"))
        // Delivers the result through the recognizer the screen created last.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(hasil)
        assertEquals("Aksara jawa", teks(suara, R.id.edt_teks_suara))

        klik(suara, R.id.cb_spasi_suara)
        klik(suara, R.id.btn_terjemah_suara)
        tunggu { teks(suara, R.id.tv_hasil_suara) == "ꦲꦏ꧀ꦱꦫ ꦗꦮ" }

        suara.findViewById<Spinner>(R.id.sp_mode_suara).setSelection(1)
        tunggu { suara.findViewById<View>(R.id.card_keyboard_jawa_suara).visibility == View.VISIBLE }
        assertFalse(suara.findViewById<View>(R.id.btn_mulai_suara).isEnabled)
    }

    @Test
    fun terjemahUlangTidakMenambahThreadVolley() {
        val suara = buka(SuaraActivity::class.java)
        isi(suara, R.id.edt_teks_suara, "jawa")
        klik(suara, R.id.btn_terjemah_suara)
        tunggu { teks(suara, R.id.tv_hasil_suara) == "ꦗꦮ" }
        // Counted after one translation, so the threads of the screen's queue are already
        // included.
        val jumlah = jumlahThreadVolley()
        klik(suara, R.id.btn_terjemah_suara)
        tunggu { suara.findViewById<View>(R.id.btn_terjemah_suara).isEnabled }
        assertEquals(jumlah, jumlahThreadVolley())
    }
}
