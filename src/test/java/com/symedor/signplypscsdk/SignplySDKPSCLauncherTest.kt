/*
 * Drives the launcher screen that builds a document set for remote signing. A sender and a PDF
 * come in the intent, participants are added through a dialog, signature boxes are dragged over
 * the PDF view, and a summary dialog returns a PSCCreateItem to the caller. The helpers press the
 * real buttons, fill dialog fields and send synthesized touch drags, idling the main looper after
 * each step so posted work runs. The participants list diffs its rows off the main thread, so
 * reads of it poll until the expected names appear. Tests cover the returned values, the mapping
 * of a box from view pixels to PDF points, validation, the participant count and send tint,
 * reordering and deletion.
 */
package com.symedor.signplypscsdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.psc.launcher.ParticipantTouchCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputLayout
import com.obrovio.track.TestDocs
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.symedor.signplypscsdk.model.PSCCreateItem
import com.symedor.signplysdk.R
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignplySDKPSCLauncherTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper clock by 100 ms and runs the tasks that fall due in that time.
     */
    private fun idle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

    /**
     * A null name, an empty mail or no document produce the error cases. Otherwise the data URI is
     * a two-page PDF built by TestDocs.
     */
    private fun intent(name: String? = "Ana Remitente", mail: String? = "ana@remite.es", pdf: Boolean = true) =
        Intent(app, SignplySDKPSCLauncher::class.java).putExtra("senderName", name).putExtra("senderMail", mail)
            .apply { if (pdf) data = Uri.fromFile(TestDocs.pdf("contrato.pdf", 2, "Firme aqui")) }

    /**
     * The idle after setup lets work posted during startup finish before the test reads the
     * screen.
     */
    private fun launch(intent: Intent = intent()) =
        Robolectric.buildActivity(SignplySDKPSCLauncher::class.java, intent).setup().get().also { idle() }

    private fun field(dialog: AlertDialog, id: Int) = dialog.findViewById<TextInputLayout>(id)

    /** Fills the add dialog (name null: the "sender" button) and presses OK; returns the dialog. */
    private fun add(launcher: SignplySDKPSCLauncher, name: String?, email: String? = null, type: String? = null): AlertDialog {
        // The dialog is returned so that tests can check it stays open when validation fails.
        launcher.findViewById<View>(R.id.create_PSC_button).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        if (name == null) dialog.findViewById<View>(R.id.fill_participant_data_button).performClick()
        else {
            field(dialog, R.id.participant_name_til).editText!!.setText(name)
            field(dialog, R.id.participant_email_til).editText!!.setText(email)
        }
        // setText with false skips filtering, so the dropdown does not open while the type is set.
        type?.let { dialog.findViewById<AutoCompleteTextView>(R.id.tv_with_spinner_behavior).setText(it, false) }
        return dialog.also { it.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle() }
    }

    /** A finger drag on the view from (x, y) by (dx, dy). */
    private fun drag(view: View, x: Float, y: Float, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        // Each event comes 10 ms after the previous one, and each move covers a third of the
        // offset. For example, dx 150 gives moves at 50, 100 and 150, with the up at 150.
        // Coordinates are in the view's own frame because the events are dispatched straight to
        // it.
        fun send(action: Int, k: Int) = view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * k, action, x + dx * k / 3, y + dy * k / 3, 0))
        send(MotionEvent.ACTION_DOWN, 0)
        for (k in 1..3) send(MotionEvent.ACTION_MOVE, k)
        send(MotionEvent.ACTION_UP, 3)
        idle()
    }

    /** The participant count shown in the action bar and the send button's colour. */
    private fun countAndTint(launcher: SignplySDKPSCLauncher): Pair<String, String> {
        val tint = launcher.findViewById<FloatingActionButton>(R.id.send_PSC_button).backgroundTintList!!.defaultColor
        return launcher.findViewById<TextView>(R.id.text_participants_number).text.toString() to when (tint) {
            // Unknown colours come back as hex text, so a failing assert shows the actual tint.
            ContextCompat.getColor(launcher, R.color.disabled) -> "disabled"
            ContextCompat.getColor(launcher, R.color.colorPrimary) -> "primary"
            else -> Integer.toHexString(tint)
        }
    }

    /** Opens the participants list and waits for its rows (the list diffs off the main thread). */
    private fun participants(launcher: SignplySDKPSCLauncher, vararg names: String): RecyclerView {
        launcher.findViewById<View>(R.id.menu_show_participant_image_button).performClick()
        idle()
        // The !! fails the test if the button opened no participants dialog.
        return launcher.participantsDialog!!.findViewById<RecyclerView>(R.id.recycler_view_psc_participants)
            .also { awaitRows(it, *names) }
    }

    private fun awaitRows(list: RecyclerView, vararg names: String) {
        fun rows() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.participant_name_text).text.toString() }
        // Runs up to 300 rounds of a 10 ms sleep plus idling while the rows differ; the assert
        // after it then reports the last rows seen. Only laid-out child views are read.
        repeat(300) { if (rows() != names.toList()) { Thread.sleep(10); idle() } }
        assertEquals(names.toList(), rows())
    }

    private fun closeParticipants(launcher: SignplySDKPSCLauncher) =
        launcher.participantsDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

    /**
     * The summary dialog is recognised by its document set name field. The safe call covers the
     * case where no dialog has been shown.
     */
    private fun summaryShown() = ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.documentset_name_til) != null

    @Test
    fun documentSetWithHandwrittenSignerAndSenderReturnsToCaller() {
        val launcher = launch()
        add(launcher, "Beatriz Firma", "beatriz@firma.es")   // keeps the preselected handwritten signature
        add(launcher, null, type = "Notificación")           // the sender, from the dialog's button
        val pdf = launcher.findViewById<View>(R.id.pdfView)
        drag(pdf, 160f, 300f, 0f, -2000f)                     // scrolls to the end of the last page
        // After the scroll, the subtitle names the last page.
        assertEquals("Página 2 de 2", launcher.supportActionBar!!.subtitle)

        launcher.findViewById<View>(R.id.send_PSC_button).performClick()
        val summary = ShadowAlertDialog.getLatestAlertDialog()
        field(summary, R.id.documentset_name_til).editText!!.setText("Contrato de alquiler")
        summary.findViewById<Slider>(R.id.expiration_date_slider).value = 15f
        summary.findViewById<CheckBox>(R.id.remember_psc_checkbox).performClick()
        summary.findViewById<Slider>(R.id.remember_date_slider).value = 5f
        // Sets the expiry to 15 days, turns on reminders at 5 days, then confirms.
        summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        assertTrue(launcher.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).resultCode)
        val item = shadowOf(launcher).resultIntent.getParcelableExtra("pscCreateItem", PSCCreateItem::class.java)!!
        assertEquals("Ana Remitente ana@remite.es Contrato de alquiler 15 5",
            item.run { "$senderName $senderMail $documentSetName $expirationDaysTimeout $reminderDays" })
        // The participant added first gets id 1 and action type 30. The sender, added with the
        // Notificación type, gets id 2 and type 10.
        assertEquals(listOf("1 Beatriz Firma beatriz@firma.es 30", "2 Ana Remitente ana@remite.es 10"),
            item.recipients.map { "${it.id} ${it.name} ${it.email} ${it.actionType}" })
        // Only the signer owns a box; the sender has no widget.
        assertTrue(item.recipients[1].widgets.isEmpty())
        val widget = item.recipients[0].widgets.single().widget
        assertEquals(1, widget.page)
        // The bordered box the person sees, in PDF points (origin bottom left); the view shows the
        // bottom of the last page, whose width is the view's.
        val box = launcher.findViewById<View>(R.id.psc_create_widget_signature_view_1)
        val frame = box.findViewById<View>(R.id.text_participant_widget_psc)
        // Converts view pixels to PDF points. For a view 320 px wide the scale is 595.28 / 320,
        // about 1.86, so a 100 px frame must come out near 186 points.
        val scale = PDRectangle.A4.width / pdf.width
        // x adds the frame's inner left to the box's offset. y flips the view's top-down axis by
        // measuring the frame's bottom from the view's bottom, which here is the page's bottom.
        val expected = listOf(box.x + frame.left, pdf.height - (box.y + frame.bottom), frame.width.toFloat(), frame.height.toFloat())
        // Each of x, y, width and height must match within 2 points.
        listOf(widget.x, widget.y, widget.width, widget.height).zip(expected).forEach { (actual, px) ->
            assertEquals("box $expected px, widget $widget", px * scale, actual.toFloat(), 2f)
        }
    }

    @Test
    fun missingSenderOrDocumentEndsWithError() {
        // Each case must finish at once with result code 1 and the same error text.
        listOf(intent(name = null), intent(mail = ""), intent(pdf = false)).forEach {
            val launcher = launch(it)
            assertTrue(launcher.isFinishing)
            assertEquals(1, shadowOf(launcher).resultCode)
            assertEquals("Faltan el remitente, su correo o el documento", shadowOf(launcher).resultIntent.getStringExtra("error"))
        }
    }

    @Test
    fun participantNeedsNameOfFourCharactersAndUnusedValidEmail() {
        val launcher = launch()
        // The name is trimmed before counting: the padded three-letter name has 7 characters but
        // only 3 once trimmed, so it is refused. The email lacks a domain.
        var dialog = add(launcher, "  Ana  ", "ana@")
        assertTrue(dialog.isShowing)
        assertEquals("0", countAndTint(launcher).first)
        assertEquals("El nombre debe tener al menos 4 caracteres", field(dialog, R.id.participant_name_til).error)
        assertEquals("Correo electrónico no válido", field(dialog, R.id.participant_email_til).error)
        field(dialog, R.id.participant_name_til).editText!!.setText("Luis")
        field(dialog, R.id.participant_email_til).editText!!.setText("luis@firma.es")
        // The same dialog's OK is pressed again, and the dialog closes only once both fields pass.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("1", countAndTint(launcher).first)

        // A new name with an email already in the list is refused on the email alone, and the name
        // field shows no error.
        dialog = add(launcher, "Luisa Pérez", "luis@firma.es")
        assertTrue(dialog.isShowing)
        assertNull(field(dialog, R.id.participant_name_til).error)
        assertEquals("Ya hay un participante con este correo", field(dialog, R.id.participant_email_til).error)
        assertEquals("1", countAndTint(launcher).first)
    }

    @Test
    fun countAndSendTintFollowAddAndConfirmedDelete() {
        val launcher = launch()
        assertEquals("0" to "disabled", countAndTint(launcher))
        add(launcher, "Beatriz Firma", "beatriz@firma.es")
        add(launcher, "Carlos Acepta", "carlos@firma.es")
        assertEquals("2" to "primary", countAndTint(launcher))
        val box = launcher.findViewById<View>(R.id.psc_create_widget_signature_view_1)
        // Box 1 belongs to the first participant added.
        assertEquals(View.VISIBLE, box.visibility)
        fun delete(list: RecyclerView, email: String) {
            // This always deletes row 0, so callers must wait for the list to settle before
            // deleting again.
            list.getChildAt(0).findViewById<View>(R.id.delete_participant_button).performClick()
            val confirm = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("¿Eliminar a $email de los participantes?", shadowOf(confirm).message.toString())
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // Deleting the first participant hides box 1 and leaves only the second participant in
        // createItem.
        delete(participants(launcher, "Beatriz Firma", "Carlos Acepta"), "beatriz@firma.es")
        assertEquals("1" to "primary", countAndTint(launcher))
        assertEquals(View.GONE, box.visibility)
        assertEquals(listOf("Carlos Acepta"), launcher.createItem.recipients.map { it.name })
        closeParticipants(launcher)

        add(launcher, "Diego Nuevo", "diego@firma.es")
        val list = participants(launcher, "Carlos Acepta", "Diego Nuevo")
        delete(list, "carlos@firma.es")
        // Needed before the next deletion, since the helper clicks row 0.
        awaitRows(list, "Diego Nuevo")
        delete(list, "diego@firma.es")
        assertEquals("0" to "disabled", countAndTint(launcher))
        // Deleting the last participant greys the send button and closes the participants dialog.
        assertFalse(launcher.participantsDialog!!.isShowing)
    }

    @Test
    fun draggingARowReordersAndRenumbersTheParticipants() {
        val launcher = launch()
        add(launcher, "Beatriz Firma", "beatriz@firma.es")
        add(launcher, "Carlos Acepta", "carlos@firma.es")
        val list = participants(launcher, "Beatriz Firma", "Carlos Acepta")
        val row = list.getChildAt(1)
        val handle = row.findViewById<View>(R.id.sort_participant_button)
        // Carlos's handle is pulled up above Beatriz's row.
        drag(list, row.left + handle.left + handle.width / 2f, row.top + handle.top + handle.height / 2f, 0f, -row.height - 10f)
        awaitRows(list, "Carlos Acepta", "Beatriz Firma")
        val adapter = SignplySDKPSCLauncher.getParticipantsAdapter(launcher)
        // Ids are renumbered to follow the new order.
        assertEquals(listOf("1 Carlos Acepta", "2 Beatriz Firma"), adapter.currentList.map { "${it.id} ${it.name}" })

        // The order set by the drag must hold when one more participant joins.
        closeParticipants(launcher)
        add(launcher, "Diego Nuevo", "diego@firma.es")
        val rows = participants(launcher, "Carlos Acepta", "Beatriz Firma", "Diego Nuevo")
        // After the join, ids are still 1, 2 and 3 in list order.
        assertEquals(listOf("1", "2", "3"), launcher.createItem.recipients.map { it.id })

        // A fast drag: Carlos's row passes Beatriz's and reaches Diego's before the rows have moved.
        val touch = ParticipantTouchCallback(SignplySDKPSCLauncher.getParticipantsAdapter(launcher))
        val (carlos, beatriz, diego) = (0..2).map { rows.findViewHolderForAdapterPosition(it)!! }
        // Calling onMove directly imitates a drag that outruns the list. The first swap is
        // accepted, but moving the same holder past the next row is refused while the list still
        // shows the old order.
        assertTrue(touch.onMove(rows, carlos, beatriz))
        assertFalse(touch.onMove(rows, carlos, diego))
        awaitRows(rows, "Beatriz Firma", "Carlos Acepta", "Diego Nuevo")
        // Once the rows show the first swap, the same move is accepted, and the ids are renumbered
        // to the final order.
        assertTrue(touch.onMove(rows, carlos, diego))
        awaitRows(rows, "Beatriz Firma", "Diego Nuevo", "Carlos Acepta")
        assertEquals(listOf("1 Beatriz Firma", "2 Diego Nuevo", "3 Carlos Acepta"),
            launcher.createItem.recipients.map { "${it.id} ${it.name}" })
    }

    @Test
    fun signatureBoxGrowsNoWiderThanThePage() {
        // A landscape screen, where the PDF view is a little more than half as tall as it is wide.
        RuntimeEnvironment.setQualifiers("w470dp-h330dp-land")
        val launcher = launch()
        add(launcher, "Beatriz Firma", "beatriz@firma.es")
        val pdf = launcher.findViewById<View>(R.id.pdfView)
        val frame = launcher.findViewById<View>(R.id.text_participant_widget_psc)
        // The resize handle is pulled to the right edge of the screen.
        drag(launcher.findViewById(R.id.created_signature_button_resize), 12f, 12f, 150f, 0f)
        // The width stops 50 px short of the PDF view's width, and the height stays at half the
        // width.
        assertEquals(pdf.width - 50, frame.layoutParams.width)
        assertEquals(frame.layoutParams.width / 2, frame.layoutParams.height)
    }

    @Test
    fun sendIsRefusedWithoutParticipantsOrWithTheBoxAcrossPages() {
        val launcher = launch()
        launcher.findViewById<View>(R.id.send_PSC_button).performClick()
        // With no participants, the send button only shows a toast and opens no dialog.
        assertEquals("Añada al menos un participante", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        add(launcher, "Beatriz Firma", "beatriz@firma.es")
        val pdf = launcher.findViewById<View>(R.id.pdfView)
        // Scrolls the PDF view down by 150 px.
        drag(pdf, 160f, 300f, 0f, -150f)
        val box = launcher.findViewById<View>(R.id.psc_create_widget_signature_view_1)
        // The box is dragged down over the gap between page 1 (scaled to the view's width) and page 2.
        val border = pdf.width * PDRectangle.A4.height / PDRectangle.A4.width - 150f
        // Moves the box's centre onto that page edge.
        val dy = border - (box.y + box.height / 2f)
        drag(box, 100f, 100f, 0f, dy)
        launcher.findViewById<View>(R.id.send_PSC_button).performClick()
        assertEquals("El recuadro de firma debe estar dentro de una página", ShadowToast.getTextOfLatestToast())
        assertFalse(summaryShown())

        // Dragging back by −dy returns the box onto page 1, after which send opens the summary
        // without finishing the screen.
        drag(box, 100f, 100f, 0f, -dy)
        launcher.findViewById<View>(R.id.send_PSC_button).performClick()
        assertTrue(summaryShown())
        assertFalse(launcher.isFinishing)
    }
}
