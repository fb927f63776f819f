package app.launcher

import android.view.View

import com.symedor.signplysdk.activity.SignplySDKLauncher

/**
 * Clears the pad so the signature can be drawn again.
 * @property launcher is the activity holding the pad
 */
class ResetClickListener(private val launcher: SignplySDKLauncher) : View.OnClickListener {
    override fun onClick(v: View?) {
        launcher.resetSignatureView()
    }
}
