package app.studio.adapter;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import video.maker.app.listener.OnItemClickListener;

import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import dev.video.studio.model.VideoModel;

import androidx.annotation.NonNull;

public class GalleryAdapter extends BaseRightAdapter<VideoModel, VideoFileViewHolder> {
    private Context context;
    private OnItemClickListener listener;

    public GalleryAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoFileViewHolder holder, int position) {
        // The base class binds first; the row's own fields are then filled from getItemAt(position).
        super.onBindViewHolder(holder, position);
        VideoFileViewHolder.bind(context, holder, getItemAt(position));
        holder.itemView.setOnClickListener(view -> {
            view.setPressed(true);
            // Keeps the pressed state visible for 200 ms. The position is read at the tap, so a
            // change to the list within the delay does not move the click to another row.
            int tapped = holder.getAdapterPosition();
            view.postDelayed(() -> {
                view.setPressed(false);
                Log.e("xxx", " index  " + tapped);
                listener.onItemClick(tapped);
            }, 200);
        });
    }

    @Override
    public VideoFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new VideoFileViewHolder(view);
    }

    /**
     * The delayed click reads this field when it fires, so a listener set within those 200 ms
     * receives that click.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
