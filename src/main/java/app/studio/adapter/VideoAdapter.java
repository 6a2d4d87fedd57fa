/*
 * Binds video rows for the yalantis multiselection library's left-hand list: the base class holds
 * the VideoModel items and does its own binding, and each row's content is filled by
 * VideoFileViewHolder.bind. A tap shows the pressed state for 200 ms and then reports the row's
 * position to the current OnItemClickListener, which setListener may replace at any time.
 */
package app.studio.adapter;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import video.maker.app.listener.OnItemClickListener;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;

import dev.video.studio.model.VideoModel;

public class VideoAdapter extends BaseLeftAdapter<VideoModel, VideoFileViewHolder>  {

    private Context context;
    private OnItemClickListener listener;


    public VideoAdapter(Context context,OnItemClickListener itemClickListener) {
        super(VideoModel.class);
        this.context=context;
        listener=itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoFileViewHolder holder, int position) {
        // The base class binds first, then the row's content and click handling are set on top.
        super.onBindViewHolder(holder, position);

        VideoFileViewHolder.bind(context,holder,getItemAt(position));

        // show the pressed state briefly before reporting the click
        holder.itemView.setOnClickListener(view -> {
            view.setPressed(true);
            view.postDelayed(() -> {
                view.setPressed(false);
                // Position and listener are read when the 200 ms delay ends, so a row moved
                // meanwhile reports its new position, a removed one reports -1, and a listener set
                // through setListener in between receives the click.
                listener.onItemClick(holder.getAdapterPosition());
            }, 200);

        });
    }

    @Override
    public VideoFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new VideoFileViewHolder(view);

    }

    public void setListener(OnItemClickListener itemClickListener) {
        listener=itemClickListener;
    }
}
