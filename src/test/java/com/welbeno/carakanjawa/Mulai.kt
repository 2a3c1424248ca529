/*
 * Starts the test server and asks the package manager which activity in this package answers the
 * launcher intent. It then runs that activity through its lifecycle, prints the texts it shows and
 * stops the server.
 */
package com.welbeno.carakanjawa

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.ServerApi

/**
 * The start example (README): starts the replacement server, then the manifest's launcher activity
 * under Robolectric, and prints what its screen shows. Run it with `mvn -B test -Dtest=Mulai`.
 */
@RunWith(RobolectricTestRunner::class)
class Mulai {
    @Test
    fun mulai() {
        val aplikasi = RuntimeEnvironment.getApplication()
        val server = ServerApi(aplikasi.getString(R.string.alamat_server))
        val peluncur = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(aplikasi.packageName)
        // Takes the first match; without a launcher activity the list is empty and this throws.
        val info = aplikasi.packageManager.queryIntentActivities(peluncur, 0)[0].activityInfo
        val layar = Robolectric.buildActivity(Class.forName(info.name).asSubclass(android.app.Activity::class.java))
            .setup().get()
        println("== " + aplikasi.getString(R.string.app_name) + ": " + info.name.substringAfterLast('.'))
        cetak(layar.window.decorView)
        server.berhenti()
    }

    fun cetak(view: View) {
        if (view.visibility != View.VISIBLE) return
        // An invisible view skips its whole subtree. EditText is checked before TextView because
        // it is one; an empty field prints its hint in brackets, empty TextViews print nothing and
        // other leaf views are ignored.
        when {
            view is EditText -> println("[ ${view.text.ifEmpty { view.hint }} ]")
            view is TextView && view.text.isNotEmpty() -> println(view.text)
            view is ViewGroup -> for (i in 0 until view.childCount) cetak(view.getChildAt(i))
        }
    }
}
