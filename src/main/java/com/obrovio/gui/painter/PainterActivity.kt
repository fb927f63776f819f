package com.obrovio.gui.painter

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obrovio.signaturelib.R
import com.symedor.signplysdk.view.SignatureView

import java.io.FileOutputStream
import java.io.IOException

/**
 * Signature pad screen. Writes the drawn bitmap to the "ImagePath" extra and finishes with
 * RESULT_OK; back and up finish with RESULT_CANCELED.
 */
class PainterActivity : AppCompatActivity() {

    private lateinit var signatureView: SignatureView

    private var imagePath: String? = null
    private var compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_painter)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        imagePath = intent.getStringExtra("ImagePath")
        intent.getStringExtra("signatureTitle")?.let { title = it }
        // Index into Bitmap.CompressFormat.values(); 1 is PNG, unknown indexes fall back to PNG.
        val formatIndex = intent.getIntExtra("compressFormat", 1)
        compressFormat = Bitmap.CompressFormat.values().getOrElse(formatIndex) { Bitmap.CompressFormat.PNG }

        signatureView = findViewById(R.id.painter_signature_view)
        signatureView.setPenWidth(intent.getFloatExtra("strokeWidth", 5f))

        findViewById<FloatingActionButton>(R.id.painter_save_button).setOnClickListener { save() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            cancel()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        cancel()
    }

    private fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun save() {
        val bitmap = signatureView.bitmap
        // Nothing drawn yet: stay on the pad.
        if (!signatureView.drawn || bitmap == null) {
            Toast.makeText(this, R.string.painter_empty, Toast.LENGTH_SHORT).show()
            return
        }

        try {
            FileOutputStream(imagePath!!).use { out ->
                bitmap.compress(compressFormat, 100, out)
            }
        } catch (ex: IOException) {
            Toast.makeText(this, R.string.sign_error, Toast.LENGTH_SHORT).show()
            return
        }

        setResult(Activity.RESULT_OK)
        finish()
    }
}
