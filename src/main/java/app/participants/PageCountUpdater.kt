package app.participants

import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.symedor.signplysdk.R
import lib.pdf.viewer.core.listener.PdfPageChangeListener

/**
 * Class used to handle the update of the page count in the PDF
 *
 * @param launcher Launcher activity showing the document
 */
class PageCountUpdater(private val launcher: SignplySDKPSCLauncher) :
    PdfPageChangeListener {
    /**
     * Called when the page changes while scrolling through the document
     *
     * @param page The current page
     * @param pageCount The pages count
     */
    override fun onPageChanged(page: Int, pageCount: Int) {
        // The page is shown one-based, so page 0 is displayed as 1.
        val pageNumber = page + 1
        val supportActionBar = launcher.supportActionBar
        // Without an action bar the count is simply not shown.
        if (supportActionBar != null) {
            val title = String.format(
                launcher.getString(R.string.signply_sdk_page_count),
                pageNumber,
                pageCount,
            )
            supportActionBar.subtitle = title
        }
    }
}
