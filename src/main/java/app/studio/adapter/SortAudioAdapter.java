/*
 * Shows a reorderable list of VideoModel rows and carries out the drag and swipe edits that an
 * ItemTouchHelper reports through ItemTouchHelperAdapter. The list passed in is edited in place,
 * and after each remove or swap the whole list is handed to the VideoListStore to save before the
 * RecyclerView is told. Dragging starts from a row's handle: touching it calls back the
 * OnStartDragListener with that row's holder.
 */
package app.studio.adapter;

import androidx.core.view.MotionEventCompat;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import video.maker.app.listener.ItemTouchHelperAdapter;
import video.maker.app.listener.VideoListStore;
import app.editor.util.FileUtils;

import dev.video.studio.model.VideoModel;

import java.util.Collections;
import java.util.List;

public class SortAudioAdapter extends RecyclerView.Adapter<SortAudioAdapter.SortViewHolder>
        implements ItemTouchHelperAdapter {
    private Context context;
    private List<VideoModel> videos;
    private OnStartDragListener dragListener;
    private VideoListStore store;

    public SortAudioAdapter(List<VideoModel> videos, Context context, OnStartDragListener dragListener, VideoListStore store) {
        this.videos = videos;
        this.context = context;
        this.dragListener = dragListener;
        this.store = store;
    }

    @Override
    public void onBindViewHolder(@NonNull
                                         final SortViewHolder holder, int position) {
        final VideoModel item = videos.get(position);
        holder.nameText.setText(item.getTitle());
        // The duration string must parse as a decimal long; artistText shows the formatted
        // duration and durationText the formatted size.
        holder.artistText.setText(FileUtils.formatDuration(Long.parseLong(item.getDuration())));
        holder.durationText.setText(FileUtils.formatSize(
                item.getSize()));
        holder.dragHandle.setOnTouchListener((view, event) -> {
            // Only the first touch of a gesture starts the drag; returning false leaves the event
            // unconsumed.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                dragListener.onStartDrag(holder);
            }
            return false;
        });

    }

    @Override
    @NonNull
    public SortViewHolder onCreateViewHolder(@NonNull
                                                     ViewGroup parent,
                                             int viewType) {

        return new SortViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_audio, null));
    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onItemSwipe(int position) {
        // The item leaves the shared list before saving, so the saved list and the removal notice
        // describe the same contents.
        videos.remove(position);
        store.save(videos);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Each call swaps two rows, so a drag from 2 to 4 reported as 2 to 3 and then 3 to 4 turns
        // A B C D E into A B D E C, with the dragged item at 4 and the others shifted up by one.
        Collections.swap(videos, fromPosition, toPosition);
        store.save(videos);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public class SortViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView artistText;
        private TextView durationText;
        private ImageView dragHandle;

        public SortViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.iv_sort);
            nameText = (TextView) itemView.findViewById(R.id.name_song);
            artistText = (TextView) itemView.findViewById(R.id.name_artist);
            durationText = (TextView) itemView.findViewById(R.id.duration);
        }
    }
}
