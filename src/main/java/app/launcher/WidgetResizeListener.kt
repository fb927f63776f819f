/*
 * Resizes the signature widget while a handle is dragged, keeping the width-to-height ratio at
 * widgetManualRatio. On each move it reads the widget's current layout width and grows it by the
 * touch's distance from the handle's centre. It then clamps the width and derives the height from
 * it. The bounds come from the constructor.
 */
package app.launcher

import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton

import app.pdf.PdfWidgetUtils

import com.symedor.signplysdk.R
import com.symedor.signplysdk.activity.SignplySDKLauncher

import kotlin.math.roundToInt

/**
 * This listener allows the user to resize the widget within the given bounds, keeping its ratio
 * @property launcher is the activity holding the widget view
 */
class WidgetResizeListener(
    private val launcher: SignplySDKLauncher,
    private val boundWidth: Int,
    private val boundHeight: Int
    ) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.performClick()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Returning true on DOWN is what makes the view deliver the following MOVE events
                // to this listener.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val currentSize = launcher.findViewById<ImageButton>(R.id.created_signature_widget_view).layoutParams.width
                val ratio = SignplySDKLauncher.paramsOf(launcher).widget.widgetManualRatio
                // For example, with width 300, a handle 40 wide and touch x 30, the new width is
                // 300 + (30 − 20) = 310.
                var newWidth = currentSize + (event.x - (v.measuredWidth) / 2).roundToInt()
                var newHeight = (newWidth / ratio).roundToInt()

                // Control that the newWidth does not exceed the constraints
                if (newWidth > (boundWidth - 50)) newWidth = boundWidth - 50
                // The height cap is turned back into a width: with boundHeight 850 and ratio 2,
                // the width becomes 1600.
                if (newHeight > (boundHeight - 50)) newWidth =
                    ((boundHeight - 50)*ratio).roundToInt()
                // The minimum is a 40dp height expressed as a width. Because it is checked last,
                // it wins over both caps.
                if (newWidth < (PdfWidgetUtils.dpToPixels(launcher, 40f)*ratio)) {
                    newWidth =
                        (PdfWidgetUtils.dpToPixels(launcher, 40f)*ratio).roundToInt()
                }
                // The height is recomputed from the final width so the ratio holds after clamping:
                // 310 at ratio 2 gives 155.
                newHeight = (newWidth / ratio).roundToInt()
                launcher.findViewById<ImageButton>(R.id.created_signature_widget_view).apply {
                    layoutParams.apply {
                        width = newWidth
                        height = newHeight
                    }
                    requestLayout()
                }
                return true
            }
            else -> return false
        }
    }
}
