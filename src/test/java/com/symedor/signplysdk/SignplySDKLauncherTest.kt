package com.symedor.signplysdk

import android.content.Intent
import android.net.Uri
import android.widget.ImageButton
import android.widget.ProgressBar
import com.obrovio.track.TestDocs
import com.symedor.signplysdk.activity.SignplySDKLauncher
import com.symedor.signplysdk.model.SignplySDKCertificate
import com.symedor.signplysdk.model.SignplySDKCryptoModel
import com.symedor.signplysdk.model.SignplySDKExtra
import com.symedor.signplysdk.model.SignplySDKHeader
import com.symedor.signplysdk.model.SignplySDKParams
import com.symedor.signplysdk.model.SignplySDKTSP
import com.symedor.signplysdk.model.SignplySDKWidget
import com.symedor.signplysdk.model.SignplySDKWidgetType
import com.symedor.signplysdk.view.SignatureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SignplySDKLauncherTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun launch(widget: SignplySDKWidget, extra: SignplySDKExtra = SignplySDKExtra(), pages: Int = 2): SignplySDKLauncher {
        val pdf = TestDocs.pdf("contrato.pdf", pages, "Firme aqui", 100f, 200f)
        val params = SignplySDKParams("bGljZW5jaWE=", Uri.fromFile(pdf), null, "firmado.pdf", false, widget,
            SignplySDKTSP(), SignplySDKHeader(), extra, SignplySDKCertificate(), SignplySDKCryptoModel())
        val intent = Intent(app, SignplySDKLauncher::class.java).putExtra("signplySDKParams", params)
        return Robolectric.buildActivity(SignplySDKLauncher::class.java, intent).setup().get()
    }

    private fun drawAndConfirm(launcher: SignplySDKLauncher) {
        launcher.findViewById<android.view.View>(R.id.require_signature_button).performClick()
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        val pad = launcher.findViewById<SignatureView>(R.id.require_signature_view)
        TestDocs.draw(pad)
        assertTrue(launcher.findViewById<ProgressBar>(R.id.require_signature_progress_bar).progress >= 25)
        val ok = launcher.findViewById<ImageButton>(R.id.require_signature_button_ok)
        assertTrue(ok.isClickable)
        ok.performClick()
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    @Test
    fun fieldSignatureEndsAtTheEngineLicenceRefusal() {
        val launcher = launch(SignplySDKWidget(widgetType = SignplySDKWidgetType.field, widgetFieldFieldname = "Firma1"))
        assertEquals("contrato.pdf", launcher.supportActionBar!!.title)
        assertEquals("Página 1 de 2", launcher.supportActionBar!!.subtitle)

        drawAndConfirm(launcher)

        assertTrue(launcher.isFinishing)
        assertEquals(1, shadowOf(launcher).resultCode)
        assertEquals("Error al activar la licencia: -301", shadowOf(launcher).resultIntent.getStringExtra("error"))
        assertFalse(File(launcher.getExternalFilesDir(null), "firmado.pdf").exists())
    }
}
