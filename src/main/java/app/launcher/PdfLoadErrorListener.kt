package app.launcher

import lib.pdf.viewer.core.listener.PdfErrorListener

import com.symedor.signplysdk.activity.SignplySDKLauncher

/**
 * Error slot of the PDF loader: the document could not be loaded.
 * @property launcher is the activity that reports it
 */
class PdfLoadErrorListener(private val launcher: SignplySDKLauncher) : PdfErrorListener {
    override fun onError(t: Throwable?) {
        launcher.showLoadError()
    }
}
