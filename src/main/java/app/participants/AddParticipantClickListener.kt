/*
 * Checks the add-participant dialog's name and email and, when both pass, builds a recipient,
 * appends it to the launcher's request, refreshes the participant list, count label and send
 * button, then closes the dialog. For a manual-signature recipient it also shows the signature
 * widget and registers a layout listener that centres it on the PDF view.
 */
package app.participants

import android.app.AlertDialog
import android.util.Patterns
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import app.pdf.PdfWidgetUtils
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.symedor.signplypscsdk.model.PSCRecipient
import com.symedor.signplysdk.R
import com.google.android.material.textfield.TextInputLayout
import com.shockwave.pdfium.pdfviewer.PDFView

/**
 * Class used to handle the creation of a participant
 *
 * @param actionTypeView AutoCompleteTextView used in the participant action type
 * @param dialog Alert dialog that allows participant fill information
 * @param emailLayout TextInputLayout for the participant email
 * @param launcher Launcher activity showing the document
 * @param nameLayout TextInputLayout for the participant name
 */
class AddParticipantClickListener(
    private val launcher: SignplySDKPSCLauncher,
    private val emailLayout: TextInputLayout,
    private val nameLayout: TextInputLayout,
    private val actionTypeView: AutoCompleteTextView?,
    private val dialog: AlertDialog,

) : View.OnClickListener {
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked
     */
    override fun onClick(v: View) {
        // Clearing both errors first means that only this click's checks decide whether the input
        // passes.
        emailLayout.error = null
        nameLayout.error = null
        val participantName = nameLayout.editText?.text.toString()
        val email = emailLayout.editText?.text.toString()
        val actionType = actionTypeView?.text.toString()

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.error = launcher.getString(R.string.participant_email_error)
        }
        // This check runs after the format check, so a repeated email replaces the format message.
        if (launcher.createItem.recipients.find { it.email == email } != null) {
            emailLayout.error = launcher.getString(R.string.participant_email_error_repeated)
        }
        // The trimmed name needs at least 4 characters, so "  Al " (trimmed to 2) is rejected.
        if (participantName.trim().length < 4) {
            nameLayout.error = launcher.getString(R.string.participant_name_error)
        }

        // Both errors still null means every check passed; otherwise the dialog stays open and
        // shows the messages.
        if (nameLayout.error == null) {
            if (emailLayout.error == null) {
                PdfWidgetUtils.hideKeyboard(v)
                // Matches the chosen label against the three role strings, for example the
                // acceptance label gives 20; any other or absent text gives -1.
                val actionTypeCode = when (actionType) {
                    launcher.getString(R.string.signply_sdk_notification) -> 10
                    launcher.getString(R.string.signply_sdk_acceptance) -> 20
                    launcher.getString(R.string.signature_manuscript) -> 30
                    else -> -1
                }
                // The id is the new 1-based position, so with 2 recipients already present it
                // becomes "3".
                val recipient = PSCRecipient(
                    (launcher.createItem.recipients.size + 1).toString(),
                    participantName,
                    email,
                    null,
                    null,
                    actionTypeCode,
                    emptyList(),
                )
                // Only code 30 gets the widget, which is tagged with the email and labelled with
                // the name; its position is set on the PDF view's next layout pass.
                if (recipient.actionType == 30) {
                    val signatureWidget = launcher.findViewById<View>(
                        R.id.psc_create_widget_signature_view_1,
                    )
                    signatureWidget.tag = recipient.email
                    signatureWidget.visibility = View.VISIBLE
                    signatureWidget.findViewById<TextView>(R.id.text_participant_widget_psc).text =
                        recipient.name
                    val pdfView: PDFView = launcher.findViewById(R.id.pdfView)
                    pdfView.viewTreeObserver.addOnGlobalLayoutListener(
                        SignatureWidgetLayoutListener(launcher),
                    )
                }
                // The adapter is given the same list object the request holds.
                launcher.createItem.recipients.add(recipient)
                SignplySDKPSCLauncher.getParticipantsAdapter(launcher)
                    .submitList(launcher.createItem.recipients)

                // The count label is updated after the add, so it shows the new total.
                val participantsCount: TextView =
                    launcher.findViewById(R.id.text_participants_number)
                participantsCount.text = launcher.createItem.recipients.size.toString()
                SignplySDKPSCLauncher.updateSendButtonTint(launcher)
                dialog.cancel()
            }
        }
    }
}
