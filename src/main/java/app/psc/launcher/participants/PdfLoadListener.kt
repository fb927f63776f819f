package app.psc.launcher.participants

import android.util.Log
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import lib.pdf.viewer.core.listener.PdfLoadedListener

/**
 * Load-complete listener of the document-set launcher's PDF.
 *
 * @param launcher Launcher activity showing the document
 */
class PdfLoadListener(private val launcher: SignplySDKPSCLauncher) : PdfLoadedListener {
    override fun onLoadComplete(nbPages: Int) {
        Log.i("LOADED", "PDF")
    }
}
