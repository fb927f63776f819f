package app.ess;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row's drag handle is touched, so that the list can start dragging that row.
 */
public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
