/*
 * Checks how the signing plugin turns a JSON "Sign" request into parameters for the SDK launcher,
 * and how it answers the launcher's outcome. Each test sends the action, waits for the
 * activity-for-result the plugin starts and inspects the parcelled params. It then feeds a result
 * back to the main activity through Robolectric and reads the reply. The reply is taken before the
 * result is delivered and awaited afterwards, so the plugin must keep the callback open across the
 * activity round trip. Malformed requests must get an error code without any activity being
 * started.
 */
package com.obrovio.track.plugin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.obrovio.core.globals.Path
import com.obrovio.track.MainActivity
import com.obrovio.track.TestDocs
import com.symedor.signplysdk.activity.SignplySDKLauncher
import com.symedor.signplysdk.model.SignplySDKParams
import com.symedor.signplysdk.model.SignplySDKWidgetCustomText
import com.symedor.signplysdk.model.SignplySDKWidgetType
import org.apache.cordova.PluginResult.Status
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PGSignPDFPluginTest {

    private val main: MainActivity = TestDocs.startApp()
    private val plugin = TestDocs.plugin<PGSignPDFPlugin>(main, "PGSignPDFPlugin")
    private val pdf = TestDocs.pdf("contrato.pdf")

    /** Sends "Sign" and returns the reply and the intent that opened the SDK launcher. */
    private fun sign(request: String): Pair<TestDocs.Reply, Intent> {
        // exec returns at once. waitFor polls until the plugin has started the launcher, and its
        // intent is handed back together with the still pending reply.
        val reply = TestDocs.exec(main, plugin, "Sign", request)
        return reply to TestDocs.waitFor { shadowOf(main).nextStartedActivityForResult }.intent
    }

    /**
     * The !! fails the test when the launcher intent lacks the params extra.
     */
    private fun params(intent: Intent): SignplySDKParams = intent.getParcelableExtra("signplySDKParams", SignplySDKParams::class.java)!!

    /**
     * Writes a small PDF header text into the cache folder, as the file the launcher's result URI
     * points to.
     */
    private fun signedFile(name: String) = File(main.cacheDir, name).apply { writeText("%PDF-1.4 firmado") }

    /**
     * optString with a null default yields null when the error has no message, so the pair's
     * second value is null in that case.
     */
    private fun error(reply: TestDocs.Reply): Pair<Int, String?> =
        reply.json(Status.ERROR).let { it.getInt("code") to it.optString("message", null) }

    @Test
    fun signOpensTheLauncherAndAnswersWithTheSignedFileMovedToTemp() {
        val (reply, intent) = sign("""{"path":"${pdf.path}","widgetType":1,"widgetFieldFieldname":"F1","author":"Ana"}""")
        assertEquals(SignplySDKLauncher::class.java.name, intent.component!!.className)
        val params = params(intent)
        assertEquals(Uri.fromFile(pdf), params.uri)
        assertEquals(SignplySDKWidgetType.field, params.widget.widgetType)
        assertEquals("F1", params.widget.widgetFieldFieldname)
        assertEquals("Ana", params.header.author)
        // The name to save the signed document under is generated as digits followed by .pdf.
        assertTrue(params.saveDocumentSignedName.matches(Regex("\\d+\\.pdf")))

        val signed = signedFile("1700000000000.pdf")
        // RESULT_OK with a file URI makes the plugin move that file, under the same name, into the
        // temporary folder and answer with the new path.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(signed)))

        val moved = File(Path.getTemporaryDir(), signed.name)
        assertEquals(moved.path, reply.json(Status.OK).getString("path"))
        assertTrue(moved.exists())
        assertFalse(signed.exists())
    }

    @Test
    fun wrappedRequestMapsAutoPositionAlternateNamesAndTexts() {
        val texts = """"customTexts":[{"text":"A","fontSize":9},{"text":"B","fontSize":12}]"""
        // In the nested "params" form, autoPosicionWidget with type 3 gives a fixed widget. A
        // height of 0 comes out as 100, and signedText replaces the customTexts list with one text
        // at size 6.
        val (_, fixed) = sign("""{"path":"${pdf.path}","params":{"autoPosicionWidget":true,"widgetType":3,
            "widgetPage":2,"widgetX":50,"widgetY":60,"widgetAncho":300,"widgetAlto":0,"signedText":"Firmado",$texts}}""")
        params(fixed).widget.apply {
            assertEquals(SignplySDKWidgetType.fixed, widgetType)
            assertEquals(listOf(2, 50, 60), listOf(widgetFixedPage, widgetFixedX, widgetFixedY))
            assertEquals(listOf(300, 100), listOf(widgetWidth, widgetHeight))
            assertEquals(listOf(SignplySDKWidgetCustomText("Firmado", 6)), widgetCustomText)
        }

        // Without the wrapper and auto position, type 3 gives a floating widget, and the custom
        // texts pass through with their own sizes.
        val (_, float) = sign("""{"path":"${pdf.path}","widgetType":3,"widgetFloatText":"Firma:",$texts}""")
        params(float).widget.apply {
            assertEquals(SignplySDKWidgetType.float, widgetType)
            assertEquals("Firma:", widgetFloatText)
            assertEquals(listOf(SignplySDKWidgetCustomText("A", 9), SignplySDKWidgetCustomText("B", 12)), widgetCustomText)
        }
    }

    @Test
    fun launcherOutcomesAreAnswered() {
        sign("""{"path":"${pdf.path}"}""").let { (reply, intent) ->
            shadowOf(main).receiveResult(intent, 1, Intent().putExtra("error", "Error al activar la licencia: -301"))
            // Result code 1 with an "error" extra is answered as code 0 carrying that text.
            assertEquals(0 to "Error al activar la licencia: -301", error(reply))
        }

        sign("""{"path":"${pdf.path}"}""").let { (reply, intent) ->
            shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null)
            // A cancel closes the call with NO_RESULT instead of an error.
            assertEquals(Status.NO_RESULT.ordinal, reply.await().status)
        }

        sign("""{"path":"${pdf.path}"}""").let { (reply, intent) ->
            shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Intent())
            // RESULT_OK with no data URI is answered with code 103.
            assertEquals(103 to "No se pudo firmar el documento", error(reply))
        }

        // A signed file whose name is already in the temporary folder cannot be moved there.
        File(Path.getTemporaryDir()).mkdirs()
        File(Path.getTemporaryDir(), "dup.pdf").writeText("old")
        val signed = signedFile("dup.pdf")
        sign("""{"path":"${pdf.path}"}""").let { (reply, intent) ->
            shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(signed)))
            assertEquals(103, error(reply).first)
            // Even when the move fails, the signed file no longer remains in the cache folder.
            assertFalse(signed.exists())
        }
    }

    @Test
    fun badRequestsAreRejectedWithTheirCodes() {
        fun reject(vararg args: String) = error(TestDocs.exec(main, plugin, "Sign", *args))
        // A call with no arguments at all gives code 0.
        assertEquals(0 to "Parámetros insuficientes", reject())
        assertEquals(101 to "Fichero no encontrado", reject("""{"path":"${pdf.path}.missing"}"""))
        // A non-numeric widget type is answered with code 100, even though this request has no
        // path.
        assertEquals(100, reject("""{"widgetType":"x"}""").first)
        // The path must sit at the top level; inside "params" it is not found, and the message is
        // org.json's text for a missing key.
        assertEquals(0 to "No value for path", reject("""{"params":{"widgetType":1}}"""))
        // A widget type number with no mapping is answered with code 0.
        assertEquals(0, reject("""{"path":"${pdf.path}","widgetType":7}""").first)
        // None of the rejected requests may have started the launcher.
        assertEquals(null, shadowOf(main).nextStartedActivityForResult)
    }
}
