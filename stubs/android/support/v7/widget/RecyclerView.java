package android.support.v7.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the old support library's RecyclerView (recyclerview-v7 21, not served here), which the
 * served floating action button links against for attachToRecyclerView. Nothing in the app attaches
 * the button to one, so this only keeps the button's class loadable.
 */
public class RecyclerView extends FrameLayout {

    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * Drops the listener, unlike the real RecyclerView, which calls it on scrolls.
     */
    public void setOnScrollListener(OnScrollListener listener) {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
