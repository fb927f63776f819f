/*
 * Exercises the plugin's "SignPdf" action together with the signature screen it opens, playing the
 * part of the person at both that screen and the drawing pad. The plugin starts the sign screen
 * with input and output paths. The helpers open that screen, tap sign, draw in the painter it
 * launches, hand the painter's result back and save. The output PDF is then loaded with PDFBox,
 * and each page's Stamp annotations are read as the placed signatures. Further tests cover a
 * second signature, a failed save, a recreated screen, a recycled page row, cancellation and
 * malformed requests.
 */
package com.obrovio.track.plugin

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obrovio.core.globals.Path
import com.obrovio.gui.painter.PainterActivity
import com.obrovio.signaturelib.R
import com.obrovio.signaturelib.SignDocumentActivity
import com.obrovio.signaturelib.pdf.PdfViewAdapter
import com.obrovio.track.MainActivity
import com.obrovio.track.TestDocs
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import org.apache.cordova.PluginResult.Status
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
class PGUtilPluginTest {

    private val main: MainActivity = TestDocs.startApp()
    private val plugin = TestDocs.plugin<PGUtilPlugin>(main, "PGUtilPlugin")

    private fun signPdf(request: String): Pair<TestDocs.Reply, Intent> {
        val reply = TestDocs.exec(main, plugin, "SignPdf", request)
        return reply to TestDocs.waitFor { shadowOf(main).nextStartedActivityForResult }.intent
    }

    /**
     * Waits until the list's first row has been laid out with a non-zero height; takeIf turns an
     * unmet condition into null so that waitFor keeps polling.
     */
    private fun pagesShown(sign: SignDocumentActivity) =
        TestDocs.waitFor { sign.findViewById<RecyclerView>(R.id.recyclerView)!!.getChildAt(0)?.takeIf { it.height > 0 } }

    /** As the person: opens the sign screen the plugin started and taps sign. */
    private fun open(started: Intent): SignDocumentActivity {
        // setup runs the screen through create, start and resume with the plugin's intent. The
        // pages must be shown before sign is tapped.
        val sign = Robolectric.buildActivity(SignDocumentActivity::class.java, started).setup().get()
        pagesShown(sign)
        sign.findViewById<View>(R.id.sign_button)!!.performClick()
        return sign
    }

    /** Draws in the painter the sign screen started and hands the signature back. */
    private fun paint(sign: SignDocumentActivity, painterIntent: Intent = shadowOf(sign).nextStartedActivityForResult.intent) {
        assertEquals(PainterActivity::class.java.name, painterIntent.component!!.className)
        val painter = Robolectric.buildActivity(PainterActivity::class.java, painterIntent).setup().get()
        TestDocs.draw(painter.findViewById(R.id.painter_signature_view)!!)
        painter.findViewById<View>(R.id.painter_save_button)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(painter).resultCode)
        // The painter must have written a non-empty image at the path it was given in ImagePath.
        assertTrue(File(painterIntent.getStringExtra("ImagePath")!!).length() > 0)

