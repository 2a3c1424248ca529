/*
 * Base class for the screen tests. Before each test it starts a fresh ServerApi at the address the
 * app is built with, and it stops that server afterwards, so no test sees another test's accounts.
 * The helpers register accounts and write a session straight to the server and the preferences,
 * and they open screens under Robolectric. They also pump the main looper, because Volley delivers
 * its replies there and nothing reaches the views until the looper runs.
 */
package com.welbeno.carakanjawa

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.volley.NetworkDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ServerApi

/** What every screen test shares: the replacement server running where the app's setting points. */
abstract class UjiAplikasi {
    lateinit var server: ServerApi

    @Before
    fun mulaiServer() {
        server = ServerApi(RuntimeEnvironment.getApplication().getString(R.string.alamat_server))
    }

    @After
    fun hentikanServer() = server.berhenti()

    fun daftarkan(username: String, password: String, nama: String): String =
        server.jawab("daftar", mapOf("nama" to nama, "username" to username, "password" to password))
            .getJSONObject("data").getString("id_pengguna")

    /**
     * commit writes synchronously, so a screen opened right after already finds the session.
     */
    fun sesi(id_pengguna: String) = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0)
        .edit().putString("id_pengguna", id_pengguna).putString("username", "budi").putString("nama", "Budi").commit()

    /**
     * setup runs the activity through create, start and resume.
     */
    fun <T : Activity> buka(kelas: Class<T>): T = Robolectric.buildActivity(kelas).setup().get()

    /** Opens the screen that [dari] has just started, as the system would. */
    fun lanjut(dari: Activity): Activity {
        tunggu { shadowOf(dari).peekNextStartedActivity() != null }
        // Unlike peek, nextStartedActivity removes the intent, so a later call sees only newer
        // starts.
        val intent: Intent = shadowOf(dari).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val kelas = Class.forName(intent.component!!.className) as Class<Activity>
        // Passing the intent along gives the new screen the extras it was started with.
        return Robolectric.buildActivity(kelas, intent).setup().get()
    }

    /** [dari] has opened the home screen, which shows the signed-in user. */
    fun berandaMenampilkan(dari: Activity, nama: String, username: String) {
        val beranda = lanjut(dari)
        assertTrue(beranda is BerandaActivity)
        assertEquals(nama, teks(beranda, R.id.tv_nama_pelogin))
        assertEquals(username, teks(beranda, R.id.tv_username_pelogin))
    }

    /** Lets Volley's answers reach the main thread until [syarat] holds (5 s at most). */
    fun tunggu(syarat: () -> Boolean) {
        // At most 100 rounds of 50 ms, about 5 s. The condition is checked right after idling, so
        // a condition that already holds returns without sleeping.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (syarat()) return
            Thread.sleep(50)
        }
        fail("waktu habis")
    }

    /** Volley's network threads alive now: one request queue's worth a screen, however often it asks. */
    fun jumlahThreadVolley() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive }

    fun tungguToast(teks: String) = tunggu { ShadowToast.getTextOfLatestToast() == teks }

    fun klik(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling after the click runs whatever the click listener posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Confirms the dialog that is showing. */
    fun setujui() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * setText changes the field directly, without key events.
     */
    fun isi(activity: Activity, id: Int, teks: String) = activity.findViewById<TextView>(id).setText(teks)

    fun teks(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}
