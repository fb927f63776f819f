package app.participants

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.pdf.PdfWidgetUtils
import com.symedor.signplypscsdk.activity.SignplySDKPSCLauncher
import kotlin.math.roundToInt

/**
 * Class used to handle the resize widget touch listener
 *
 * @param widgetText TextView of the signature widget that gets resized
 * @param pageHeight Int representing the measured height of the PDF view
 * @param pageWidth Int representing the measured width of the PDF view
 * @param launcher Launcher activity showing the document
 */
class ResizeTouchListener(
    private val launcher: SignplySDKPSCLauncher,
    private val widgetText: TextView,
    private val pageWidth: Int,
    private val pageHeight: Int,
) :
    View.OnTouchListener {
    /**
     * Called when a touch event is dispatched to a view
     *
     * @param v The view that was touched
     * @param event The MotionEvent containing the touch event
     * @return true for down and move events, false otherwise
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // performClick is called so a view with a custom touch listener still reports clicks for
        // accessibility.
        v.performClick()

        // DOWN must return true or the following MOVE events are not delivered. Every other action
        // is ignored.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                return true
            }
            MotionEvent.ACTION_MOVE -> {
            }
            else -> return false
        }

        // The width grows by the touch offset from the button centre. For example, width 300 with
        // a 40 px button and touch x 30 gives 310.
        var width = widgetText.layoutParams.width + (event.x - v.measuredWidth / 2).roundToInt()
        // Height is taken before clamping, so the page-height check tests the unclamped size.
        val height = width / 2

        // A 50 px margin keeps the widget inside the page.
        val maxSize = pageWidth - 50
        if (width > maxSize) {
            width = maxSize
        }

        if (height > pageHeight - 50) {
            width = minOf(width, (pageHeight - 50) * 2)
        }

        // The minimum is an 80 dp width, giving a 40 dp height at the 2:1 ratio.
        if (width < PdfWidgetUtils.dpToPixels(launcher, 40f) * 2) {
            width = (PdfWidgetUtils.dpToPixels(launcher, 40f) * 2).roundToInt()
        }

        widgetText.layoutParams.width = width
        widgetText.layoutParams.height = width / 2
        widgetText.requestLayout()
        return true
    }
}
