/*
 * Two hooks on a row that pair as the start and end of one gesture.
 */
package video.maker.app.listener;

/**
 * A row told by SwipeDragCallback when a drag or swipe starts on it and when it ends.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
