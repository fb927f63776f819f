package app.launcher

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

import com.symedor.signplysdk.activity.SignplySDKLauncher

/**
 * Drag listener that controls that the widget bounds do not exceed PDF view size
 * @param launcher is needed to call local properties related to dragging view and margins
 * @param boundWidth is the PDF view width from where the widget must not exceed
 * @param boundHeight is the PDF view height from where the widget must not exceed
 */

class WidgetDragListener(
    private val launcher: SignplySDKLauncher,
    private val boundWidth: Int,
    private val boundHeight: Int
) : View.OnTouchListener {
    @SuppressLint("NewApi")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // performClick runs on every event so click and accessibility handling still fire; the
        // touched view is a handle whose parent is what moves.
        view.performClick()
        val draggedView = view.parent as View
        when (event.action) {
            MotionEvent.ACTION_DOWN ->                 // Register point of reference at the time of initial touch
                {
                // Keeps the offset between the view and the raw touch, so moves hold the finger's
                // grab point.
                launcher.touchX = draggedView.x - event.rawX
                launcher.touchY = draggedView.y - event.rawY
            }
            MotionEvent.ACTION_MOVE ->                   // Control that moved view does not exceed PDF view bound defining margins
                {
                // Free movement is skipped only when the view matches the bounds in both
                // dimensions.
                if (view.width != boundWidth || view.height != boundHeight) {
                    draggedView.animate()
                        .x(event.rawX + launcher.touchX)
                        .y(event.rawY + launcher.touchY)
                        .setDuration(0)
                        .start()
                }
                // These clamps run after the free move and override it per axis. With bound 1000,
                // width 200 and margin 10, x is capped at 790 on the right and -10 on the left.
                if (event.rawX + launcher.touchX + view.width + launcher.bottomMargin > boundWidth) {
                    draggedView.animate()
                        .x((boundWidth - view.width - launcher.bottomMargin).toFloat()).setDuration(
                            0)
                        .start()
                }
                if (event.rawX + launcher.touchX + launcher.bottomMargin < 0) {
                    draggedView.animate()
                        .x(-launcher.bottomMargin.toFloat()).setDuration(0).start()
                }
                if (event.rawY + launcher.touchY + view.height + launcher.bottomMargin > boundHeight) {
                    draggedView.animate()
                        .y((boundHeight - view.height - launcher.bottomMargin).toFloat()).setDuration(
                            0)
                        .start()
                }
                if (event.rawY + launcher.touchY + launcher.bottomMargin < 0) {
                    draggedView.animate()
                        .y(-launcher.bottomMargin.toFloat()).setDuration(0).start()
                }
            }
            else -> return false
        }
        return true
    }
}
