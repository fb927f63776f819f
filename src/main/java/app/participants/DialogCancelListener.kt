package app.participants

import android.content.DialogInterface
import app.pdf.PdfWidgetUtils
import com.google.android.material.textfield.TextInputLayout

/**
 * Class to handle when the user cancel the participant alert
 *
 * @param nameLayout TextInputLayout of the participant name
 */
class DialogCancelListener(private val nameLayout: TextInputLayout) :
    DialogInterface.OnClickListener {
    /**
     * On click method to handle the alert cancel
     *
     * @param dialog The dialog to be canceled
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The keyboard is hidden through the name field before the dialog is cancelled.
        PdfWidgetUtils.hideKeyboard(nameLayout)
        dialog.cancel()
    }
}
