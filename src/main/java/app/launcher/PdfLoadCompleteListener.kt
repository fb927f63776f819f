package app.launcher

import b.b.a.b.j.c

import com.symedor.signplysdk.activity.SignplySDKLauncher

/**
 * Error slot of the PDF loader: the document could not be loaded.
 * @property launcher is the activity that reports it
 */
class PdfLoadCompleteListener(private val launcher: SignplySDKLauncher) : c {
    override fun a(t: Throwable?) {
        launcher.showLoadError()
    }
}
