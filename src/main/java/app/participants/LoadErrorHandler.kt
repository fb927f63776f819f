package app.participants

import android.app.Activity
import android.content.Intent
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.symedor.signplysdk.R
import lib.pdf.viewer.core.listener.PdfErrorListener

/**
 * Class used to handle document loading errors
 *
 * @param launcher Launcher activity showing the document
 */
class LoadErrorHandler(private val launcher: SignplySDKPSCLauncher) :
    PdfErrorListener {
    /**
     * Called when the document loading contains an error
     *
     * @param t The Throwable that was occurred during loading the document
     */
    override fun onError(t: Throwable?) {
        // The Throwable is not used. The caller gets RESULT_FIRST_USER with a message under
        // "error", then the activity closes.
        val error = launcher.getString(R.string.could_not_load_document)
        val returnIntent = Intent()
        returnIntent.putExtra("error", error)
        launcher.setResult(Activity.RESULT_FIRST_USER, returnIntent)
        launcher.finish()
    }
}
