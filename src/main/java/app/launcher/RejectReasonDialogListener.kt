/*
 * Handles the confirm click of a reject dialog. A reason under four non-blank characters only
 * shows a toast, while a longer one ends the launcher with result code -2 and the reason.
 */
package app.launcher

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.Toast
import com.symedor.signplysdk.R
import com.symedor.signplysdk.activity.SignplySDKLauncher

internal class RejectReasonDialogListener(
    private val launcher: SignplySDKLauncher,
    private val editText: EditText
) : DialogInterface.OnClickListener {
    public override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val rejectReason: String = editText.getText().toString()
        // Because of the trim, "  ab  " counts as 2 and is refused, but the reason sent back is
        // the untrimmed text.
        if (rejectReason.trim().length < 4) {
            Toast.makeText(
                launcher,
                launcher.getString(R.string.reject_restriction_message),
                Toast.LENGTH_LONG
            ).show()
        } else {
            val resultIntent: Intent = Intent()
            resultIntent.putExtra("reject_reason", rejectReason)
            launcher.setResult(-2, resultIntent)
            launcher.finish()
        }
    }
}
