/*
 * Opens a dialog asking for the reason the document is rejected. Each click inflates a fresh
 * layout, so every dialog has its own EditText. That EditText goes to RejectReasonDialogListener,
 * which the positive button invokes. The negative button only closes the dialog.
 */
package app.launcher

import android.app.AlertDialog
import android.view.View
import android.widget.EditText

import com.symedor.signplysdk.R
import com.symedor.signplysdk.activity.SignplySDKLauncher

/**
 * This listener shows a dialog to introduce the reason to reject the document
 * @param launcher is the activity needed to show dialog
 */
class RejectDocumentListener(private val launcher: SignplySDKLauncher) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(AlertDialog.Builder(launcher)) {
            val inflater = launcher.layoutInflater
            // The parent is null because setView below attaches the view to the dialog.
            val rootView = inflater.inflate(R.layout.alert_dialog_with_edittext, null)
            val editText: EditText = rootView.findViewById(R.id.editText)
            setView(rootView)
            setTitle(launcher.getString(R.string.signply_sdk_document_reject_title))
                .setIcon(R.drawable.ic_baseline_info_24)
                .setMessage(launcher.getString(R.string.document_reject_message))
                .setNegativeButton(launcher.getString(R.string.signply_sdk_close)) { _, _ -> }
                .setPositiveButton(launcher.getString(R.string.signply_sdk_reject),
                    RejectReasonDialogListener(launcher, editText)).show()
        }
    }
}
