package lib.sign.ui.launcher

import android.util.Log

import com.symedor.signplysdk.activity.SignplySDKLauncher
import lib.pdf.viewer.core.listener.PdfLoadedListener

/**
 * Load-complete slot of the PDF loader.
 * @property launcher is the activity showing the document
 */
class DocumentLoadedListener(private val launcher: SignplySDKLauncher) : PdfLoadedListener {
    override fun onLoadComplete(nbPages: Int) {
        Log.i("LOADED", "PDF")
    }
}
