package app.launcher

import android.view.View

import com.symedor.signplysdk.activity.SignplySDKLauncher

/**
 * Closes and resets the pad, then brings back the sign button (and the reject button with showReject).
 * @property launcher is the activity holding the pad
 */
class CloseClickListener(private val launcher: SignplySDKLauncher) : View.OnClickListener {
    override fun onClick(v: View?) {
        launcher.animateSignatureView(false)
        launcher.resetSignatureView()
        MaxTimeTask(launcher).run()
    }
}
