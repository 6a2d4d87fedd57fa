/*
 * Binds VideoModel rows for a VideoListFragment and reads and writes that fragment's actionMode
 * and allSelected fields to switch between a normal list and a selection mode. In selection mode
 * each row shows a checkbox, and taps change the item's selected flag, update allSelected and
 * report to fragment.onItemCheckChanged; outside it, taps, long presses and the more button go to
 * OnStudioItemListener by adapter position. Rows also show a date header when the day changes from
 * the row above.
 */
package app.studio.adapter;

import add_music_to_video.maker.video.mp3.R;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.fragment.VideoListFragment;
import app.editor.util.FileUtils;

import com.bumptech.glide.Glide;

import dev.video.studio.model.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudioVideoAdapter extends RecyclerView.Adapter<StudioVideoAdapter.StudioVideoViewHolder> {

    private OnStudioItemListener listener;
    private List<VideoModel> videos;
    private boolean multiSelect;
    private VideoListFragment fragment;

    public StudioVideoAdapter(List<VideoModel> videos, OnStudioItemListener listener, VideoListFragment fragment , boolean multiSelect) {
        this.videos = videos;
        this.listener = listener;
        this.fragment = fragment;
        this.multiSelect = multiSelect;
    }

    public void setVideos(List<VideoModel> videos) {
        this.videos = new ArrayList<>();
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public StudioVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studio_video_first_item, null);
        return new StudioVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StudioVideoViewHolder holder, final int position) {

        final VideoModel item = videos.get(position);
        // The checkbox state comes from the model's selected flag, so a recycled row does not keep
        // the previous item's tick; when this changes the box, the holder's checkbox listener runs
        // too.
        holder.checkBox.setChecked(videos.get(position).isSelected());
        holder.nameText.setText(item.getTitle());
        holder.timeText.setText(item.getResolution());
        holder.dateTimeText.setText(FileUtils.formatDuration(Long.parseLong(item.getDuration())));
        holder.durationText.setText(FileUtils.formatSize(item.getSize()));
        {
            // Glide is tied to the fragment, so the load follows its lifecycle; the file path is
            // wrapped as a file Uri.
            Glide.with(fragment)
                    .load(Uri.fromFile(new File(item.getPath())))
                    .into(holder.thumbnail);
            // Both branches set visibility on every bind, because holders are reused across mode
            // changes.
            if (fragment.actionMode) {
                if (fragment.allSelected) {
                    holder.checkBox.setChecked(videos.get(position).isSelected());
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.GONE);

            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.VISIBLE);
            }

            // getDate is parsed as epoch milliseconds. Shifted by the time zone's offset and
            // divided by 86400000 (one day), it gives a local day number, the day the header shows.
            final long item_day = FileUtils.localDay(videos.get(position).getDate());
            // Position 0 has no row above, so 0 is used here and the header is forced by the
            // position test below.
            final long before = position != 0 ? FileUtils.localDay(videos.get(position - 1).getDate()) : 0;

            // The header shows only when the row above falls on a later day. Example: above on day
            // 19500 and this row on 19499 gives days 1 and a header; both on 19499 give 0 and no
            // header; an earlier day above gives a negative value and no header.
            final long days = before - item_day;
            if (position == 0 || days >= 1) {
                holder.firstItemText.setText(FileUtils.formatDate(item.getDate(), "yyyy/MM/dd"));
                holder.firstItemText.setVisibility(View.VISIBLE);
            } else {
                holder.firstItemText.setVisibility(View.GONE);
            }

        }

    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class StudioVideoViewHolder extends RecyclerView.ViewHolder {
        //for date time
        private TextView firstItemText;
        private TextView nameText, timeText;
        private TextView dateTimeText, durationText;
        private CheckBox checkBox;
        private ImageView thumbnail;
        private ImageView moreButton;

        public StudioVideoViewHolder(View itemView) {
            super(itemView);
            firstItemText = itemView.findViewById(R.id.tv_first_item);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            dateTimeText = itemView.findViewById(R.id.tv_date_time);
            thumbnail = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);
            checkBox = itemView.findViewById(R.id.checkbox);
            durationText = itemView.findViewById(R.id.tv_time1);
            // The listener acts only in action mode, so setChecked outside it leaves the model
            // alone. Checking a box scans the whole list and sets allSelected only when every item
            // is selected; unchecking any box clears allSelected.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (fragment.actionMode) {
                    if (isChecked) {
                        videos.get(getAdapterPosition()).setSelected(true);
                        // For 3 items with 2 already selected, checking the third finds no
                        // unselected item and sets fragment.allSelected.
                        boolean allSelected = true;
                        for (VideoModel video : videos) {
                            if (!video.isSelected()) allSelected = false;
                        }
                        if (allSelected) {
                            fragment.allSelected = true;
                        }
                    } else {
                        fragment.allSelected = false;
                        videos.get(getAdapterPosition()).setSelected(false);
                    }
                    fragment.onItemCheckChanged(checkBox, getAdapterPosition());
                }
            });

            // In action mode a click toggles selection. The following setChecked also runs the
            // checkbox listener when the box changes, which sets allSelected.
            itemView.setOnClickListener(v -> {
                if (fragment.actionMode) {
                    final VideoModel videoModel = videos.get(getAdapterPosition());
                    // allSelected is cleared before the toggle; if the toggle checks the last
                    // unselected item, the checkbox listener sets it back to true.
                    fragment.allSelected = false;
                    if (videoModel.isSelected()) {
                        videoModel.setSelected(false);
                        checkBox.setChecked(videoModel.isSelected());
                    } else {
                        videoModel.setSelected(true);
                        checkBox.setChecked(videoModel.isSelected());
                    }
                    fragment.onItemCheckChanged(checkBox, getAdapterPosition());
                } else {
                    listener.onItemClick(getAdapterPosition());
                }

            });
            // The listener's return value decides whether the long press is consumed.
            itemView.setOnLongClickListener(v -> listener.onItemLongClick(getAdapterPosition()));
            moreButton.setOnClickListener(v -> listener.onItemMenuClick(getAdapterPosition()));
        }
    }

    /**
     * Callbacks for normal mode; each receives the adapter position of the row at the moment of
     * the event.
     */
    public interface OnStudioItemListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onItemMenuClick(int position);
    }
}
