package app.launcher

import android.os.Handler
import android.os.Looper
import android.view.View

import com.symedor.signplysdk.R
import com.symedor.signplysdk.activity.SignplySDKLauncher
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * This listener change the visibility of confirm and cancel FAB and hide the created widget box
 * @property launcher is needed to access to required FAB
 */
class ShowControlsListener(private val launcher: SignplySDKLauncher) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Controls are prepared first; the FABs reappear only after 250 ms.
        launcher.prepareControls()

        // Show the proper buttons
        Handler(Looper.getMainLooper()).postDelayed({
            launcher.findViewById<FloatingActionButton>(R.id.require_signature_button)
                .show()
            // The reject button appears only when showReject is set.
            if (SignplySDKLauncher.paramsOf(launcher).extra.showReject) launcher.findViewById<FloatingActionButton>(
                R.id.reject_document_button).show()
        }, 250)
        // Disable widget editing and hide widget
        launcher.setWidgetEditable(false)
        val widgetView: View = launcher.findViewById(R.id.created_signature_widget_layout)
        // INVISIBLE keeps the widget's layout space, unlike GONE.
        widgetView.visibility = View.INVISIBLE

    }
}