        pagesShown(sign)
        // The result goes back with no data intent, once the pages are shown again. Idling then
        // lets the screen place the signature before the save menu item is checked.
        shadowOf(sign).receiveResult(painterIntent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(sign).optionsMenu.findItem(R.id.saveButton).isVisible)
    }

    /** Saves; returns the stamp rectangles of each page of the output PDF. */
    private fun save(sign: SignDocumentActivity, started: Intent): List<List<PDRectangle>> {
        shadowOf(sign).clickMenuItem(R.id.saveButton)
        assertTrue(sign.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sign).resultCode)
        // Each page maps to the rectangles of its Stamp annotations, so the outer list has one
        // entry per page and the inner list one per signature.
        return PDDocument.load(File(started.getStringExtra("output_filepath")!!)).use { doc ->
            doc.pages.map { page -> page.annotations.filter { it.subtype == "Stamp" }.map { it.rectangle } }
        }
    }

    private fun signAndSave(started: Intent) = open(started).let { paint(it); save(it, started) }

    @Test
    fun signPdfStampsTheDrawnSignatureAndAnswersWithTheNewPdf() {
        val pdf = TestDocs.pdf("contrato.pdf", pages = 1)
        val (reply, started) = signPdf("""{"path":"${pdf.path}","position":1}""")
        assertEquals(SignDocumentActivity::class.java.name, started.component!!.className)
        assertEquals(pdf.path, started.getStringExtra("input_filepath"))
        assertTrue(started.getStringExtra("output_filepath")!!.startsWith(Path.getTemporaryDir()))

        val stamps = signAndSave(started)
        // The plugin's reply only arrives once the sign screen's RESULT_OK reaches the main
        // activity.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null)

        val answer = reply.json(Status.OK)
        assertEquals(1, answer.getInt("resultCode"))
        assertEquals(started.getStringExtra("output_filepath"), answer.getString("path"))
        // Position 1 is bottom centre: one stamp, centred on the A4 page, at its foot.
        val stamp = stamps.single().single()
        // PDFBox's A4 page is 595.28 points wide, so its centre lies at 297.6; the stamp's mid x
        // must be within 15 points of it.
        assertEquals(297.6f, (stamp.lowerLeftX + stamp.upperRightX) / 2, 15f)
        assertTrue(stamp.lowerLeftY < 60f)
    }

    @Test
    fun explicitCoordinatesPlaceTheTopLeftCornerOnEveryPage() {
        val pdf = TestDocs.pdf("dos.pdf", pages = 2)
        val (_, started) = signPdf("""{"path":"${pdf.path}","x":100,"y":600,"allPages":true}""")
        val stamps = signAndSave(started)
        assertEquals(2, stamps.size)
        for (page in stamps) {
            val stamp = page.single()
            // x sets the left edge and y the top edge in PDF points, whose origin is bottom left,
            // so y 600 shows up as the upper-right y. Both must match within 5 points.
            assertEquals(100f, stamp.lowerLeftX, 5f)
            assertEquals(600f, stamp.upperRightY, 5f)
        }
    }

    @Test
    fun multipleSignSavesTheFirstSignatureBeforeTheNextOne() {
        val pdf = TestDocs.pdf("contrato.pdf", pages = 1)
        val (_, started) = signPdf("""{"path":"${pdf.path}","position":7,"multipleSign":true}""")
        val sign = open(started)
        paint(sign)
        // A second tap on sign with a signature already placed asks for confirmation. Confirming
        // saves the first signature before the painter opens again.
        sign.findViewById<View>(R.id.sign_button)!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        paint(sign)
        // Both signatures land on the single page.
        assertEquals(2, save(sign, started).single().size)
    }

    @Test
    fun multipleSignThatCannotSaveKeepsThePlacedSignature() {
        val pdf = TestDocs.pdf("contrato.pdf", pages = 1)
        val (_, started) = signPdf("""{"path":"${pdf.path}","multipleSign":true}""")
        val sign = open(started)
        paint(sign)
        // The output can't be written: a folder stands at its path.
        val output = File(started.getStringExtra("output_filepath")!!).apply { mkdirs(); File(this, "x").createNewFile() }
        sign.findViewById<View>(R.id.sign_button)!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(sign.getString(R.string.sign_error), ShadowToast.getTextOfLatestToast())
        // The failed save shows the sign_error toast and must not open the painter again.
        assertNull(shadowOf(sign).nextStartedActivityForResult)

        output.deleteRecursively()
        // Once the folder is gone, saving still writes the signature placed before the failure.
        assertEquals(1, save(sign, started).single().size)
    }

    @Test
    fun signatureDrawnWhileTheScreenIsRecreatedIsPlaced() {
        val pdf = TestDocs.pdf("contrato.pdf", pages = 1)
        val (_, started) = signPdf("""{"path":"${pdf.path}"}""")
        val screen = Robolectric.buildActivity(SignDocumentActivity::class.java, started).setup()
        pagesShown(screen.get())
        screen.get().findViewById<View>(R.id.sign_button)!!.performClick()
        // The painter intent is captured before recreate, and its result is then delivered to the
        // new instance that get() returns.
        val painterIntent = shadowOf(screen.get()).nextStartedActivityForResult.intent
        screen.recreate()
        paint(screen.get(), painterIntent)
        assertEquals(1, save(screen.get(), started).single().size)
    }

    @Test
    fun aRowReusedBeforeItsPageIsRenderedShowsItsOwnPage() {
        val pdf = File(RuntimeEnvironment.getApplication().filesDir, "vertical_apaisado.pdf")
        // Page 0 is portrait A4 and page 1 is landscape at 842 by 595 points, so a row showing the
        // wrong page has a bitmap of the wrong shape.
        PDDocument().use { it.addPage(PDPage(PDRectangle.A4)); it.addPage(PDPage(PDRectangle(842f, 595f))); it.save(pdf) }
        val (_, started) = signPdf("""{"path":"${pdf.path}"}""")
        val list = Robolectric.buildActivity(SignDocumentActivity::class.java, started).setup().get()
            .findViewById<RecyclerView>(R.id.recyclerView)!!
        fun shown(index: Int) = ((list.getChildAt(index) as ImageView).drawable as BitmapDrawable?)?.bitmap
        // Waits until every visible row holds a bitmap.
        TestDocs.waitFor { (0 until list.childCount).all { shown(it) != null }.takeIf { it } }
        val adapter = list.adapter as PdfViewAdapter
        val row = list.getChildViewHolder(list.getChildAt(0)) as PdfViewAdapter.PdfPageViewHolder
        val looper = shadowOf(Looper.getMainLooper())

        // Scrolling reuses the row for the landscape page, then for the first page again before the
        // landscape one is rendered.
        adapter.bindViewHolder(row, 1)
        // Sleeps only while the main looper is idle, so waiting ends as soon as the landscape
        // render posts its result. The wait lasts at most 1500 rounds of 10 ms.
        repeat(1500) { if (looper.isIdle) Thread.sleep(10) }
        adapter.bindViewHolder(row, 0)
        looper.runOneTask() // the landscape page arrives late
        // The late landscape bitmap must not replace the portrait page bound last, so the row's
        // bitmap must be taller than it is wide.
        assertTrue(shown(0)!!.run { height > width })
    }

    @Test
    fun otherOutcomesAndBadRequests() {
        val pdf = TestDocs.pdf("contrato.pdf", pages = 1)
        val (reply, started) = signPdf("""{"path":"${pdf.path}"}""")
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null)
        // A cancel is still an OK reply, holding only resultCode 2.
        reply.json(Status.OK).apply {
            assertEquals(1, length())
            assertEquals(2, getInt("resultCode"))
        }

        fun reject(vararg args: String) = TestDocs.exec(main, plugin, "SignPdf", *args).json(Status.ERROR).let {
            it.getInt("code") to it.optString("message", null)
        }
        // A request of "null" gives code 3. A missing file, or no path at all, gives code 4.
        assertEquals(3 to "Bad request", reject("null"))
        assertEquals(4 to "File not found", reject("""{"path":"${pdf.path}.missing"}"""))
        assertEquals(4 to "File not found", reject("""{"width":10}"""))
        assertEquals(0 to "Parámetros insuficientes", reject())
        // An unknown action makes execute return false instead of sending a reply.
        assertFalse(plugin.execute("Other", JSONArray(), TestDocs.Reply(TestDocs.cordovaWebView(main))))
    }
}
