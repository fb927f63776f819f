package app.launcher

import com.symedor.signplysdk.R
import com.symedor.signplysdk.activity.SignplySDKLauncher
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Runs once the pad has closed: brings back the sign button, and the reject button with showReject.
 * @property launcher is the activity holding the buttons
 */
class MaxTimeTask(private val launcher: SignplySDKLauncher) : Runnable {
    override fun run() {
        launcher.findViewById<FloatingActionButton>(R.id.require_signature_button).show()
        if (SignplySDKLauncher.paramsOf(launcher).extra.showReject) {
            launcher.findViewById<FloatingActionButton>(R.id.reject_document_button).show()
        }
    }
}
