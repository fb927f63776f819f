/*
 * Drives the launcher activity under Robolectric the way a calling app would. Each test builds
 * parameters and starts the activity with them under the "signplySDKParams" extra. It then taps,
 * drags and types on the activity's views, advancing the main looper clock so that delayed UI
 * steps run. Signing paths are followed until the engine refuses the licence, so the tests check
 * the screen state, the widget geometry handed to signing, and the result code and extras the
 * activity finishes with. Rejection, last-page gating, auto-open with location, document loading
 * and the pad timeout each get their own test.
 */
package com.symedor.signplysdk

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import app.pdf.PdfWidgetUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obrovio.track.TestDocs
import com.shockwave.pdfium.pdfviewer.PDFView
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
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** The SDK launcher, started by Intent as PGSignPDFPlugin starts it, driven by taps. */
@RunWith(RobolectricTestRunner::class)
class SignplySDKLauncherTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the error extra that every signing flow here finishes with, under result code 1:
     * confirming reaches the engine and stops at licence activation, so no signed file is written.
     */
    private val licenceRefused = "Error al activar la licencia: -301"

    /**
     * Builds launch parameters around a widget. By default the document is a two-page PDF with a
     * text placed at (100, 200) points, passed as a file Uri. A null pdf gives a null Uri, which
     * the loading test relies on. The output name firmado.pdf also becomes the title when no file
     * name is known.
     */
    private fun params(widget: SignplySDKWidget, extra: SignplySDKExtra = SignplySDKExtra(), pdf: File? =
        TestDocs.pdf("contrato.pdf", 2, "Firme aqui", 100f, 200f)) =
        SignplySDKParams("bGljZW5jaWE=", pdf?.let { Uri.fromFile(it) }, null, "firmado.pdf", false, widget,
            SignplySDKTSP(), SignplySDKHeader(), extra, SignplySDKCertificate(), SignplySDKCryptoModel())

    /**
     * When params is null the extra is left out, which the activity treats as a load error.
     * setup() runs the whole create, start and resume sequence, so the title and page subtitle can
     * be asserted right after this returns.
     */
    private fun launch(params: SignplySDKParams?): SignplySDKLauncher {
        val intent = Intent(app, SignplySDKLauncher::class.java)
        params?.let { intent.putExtra("signplySDKParams", it) }
        return Robolectric.buildActivity(SignplySDKLauncher::class.java, intent).setup().get()
    }

    /**
     * Posted and animated steps of the activity run only when the main looper clock is advanced,
     * so each wait below gives one of those steps the time it needs.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * The 600 ms wait lets the pad finish opening before strokes are drawn into the signature
     * view.
     */
    private fun openPadAndDraw(launcher: SignplySDKLauncher) {
        launcher.findViewById<View>(R.id.require_signature_button).performClick()
        idle(600)
        TestDocs.draw(launcher.findViewById<SignatureView>(R.id.require_signature_view))
    }

    /**
     * Checks that the drawing was enough before confirming: progress must reach at least 25 and
     * the OK button must have become clickable.
     */
    private fun drawAndConfirm(launcher: SignplySDKLauncher) {
        openPadAndDraw(launcher)
        assertTrue(launcher.findViewById<ProgressBar>(R.id.require_signature_progress_bar).progress >= 25)
        val ok = launcher.findViewById<ImageButton>(R.id.require_signature_button_ok)
        assertTrue(ok.isClickable)
        ok.performClick()
        idle(100)
    }

    /**
     * Sends one event at view-local (x, y) with down and event time 0. A drag is a DOWN followed
     * by a MOVE, and the dragged view moves by the difference between the two points.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        idle(10)
    }

    /**
     * Code 1 is returned both for load failures and for signing failures, so the error text is
     * what tells them apart.
     */
    private fun assertResult(launcher: SignplySDKLauncher, code: Int, error: String) {
        assertTrue(launcher.isFinishing)
        assertEquals(code, shadowOf(launcher).resultCode)
        assertEquals(error, shadowOf(launcher).resultIntent.getStringExtra("error"))
    }

    @Test
    fun manualWidgetIsPlacedMovedResizedAndSignedWithItsText() {
        // requestWidgetCustomText makes confirming the widget open a text dialog before signing.
        val launcher = launch(params(SignplySDKWidget(requestWidgetCustomText = true)))
        assertEquals("contrato.pdf", launcher.supportActionBar!!.title)
        assertEquals("Página 1 de 2", launcher.supportActionBar!!.subtitle)

        drawAndConfirm(launcher)
        val widget = launcher.findViewById<View>(R.id.created_signature_widget_layout)
        assertEquals(View.VISIBLE, widget.visibility)
        assertEquals(98f, widget.x) // centred on the 320 px wide PDF: (320 - 124) / 2

        val widgetView = launcher.findViewById<View>(R.id.created_signature_widget_view)
        // The drag from (100, 100) to (130, 150) moves the widget by the same 30 px and 50 px: x
        // goes from 98 to 128, so y started at 170.
        touch(widgetView, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(widgetView, MotionEvent.ACTION_MOVE, 130f, 150f)
        assertEquals(128f, widget.x)
        assertEquals(220f, widget.y)
        val resize = launcher.findViewById<View>(R.id.created_signature_button_resize)
        // The resize handle keeps a 2:1 shape: after the drag the view is 120 × 60 px.
        touch(resize, MotionEvent.ACTION_DOWN, 12f, 12f)
        touch(resize, MotionEvent.ACTION_MOVE, 32f, 12f) // 20 px right of the handle's centre
        assertEquals(120, widgetView.layoutParams.width)
        assertEquals(60, widgetView.layoutParams.height)

        // The bounds that signing uses, in PDF points on the first page (page 453 px tall for 842 pt).
        val pdfView = launcher.findViewById<PDFView>(R.id.pdfView)
        // With 842 pt over 453 px, 1 px ≈ 1.86 pt. Width is 120 × 1.86 ≈ 223 and height is 60 ×
        // 1.86 ≈ 112. The x and y fit the view sitting 12 px inside the layout: x ≈ (128 + 12) ×
        // 1.86 ≈ 260, and y counted up from the page bottom is 842 − (220 + 12 + 60) × 1.86 ≈ 299.
        val bounds = PdfWidgetUtils.computeWidgetBounds(widget, pdfView, launcher.bottomMargin)
        assertEquals(0, bounds.page)
        assertEquals(260f, bounds.x.toFloat(), 2f)
        assertEquals(299f, bounds.y.toFloat(), 2f)
        assertEquals(223f, bounds.width.toFloat(), 2f)
        assertEquals(112f, bounds.height.toFloat(), 2f)

        // Confirming opens the text dialog. The entered text becomes the widget's single custom
        // text, read back through paramsOf. Signing then stops at the licence, so firmado.pdf
        // never appears in external files.
        launcher.findViewById<View>(R.id.created_signature_button_ok).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.editText).setText("Juan Pérez")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)

        assertEquals("Juan Pérez", SignplySDKLauncher.paramsOf(launcher).widget.widgetCustomText!!.single().text)
        assertResult(launcher, 1, licenceRefused)
        assertFalse(File(launcher.getExternalFilesDir(null), "firmado.pdf").exists())
    }

    @Test
    fun manualWidgetOnATurnedPageKeepsItsSizeTurned() {
        // One plain page is saved three times with its /Rotate set to 0, 90 and 270, and each copy
        // is signed with the default widget to collect its bounds in points.
        val plain = TestDocs.pdf("plano.pdf", 1)
        val sizes = listOf(0, 90, 270).map { rotation ->
            val pdf = File(app.filesDir, "girado$rotation.pdf")
            PDDocument.load(plain).use { it.getPage(0).rotation = rotation; it.save(pdf) }
            val launcher = launch(params(SignplySDKWidget(), pdf = pdf))
            drawAndConfirm(launcher)
            val widget = launcher.findViewById<View>(R.id.created_signature_widget_layout)
            PdfWidgetUtils.computeWidgetBounds(widget, launcher.findViewById(R.id.pdfView), launcher.bottomMargin)
                .run { width to height }
        }
        // On a page turned a quarter, the widget's width on screen is its height on the page.
        val (width, height) = sizes[0]
        assertTrue(width > 0 && height > 0)
        // Both quarter-turned copies must give the unturned (width, height) with its sides
        // swapped.
        assertEquals(listOf(height to width, height to width), sizes.drop(1))
    }

    @Test
    fun widgetOffThePagesIsRefusedAndClosingItBringsTheControlsBack() {
        val pdf = TestDocs.pdf("corto.pdf", 2, size = PDRectangle(595f, 300f)) // pages 161 px tall
        // showReject also brings up the reject button, which must come back when the widget is
        // closed.
        val launcher = launch(params(SignplySDKWidget(), SignplySDKExtra(showReject = true), pdf))
        drawAndConfirm(launcher)
        val widget = launcher.findViewById<View>(R.id.created_signature_widget_layout)
        val widgetView = launcher.findViewById<View>(R.id.created_signature_widget_view)
        touch(widgetView, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(widgetView, MotionEvent.ACTION_MOVE, 100f, 400f) // below both pages, clamped to the view
        assertEquals(414f - 50f - 12f, widget.y)

        // The widget lies off both pages, so confirming only shows the position toast and the
        // activity stays open.
        launcher.findViewById<View>(R.id.created_signature_button_ok).performClick()
        idle(10)
        assertEquals(launcher.getString(R.string.widget_box_position_incorrect), ShadowToast.getTextOfLatestToast())
        assertFalse(launcher.isFinishing)

        // After the 300 ms close, the widget is hidden, both floating buttons are shown again and
        // the pad is reset, so its OK button is no longer clickable.
        launcher.findViewById<View>(R.id.created_signature_button_close).performClick()
        idle(300)
        assertEquals(View.INVISIBLE, widget.visibility)
        assertFalse(launcher.findViewById<FloatingActionButton>(R.id.require_signature_button).isOrWillBeHidden)
        assertFalse(launcher.findViewById<FloatingActionButton>(R.id.reject_document_button).isOrWillBeHidden)
        assertFalse(launcher.findViewById<ImageButton>(R.id.require_signature_button_ok).isClickable)
    }

    @Test
    fun fieldFixedAndFloatWidgetsSignThroughTheEngine() {
        // Field, fixed and float widgets each go through drawing and confirming to the engine,
        // which refuses the licence. Every launch is a separate activity.
        val field = launch(params(SignplySDKWidget(widgetType = SignplySDKWidgetType.field, widgetFieldFieldname = "Firma1")))
        drawAndConfirm(field)
        assertResult(field, 1, licenceRefused)

        val fixed = launch(params(SignplySDKWidget(widgetType = SignplySDKWidgetType.fixed, widgetFixedPage = 2)))
        drawAndConfirm(fixed)
        assertResult(fixed, 1, licenceRefused)

        val float = launch(params(SignplySDKWidget(widgetType = SignplySDKWidgetType.float, widgetFloatText = "aqui")))
        // The word's rectangle is in PDF points with y counting upward, so its bottom sits near
        // the 200 pt baseline. Its left lies past 100 because "aqui" follows another word on the
        // same line.
        val found = float.findWordRect("aqui")!!
        assertEquals(1, found.indexPage) // the text stands on the second page, at (100, 200) points
        assertEquals(200f, found.rectF.bottom, 3f)
        assertTrue(found.rectF.left > 100f && found.rectF.left < 170f)
        drawAndConfirm(float)
        assertResult(float, 1, licenceRefused)

        // A float text absent from the document is reported by name. The error comes only after
        // the signature is confirmed, still with code 1.
        val missing = launch(params(SignplySDKWidget(widgetType = SignplySDKWidgetType.float, widgetFloatText = "Nada")))
        drawAndConfirm(missing)
        assertResult(missing, 1, "No se encontró el texto \"Nada\" en el documento")
    }

    @Test
    fun rejectNeedsAReasonOfFourCharacters() {
        val launcher = launch(params(SignplySDKWidget(), SignplySDKExtra(showReject = true)))
        val reject = launcher.findViewById<View>(R.id.reject_document_button)
        assertEquals(View.VISIBLE, reject.visibility)

        // "  ab  " is six characters but only two without the spaces, so it is refused. The reject
        // button is then tapped again for the second reason, which is accepted and ends the
        // activity.
        for (reason in listOf("  ab  ", "No estoy de acuerdo")) {
            reject.performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            dialog.findViewById<EditText>(R.id.editText).setText(reason)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle(10)
        }
        // The latest toast is still the one from the refused reason, so the accepted reason shows
        // none. Rejection finishes with code -2 and puts the reason under reject_reason.
        assertEquals(launcher.getString(R.string.reject_restriction_message), ShadowToast.getTextOfLatestToast())
        assertTrue(launcher.isFinishing)
        assertEquals(-2, shadowOf(launcher).resultCode)
        assertEquals("No estoy de acuerdo", shadowOf(launcher).resultIntent.getStringExtra("reject_reason"))
    }

    @Test
    fun viewLastPageKeepsSigningOffUntilTheLastPageIsShown() {
        // viewLastPage keeps the sign button disabled until the last page has been shown.
        val launcher = launch(params(SignplySDKWidget(), SignplySDKExtra(viewLastPage = true)))
        val sign = launcher.findViewById<View>(R.id.require_signature_button)
        assertFalse(sign.isEnabled)

        val pdfView = launcher.findViewById<View>(R.id.pdfView)
        // Dragging up 400 px moves the two 453 px pages so that the second one reaches the view's
        // bottom edge. That page change updates the subtitle and enables signing.
        touch(pdfView, MotionEvent.ACTION_DOWN, 160f, 400f)
        touch(pdfView, MotionEvent.ACTION_MOVE, 160f, 0f) // scrolls the document up by 400 px
        assertEquals("Página 2 de 2", launcher.supportActionBar!!.subtitle)
        assertTrue(sign.isEnabled)
    }

    @Test
    fun autoOpenOpensThePadAndAsksForTheLocation() {
        // autoOpen opens the pad by itself within the 600 ms wait. The floating buttons hide, the
        // document stops taking touches, and fine location is requested because it was not
        // granted.
        val launcher = launch(params(SignplySDKWidget(), SignplySDKExtra(autoOpen = true, showReject = true)))
        idle(600)
        assertTrue(launcher.findViewById<FloatingActionButton>(R.id.require_signature_button).isOrWillBeHidden)
        assertTrue(launcher.findViewById<FloatingActionButton>(R.id.reject_document_button).isOrWillBeHidden)
        assertFalse(launcher.findViewById<View>(R.id.pdfView).isEnabled)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
            shadowOf(launcher).lastRequestedPermission.requestedPermissions.single())

        // With the permission the location is followed, until the screen ends.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The first activity never had the permission, so the single listener counted below
        // belongs to this second activity alone.
        val granted = Robolectric.buildActivity(SignplySDKLauncher::class.java, Intent(app, SignplySDKLauncher::class.java)
            .putExtra("signplySDKParams", params(SignplySDKWidget(), SignplySDKExtra(autoOpen = true)))).setup()
        idle(600)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        assertEquals(1, locations.locationUpdateListeners.size)
        // finish() followed by pause, stop and destroy runs the teardown of a closed screen, after
        // which no location listener may remain.
        granted.get().finish()
        granted.pause().stop().destroy()
        assertTrue(locations.locationUpdateListeners.isEmpty())
    }

    @Test
    fun documentComesAsUriOrBase64AndItsAbsenceIsAnError() {
        val pdf = TestDocs.pdf("b64.pdf", 3)
        // With no file there is no Uri, so the document comes only as Base64 of a three-page PDF
        // (flag 0 is DEFAULT), and the title falls back to the output name.
        val b64 = params(SignplySDKWidget(), pdf = null).apply { documentB64 = Base64.encodeToString(pdf.readBytes(), 0) }
        val fromB64 = launch(b64)
        assertEquals("firmado.pdf", fromB64.supportActionBar!!.title)
        assertEquals("Página 1 de 3", fromB64.supportActionBar!!.subtitle)

        val loadError = app.getString(R.string.could_not_load_document)
        // Each of these gives code 1 with the could_not_load_document text: no document at all, a
        // file that is not a PDF, and an intent with no parameters.
        assertResult(launch(params(SignplySDKWidget(), pdf = null)), 1, loadError)
        val broken = File(app.filesDir, "roto.pdf").apply { writeText("no es un PDF") }
        assertResult(launch(params(SignplySDKWidget(), pdf = broken)), 1, loadError)
        assertResult(launch(null), 1, loadError)
    }

    @Test
    fun padResetsAndClosesOnItsMaxTime() {
        // captureSignatureSeconds = 2 lets the pad stay open for two seconds before it resets and
        // closes.
        val launcher = launch(params(SignplySDKWidget(), SignplySDKExtra(captureSignatureSeconds = 2)))
        val progress = launcher.findViewById<ProgressBar>(R.id.require_signature_progress_bar)
        val ok = launcher.findViewById<ImageButton>(R.id.require_signature_button_ok)
        openPadAndDraw(launcher)
        // Reset clears the drawing: progress goes back to 0 and OK is no longer clickable.
        launcher.findViewById<View>(R.id.require_signature_button_reset).performClick()
        assertEquals(0, progress.progress)
        assertFalse(ok.isClickable)

        TestDocs.draw(launcher.findViewById<SignatureView>(R.id.require_signature_view))
        assertTrue(ok.isClickable)
        // After the 2000 ms the pad has reset: progress is 0, OK is off and the document takes
        // touches again. 300 ms more lets the sign button reappear, and the signature view still
        // holds a bitmap.
        idle(2000)
        assertEquals(0, progress.progress)
        assertFalse(ok.isClickable)
        assertTrue(launcher.findViewById<View>(R.id.pdfView).isEnabled)
        idle(300)
        assertFalse(launcher.findViewById<FloatingActionButton>(R.id.require_signature_button).isOrWillBeHidden)
        assertNotNull(launcher.findViewById<SignatureView>(R.id.require_signature_view).bitmap)
    }
}
