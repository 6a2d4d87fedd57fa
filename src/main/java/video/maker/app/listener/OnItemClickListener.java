/*
 * A single-method callback that passes the adapter position of a clicked row.
 */
package video.maker.app.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
