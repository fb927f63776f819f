package app.participants

import android.view.View
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.google.android.material.textfield.TextInputLayout

/**
 * Class used to handle fill sender info on the name and email
 *
 * @param emailLayout TextInputLayout of the participant email
 * @param nameLayout TextInputLayout of the participant name
 * @param launcher Launcher activity showing the document
 */
class FillSenderInfoListener(
    private val launcher: SignplySDKPSCLauncher,
    private val nameLayout: TextInputLayout,
    private val emailLayout: TextInputLayout,
) : View.OnClickListener {
    /**
     * Called when the fill sender info is clicked
     *
     * @param v View that is clicked
     */
    override fun onClick(v: View?) {
        // A missing editText skips that field. Any text already typed is overwritten with the
        // sender data.
        nameLayout.editText?.setText(launcher.createItem.senderName)
        emailLayout.editText?.setText(launcher.createItem.senderMail)
    }
}
