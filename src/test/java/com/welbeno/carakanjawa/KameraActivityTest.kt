/*
 * Exercises both photo sources of the scan screen. A gallery pick with a note is uploaded and then
 * appears in the reloaded history. The stored image is JPEG even though the picked file was PNG. A
 * camera result is read from the file that the FileProvider URI points at, and sending with the
 * server stopped reports the connection failure.
 */
package com.welbeno.carakanjawa

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KameraActivityTest : UjiAplikasi() {
    /**
     * Writes a small 16 by 16 PNG that BitmapFactory can decode.
     */
    fun buatGambar(file: File) = file.outputStream().use {
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    @Test
    fun fotoDariGaleriDikirimDenganKeteranganDanMasukRiwayat() {
        sesi(daftarkan("budi", "rahasia", "Budi"))
        val beranda = buka(BerandaActivity::class.java)
        klik(beranda, R.id.cv_kamera)
        val kamera = lanjut(beranda) as KameraActivity
        // An empty history confirms that the first load has reached the server before anything is
        // sent.
        tunggu { teks(kamera, R.id.tv_keterangan_riwayat) == "Belum ada riwayat pindai." }
        klik(kamera, R.id.btn_kirim_pindai)
        tungguToast("Ambil atau pilih foto terlebih dahulu")

        klik(kamera, R.id.btn_pilih_galeri)
        val galeri = shadowOf(kamera).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, galeri.action)
        val foto = File(kamera.cacheDir, "galeri.png")
        buatGambar(foto)
        // A file URI works here because the screen opens whatever URI the picker returns through
        // the content resolver.
        shadowOf(kamera).receiveResult(galeri, Activity.RESULT_OK, Intent().setData(Uri.fromFile(foto)))
        assertEquals(View.GONE, kamera.findViewById<View>(R.id.tv_placeholder_gambar).visibility)

        isi(kamera, R.id.edt_keterangan_pindai, "Papan nama")
        klik(kamera, R.id.btn_kirim_pindai)
        tunggu { kamera.findViewById<LinearLayout>(R.id.ll_riwayat_pindai).childCount == 1 }
        assertEquals("Foto berhasil dikirim", teks(kamera, R.id.tv_status_upload))
        assertEquals("Papan nama", server.pindai.single().keterangan)
        val jpeg = server.pindai.single().gambar
        // The first two bytes are the JPEG start marker, which shows that the PNG was re-encoded.
        assertTrue(jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
    }

    @Test
    fun fotoKameraDitulisLewatFileProviderDanTanpaServerDiberitahu() {
        sesi(daftarkan("budi", "rahasia", "Budi"))
        val kamera = buka(KameraActivity::class.java)
        klik(kamera, R.id.btn_ambil_foto)
        val ambil = shadowOf(kamera).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ambil.action)
        val tujuan = ambil.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.welbeno.carakanjawa.fileprovider", tujuan.authority)
        buatGambar(File(kamera.cacheDir, "foto_pindai.jpg"))
        // The camera returns no intent, so the screen reads the file it named in EXTRA_OUTPUT
        // instead.
        shadowOf(kamera).receiveResult(ambil, Activity.RESULT_OK, null)
        assertEquals(View.GONE, kamera.findViewById<View>(R.id.tv_placeholder_gambar).visibility)

        server.berhenti()
        klik(kamera, R.id.btn_kirim_pindai)
        tunggu { teks(kamera, R.id.tv_status_upload) == "Tidak dapat terhubung ke server" }
    }
}
