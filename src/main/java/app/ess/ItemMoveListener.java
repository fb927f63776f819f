package app.ess;

/**
 * Told when a dragged row moves from one position to another.
 */
public interface ItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);
}
