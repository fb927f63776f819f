/*
 * Confirms where the signature widget box has been placed. It first asks
 * PdfWidgetUtils.isWidgetOnPage whether the box lies on a single page; if not, a toast is shown
 * and nothing else happens. When the widget params request custom text, a dialog with an EditText
 * is shown and CustomTextDialogListener handles acceptance. Otherwise signing starts at once.
 */
package app.launcher

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Toast

import app.pdf.PdfWidgetUtils

import com.symedor.signplysdk.R
import com.symedor.signplysdk.activity.SignplySDKLauncher
import com.shockwave.pdfium.pdfviewer.PDFView

/**
 * This is the listener that controls if the created widget is inside page and shows a dialog where to introduce custom text for
 * the signature widget
 * @property launcher is the activity needed to show dialog
 */
class WidgetConfirmListener(private val launcher: SignplySDKLauncher) : View.OnClickListener {
    override fun onClick(v: View) {
        val widgetBox: View = launcher.findViewById(R.id.created_signature_widget_layout)
        val pdfView: PDFView = launcher.findViewById(R.id.pdfView)
        // launcher.bottomMargin is passed as the widget margin, which is trimmed from the top and
        // bottom of the box before the page test.
        val isInPage: Boolean = PdfWidgetUtils.isWidgetOnPage(widgetBox, pdfView, launcher.bottomMargin)
        if (!isInPage) {
            Toast.makeText(
                launcher, launcher.getString(R.string.widget_box_position_incorrect), Toast.LENGTH_SHORT)
                .show()
            // Returning here keeps signing from starting while the box is misplaced.
            return
        }
        // Comparing with true sends a null value to the else branch, so signing starts directly.
        if (SignplySDKLauncher.paramsOf(launcher).widget.requestWidgetCustomText == true) {
            with(AlertDialog.Builder(launcher)) {
                val inflater = launcher.layoutInflater
                val rootView = inflater.inflate(R.layout.alert_dialog_with_edittext, null)
                val editText: EditText = rootView.findViewById(R.id.editText)
                setView(rootView)
                // Cancel only closes the dialog: the widget stays in place and signing does not
                // start.
                setTitle(launcher.getString(R.string.add_custom_text_title))
                    .setIcon(R.drawable.ic_baseline_info_24)
                    .setMessage(launcher.getString(R.string.add_custom_text_message))
                    .setNegativeButton(launcher.getString(R.string.signply_sdk_cancel)) { _, _ ->

                    }
                    .setPositiveButton(launcher.getString(R.string.signply_sdk_accept),
                        CustomTextDialogListener(launcher, editText)).show()
            }
        } else {
            SignplySDKLauncher.onSigningStarted(launcher)
        }
    }
}
