/*
 * Lists audio files as rows with title, timestamp, size, bitrate and duration, and a date header
 * above the first row of each day. Selection is shared with the AudioListFragment held in
 * selection: its inActionMode flag decides whether a row shows a checkbox or a more button and
 * whether a tap selects or opens, while the row listeners set allChecked when every model ends up
 * selected and clear it on any uncheck. Checkbox and row taps update the model's isSelected before
 * calling the fragment's onCheckChanged. setData replaces the list and rebinds all rows.
 */
package app.studio.adapter;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.fragment.AudioListFragment;
import app.editor.util.FileUtils;

import dev.video.studio.model.MusicModel;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    private List<MusicModel> models;
    private MusicItemListener listener;
    private boolean selectable;
    /**
     * Read on every bind and tap; the row listeners also write its allChecked flag.
     */
    private AudioListFragment selection;

    public MusicAdapter(List<MusicModel> models, MusicItemListener listener, AudioListFragment fragment, boolean selectable) {
        this.models = models;
        this.listener = listener;
        this.selection = fragment;
        this.selectable = selectable;
    }

    /**
     * Keeps the given list itself, not a copy, and rebinds every row since no diff is computed.
     */
    public void setData(List<MusicModel> models) {
        this.models = new ArrayList<>();
        this.models = models;
        notifyDataSetChanged();
    }

    // 0 marks the first item of a day (shows a date header), 1 any following item of the same day
    @Override
    public int getItemViewType(int position) {
        // getDate() must hold epoch milliseconds; a non-numeric value throws
        // NumberFormatException. Shifted by the time zone's offset and divided by 86,400,000, it
        // gives a local day index, the day the header shows.
        long curr = FileUtils.localDay(models.get(position).getDate());
        long prev = position != 0 ? FileUtils.localDay(models.get(position - 1).getDate()) : 0;
        // Only the day matters: in a newest-first list, an item at 00:01 followed by one at 23:59
        // the evening before differ by 1, so the second row gets a header though the two are two
        // minutes apart.
        long dayDiff = prev - curr;

        // The first row always opens a day, whatever prev held.
        if (position == 0) return 0;
        if (dayDiff < 1) {
            return 1;
        } else {
            return 0;
        }
    }


    @Override
    public @NonNull MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Both view types inflate the same layout; the type only drives the header in bind.
        // Inflating with a null root drops the layout attributes of the row's root view, so
        // RecyclerView supplies default layout params.
        switch (viewType) {
            case 0:
                View root = inflater.inflate(R.layout.item_studio_audio, null);
                return new MusicViewHolder(root);
            case 1:
                View root2 = inflater.inflate(R.layout.item_studio_audio, null);
                return new MusicViewHolder(root2);
        }
        // Not reached, since getItemViewType only returns 0 or 1.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final MusicViewHolder holder, final int position) {
        final MusicModel model = models.get(position);
        // Setting the state on a reused holder may fire the checkbox listener; in action mode that
        // writes the same state back to this row's model and reports it to the fragment.
        holder.checkBox.setChecked(models.get(position).isSelected());
        holder.nameText.setText((model).getTitle());
        holder.timeText.setText(FileUtils.formatDate(model.getDate(), "yyyy/MM/dd HH:mm:ss"));
        // For a 320 bitrate the middle part reads "320kbps", with two spaces between size, bitrate
        // and duration.
        holder.dateTimeText.setText(FileUtils.formatSize(model.getFileSize()) + "  " + model.getBitrate() + "kbps  " + FileUtils.formatDuration(model.getDuration()));
        // Action mode swaps the more button for the checkbox, so in a bound row the two never show
        // together.
        if (selection.inActionMode) {
            if (selection.allChecked) {
                holder.checkBox.setChecked(models.get(position).isSelected());
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);

        }

        // Reuses the day comparison from getItemViewType, so the header appears exactly on rows
        // that open a new day.
        if (getItemViewType(position) != 0) {
            holder.headerText.setVisibility(View.GONE);
        } else {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(FileUtils.formatDate(model.getDate(), "yyyy/MM/dd"));

        }
    }


    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Positions come from getAdapterPosition() at tap time, which is RecyclerView.NO_POSITION (-1)
     * while the row is being removed.
     */
    public interface MusicItemListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position);

    }

    /**
     * Inner, not static, so its listeners read the adapter's current models, selection and
     * listener when they fire.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView timeText;
        private TextView dateTimeText;
        private ImageView thumbImage;
        private ImageView moreButton;
        private CheckBox checkBox;
        private TextView headerText;

        public MusicViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            dateTimeText = itemView.findViewById(R.id.tv_date_time);
            thumbImage = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);
            checkBox= itemView.findViewById(R.id.checkbox);
            headerText=itemView.findViewById(R.id.tv_first_item);

            // Fires for user taps and for setChecked calls from bind and the row click alike;
            // outside action mode it changes nothing.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (selection.inActionMode) {
                    if(isChecked){
                        models.get(getAdapterPosition()).setSelected(true);
                        // With three models and two already selected, checking the third sets
                        // allChecked; unchecking any box clears it at once.
                        boolean allSelected = true;
                        for(MusicModel music : models){
                            if(!music.isSelected()){
                                allSelected = false;
                            }
                        }
                        if(allSelected){
                            selection.allChecked = true;
                        }
                    }else{
                        selection.allChecked=false;
                        models.get(getAdapterPosition()).setSelected(false);
                    }

                    selection.onCheckChanged(checkBox, getAdapterPosition());
                }
            });

            // In action mode a tap toggles the model and mirrors it on the checkbox. Otherwise the
            // tap goes to the listener.
            itemView.setOnClickListener(view -> {

                if (selection.inActionMode) {
                    final MusicModel model = models.get(getAdapterPosition());
                    // Cleared before toggling; if this tap selects the last unselected item, the
                    // checkbox listener sets it back to true.
                    selection.allChecked=false;
                    if (model.isSelected()) {
                        model.setSelected(false);
                        checkBox.setChecked(model.isSelected());
                    } else {
                        model.setSelected(true);

                        checkBox.setChecked(model.isSelected());

                    }
                    selection.onCheckChanged(checkBox, getAdapterPosition());

                } else {

                    listener.onItemClick(getAdapterPosition());

                }

            });
            // The listener's return value decides whether the long press is consumed.
            itemView.setOnLongClickListener(v -> listener.onItemLongClick(getAdapterPosition()));

            moreButton.setOnClickListener(v -> listener.onMoreClick(getAdapterPosition()));
        }
    }
}
