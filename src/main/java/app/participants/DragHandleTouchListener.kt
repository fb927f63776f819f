package app.participants

import android.view.MotionEvent
import android.view.View

/**
 * Class used to handle the touch listener of the participant drag handler
 *
 * @param holder ParticipantViewHolder with the participant information
 */
class DragHandleTouchListener(private val holder: ParticipantViewHolder) : View.OnTouchListener {

    /**
     * Called when a touch event is dispatched to a view
     *
     * @param v The view that was touched
     * @param event The MotionEvent containing the touch event
     * @return false as the touch event is not consumed
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The drag starts on the first finger down on the handle, with no long press.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            holder.dragStartListener.onStartDrag(holder)
        }
        // The event is not consumed, so other handlers still receive it.
        return false
    }
}
