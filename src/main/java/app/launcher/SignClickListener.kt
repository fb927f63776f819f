package app.launcher

import android.view.View

import com.symedor.signplysdk.activity.SignplySDKLauncher

/**
 * The sign button opens the pad and asks for the location, as auto-open does.
 * @property launcher is the activity holding the pad
 */
class SignClickListener(private val launcher: SignplySDKLauncher) : View.OnClickListener {
    override fun onClick(v: View?) {
        launcher.startAutoOpenTasks()
    }
}
