/*
 * Shows audio files as plain rows of title, duration and a thumbnail loaded with Glide from each
 * model's path, with no selection, headers or view types. A row tap passes its adapter position to
 * the SimpleMusicItemListener, and updateModels swaps in the caller's list and rebinds all rows.
 */
package app.studio.adapter;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.util.FileUtils;

import dev.video.studio.model.MusicModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SimpleMusicAdapter extends RecyclerView.Adapter<SimpleMusicAdapter.SimpleMusicViewHolder> {

    /**
     * Kept for the Glide requests in bind; inflation uses the parent's context instead.
     */
    private Context context;

    private List<MusicModel> models;
    private SimpleMusicItemListener listener;

    public SimpleMusicAdapter(Context context, List<MusicModel> models, SimpleMusicItemListener listener) {
        this.context = context;
        this.models = models;
        this.listener = listener;
    }

    /**
     * Keeps the given list itself, not a copy, and rebinds every row since no diff is computed.
     */
    public void updateModels(List<MusicModel> models) {
        this.models = new ArrayList<>();
        this.models = models;
        notifyDataSetChanged();
    }


    @Override
    public @NonNull SimpleMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the layout params declared on the
        // row's root view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        return new SimpleMusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SimpleMusicViewHolder holder, final int position) {
        final MusicModel model = models.get(position);

        holder.nameText.setText((model).getTitle());
        holder.timeText.setText(FileUtils.formatDuration(model.getDuration()));
        // Glide loads the thumbnail from the file, tied to the stored context's lifecycle.
        com.bumptech.glide.Glide.with(context).load(Uri.fromFile(new File(model.getPath()))).into(holder.thumbImage);



    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * The position may be RecyclerView.NO_POSITION (-1) if the row is being removed when tapped.
     */
    public interface SimpleMusicItemListener {
        void onItemClick(int position);

    }

    public class SimpleMusicViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView timeText;
        private ImageView thumbImage;

        public SimpleMusicViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            thumbImage = itemView.findViewById(R.id.iv_thumb);

            // The position is read at tap time, so a row that shifted after binding still reports
            // where it now is.
            itemView.setOnClickListener(view -> listener.onItemClick(getAdapterPosition()));
        }
    }
}
