/*
 * Holds a gallery row's name, avatar, size and date views, found by id when the row is created.
 * The static bind fills the name, puts the formatted duration and the describeFile text into
 * sizeText, and loads the image for the item's path into avatar with Glide.
 */
package app.studio.adapter;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.util.FileUtils;

import com.bumptech.glide.Glide;

import dev.video.studio.model.VideoModel;

public class VideoFileViewHolder  extends RecyclerView.ViewHolder {

    TextView nameText;

    ImageView avatar;

    TextView sizeText;

    TextView dateText;


    public VideoFileViewHolder(View view) {
        super(view);
        nameText = view.findViewById(R.id.name);
        avatar = view.findViewById(R.id.avatar);
        sizeText = view.findViewById(R.id.size);
        dateText = view.findViewById(R.id.dateCreate);

    }

    /**
     * The duration (format) must parse as a decimal long, or parseLong throws.
     */
    public static void bind(Context context, VideoFileViewHolder holder, VideoModel item) {

        holder.nameText.setText(item.getTitle());
        // describeFile receives the name and the formatted size joined into one string.
        holder.sizeText.setText(FileUtils.formatDuration(Long.parseLong(item.getDuration())) + "  " +  FileUtils.describeFile(item.getPath() + "  " +  FileUtils.formatSize(item.getSize())));
        // Glide is given the path string itself, tied to the passed context rather than a
        // fragment.
        Glide.with(context)
                .load(item.getPath())
                .into(holder.avatar);

    }
}
