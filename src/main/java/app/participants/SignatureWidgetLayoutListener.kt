package app.participants

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import com.symedor.signplysdk.R
import com.shockwave.pdfium.pdfviewer.PDFView

/**
 * Class used to handle the creation of the signature widget
 *
 * @param launcher Launcher activity showing the document
 */
class SignatureWidgetLayoutListener(private val launcher: SignplySDKPSCLauncher) :
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Called when the PDFView layout is done,
     * used to center the signature widget and attach its resize listener
     */
    override fun onGlobalLayout() {
        val pdfView: PDFView = launcher.findViewById(R.id.pdfView)
        // The listener removes itself on the first layout, so centring and setup run once per
        // registration rather than on every later layout.
        pdfView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val signatureWidget = launcher.findViewById<View>(
            R.id.psc_create_widget_signature_view_1,
        )
        // Centring needs measured sizes, which exist only after layout.
        signatureWidget.x = (pdfView.measuredWidth / 2 - signatureWidget.width / 2).toFloat()
        signatureWidget.y = (pdfView.measuredHeight / 2 - signatureWidget.height / 2).toFloat()

        launcher.setupSignatureTouchListener()

        // The page size captured here is fixed inside ResizeTouchListener. Later size changes of
        // pdfView are not seen by it.
        val previousWidth = pdfView.measuredWidth
        val previousHeight = pdfView.measuredHeight

        // The same view id is looked up again, this time typed as ConstraintLayout, to reach its
        // children.
        val signatureLayout = launcher.findViewById<ConstraintLayout>(
            R.id.psc_create_widget_signature_view_1,
        )
        val resizeButton = signatureLayout.findViewById<ImageButton>(
            R.id.created_signature_button_resize,
        )
        val widgetText = signatureLayout.findViewById<TextView>(R.id.text_participant_widget_psc)
        resizeButton.setOnTouchListener(
            ResizeTouchListener(launcher, widgetText, previousWidth, previousHeight),
        )
    }
}
