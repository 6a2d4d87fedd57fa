/*
 * Connects an ItemTouchHelper to an ItemTouchHelperAdapter: drags over a row of the same view type
 * become onItemMove calls, and finished swipes become onItemSwipe calls. Dragging starts on long
 * press, while touch swipes on the item view are turned off, so swipe flags only matter for swipes
 * started in code. The allowed directions depend on the layout manager, and holders implementing
 * ItemTouchHelperViewHolder are told when a gesture selects and releases them.
 */
package app.studio.adapter;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import video.maker.app.listener.ItemTouchHelperAdapter;
import video.maker.app.listener.ItemTouchHelperViewHolder;

public class SwipeDragCallback extends ItemTouchHelper.Callback {

    public static final float DEFAULT_ALPHA = 1.0f;
    private final ItemTouchHelperAdapter adapter;

    public SwipeDragCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The row fades with distance: dX 270 on a 1080-pixel-wide row gives alpha 1 - 0.25 =
            // 0.75, and a full-width swipe reaches 0.
            final float alpha = DEFAULT_ALPHA - Math.abs(dX) / (float)viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags and idle frames keep the default drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap places.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A grid drags in four directions with no swipe; any other layout drags only up and down
        // and allows start and end swipes.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        adapter.onItemSwipe(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a gesture that begins, not the return to idle, selects the holder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder simpleViewHolder = (ItemTouchHelperViewHolder)viewHolder;
            simpleViewHolder.onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);

    }
    @Override public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Restores the full opacity that a swipe fade lowered, since the view may be reused for
        // another row.
        viewHolder.itemView.setAlpha(DEFAULT_ALPHA);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder simpleViewHolder = (ItemTouchHelperViewHolder)viewHolder;
            simpleViewHolder.onItemClear();
        }
    }
}
