package app.launcher

import com.symedor.signplysdk.R
import com.symedor.signplysdk.activity.SignplySDKLauncher
import com.google.android.material.floatingactionbutton.FloatingActionButton

import lib.pdf.viewer.core.listener.PdfPageChangeListener

/**
 * Every time a new page is rendered this listener adjust the subtitle of actionbar & enable confirmation FAB if set with
 * viewLastPage property
 * @property launcher is the activity needed to access required Views
 */
class PageChangeListener(private val launcher: SignplySDKLauncher) : PdfPageChangeListener {
    /**
     * page arrives zero-based and is shown one-based, e.g. "3 of 10" for page 2.
     */
    override fun onPageChanged(page: Int, pageQty: Int) {
        val pdfPage = page + 1
        val actionBar = launcher.supportActionBar
        if (actionBar != null) {
            val subtitle = String.format(launcher.getString(R.string.signply_sdk_page_count),
                pdfPage,
                pageQty)
            actionBar.subtitle = subtitle
        }
        // Reaching the last page enables and unfades the confirm button; this listener never
        // disables it again.
        if (SignplySDKLauncher.paramsOf(launcher).extra.viewLastPage && pdfPage == pageQty) {
            launcher.findViewById<FloatingActionButton>(R.id.require_signature_button).isEnabled =
                true
            launcher.findViewById<FloatingActionButton>(R.id.require_signature_button).alpha = 1.0f
        }
    }

}
