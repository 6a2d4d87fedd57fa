/*
 * Two callbacks by position: a move from one index to another, and a swipe at one index.
 */
package video.maker.app.listener;

/**
 * What SwipeDragCallback reports to a reorderable adapter.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSwipe(int position);
}
