/*
 * Shows a list of GIF files in a RecyclerView, one row per GifModel, with a date header above the
 * first row of each day and a checkbox per row while the owning GifListFragment is in action mode.
 * The adapter holds the caller's list and reads the fragment's inActionMode and allSelected flags
 * on every bind and tap, so the fragment must change those flags and call refresh() for rows to
 * switch between checkbox and more button. Selection lives in the models: checkbox and row taps
 * write isSelected and then call the fragment's onCheckChanged. Taps outside action mode, long
 * presses and the more button go to the GifItemListener.
 */
package app.studio.adapter;

import add_music_to_video.maker.video.mp3.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.fragment.GifListFragment;
import app.editor.util.Logger;
import app.editor.util.FileUtils;

import dev.video.studio.model.GifModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

    private List<GifModel> models;
    private GifItemListener listener;
    private boolean selectable;
    /**
     * Shared selection state, read on every bind and tap; the row listeners also write its
     * allSelected flag.
     */
    private GifListFragment fragment;

    public GifAdapter(List<GifModel> models, GifItemListener listener, GifListFragment fragment, boolean selectable) {
        this.models = models;
        this.listener = listener;
        this.fragment = fragment;
        this.selectable = selectable;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to it
     * appear on the next refresh(); every row is rebound since no diff is computed.
     */
    public void updateModels(List<GifModel> models) {
        this.models = new ArrayList<>();
        this.models = models;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row without touching the data, which is how changes to the fragment's flags or
     * to the models' isSelected become visible.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    // 0 marks the first item of a day (shows a date header), 1 any following item of the same day
    @Override
    public int getItemViewType(int position) {
        // getDate() must hold epoch milliseconds here; shifted by the time zone's offset,
        // 86,400,000 ms make one local day, the day the header shows.
        long curr = FileUtils.localDay(models.get(position).getDate());
        long prev = position != 0 ? FileUtils.localDay(models.get(position - 1).getDate()) : 0;
        // Days are compared, not times: in a newest-first list, day 19000 followed by day 18999
        // gives 1 and a header, while two items on day 19000 give 0 and no header; a later day
        // after an earlier one gives a negative difference and also no header.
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
    public @NonNull GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching keeps the layout params declared on the
        // row's root view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_studio, parent, false);
        return new GifViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final GifViewHolder holder, final int position) {
        Logger.log("cccccccccccccccc  " + models.get(position).getDate());
        final GifModel model = models.get(position);
        // Setting the state on a reused holder may fire the checkbox listener; in action mode that
        // writes the same state back to this row's model and reports it to the fragment.
        holder.checkBox.setChecked(models.get(position).isSelected());
        holder.nameText.setText((model).getTitle());
        holder.dateTimeText.setText(FileUtils.formatSize(model.getSize()) + "  " + FileUtils.describeFile(model.getPath()));
        try {
            // Decodes the GIF from its file on every bind; if it cannot be opened the IOException
            // is only printed and the image view keeps whatever it showed before.
            GifDrawable gifFromPath = new GifDrawable(model.getPath());
            holder.gifThumb.setImageDrawable(gifFromPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // A failing date format is caught so the rest of the row still binds; the header below
            // formats the same date without this guard.
            holder.timeText.setText(FileUtils.formatDate(model.getDate(), "yyyy/MM/dd HH:mm:ss"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Action mode swaps the more button for the checkbox, so in a bound row the two never show
        // together.
        if (fragment.inActionMode) {
            if (fragment.allSelected) {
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
        Logger.log("sizeeeee      " + models.size());

        return models.size();
    }

    /**
     * Positions come from getAdapterPosition() at tap time, which is RecyclerView.NO_POSITION (-1)
     * while the row is being removed; implementations must handle that value.
     */
    public interface GifItemListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position);
    }

    /**
     * Inner, not static, so its listeners read the adapter's current models, fragment and listener
     * when they fire, not when the holder was created.
     */
    public class GifViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView timeText;
        private TextView dateTimeText;
        private GifImageView gifThumb;
        private ImageView moreButton;
        private CheckBox checkBox;
        private TextView headerText;

        public GifViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            dateTimeText = itemView.findViewById(R.id.tv_date_time);
            gifThumb = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);
            checkBox = itemView.findViewById(R.id.checkbox);
            headerText = itemView.findViewById(R.id.tv_first_item);

            // Fires for user taps and for setChecked calls from bind and the row click alike;
            // outside action mode it changes nothing.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (fragment.inActionMode) {
                    if(isChecked){
                        models.get(getAdapterPosition()).setSelected(true);
                        // Checking a box marks its model and scans the whole list: with three
                        // models and two already selected, checking the third sets allSelected;
                        // unchecking any box clears it at once.
                        boolean allSelected = true;
                        for(GifModel gif : models){
                            if(!gif.isSelected()){
                                allSelected = false;
                            }
                        }
                        if(allSelected){
                            fragment.allSelected = true;
                        }
                    }else{
                        fragment.allSelected=false;
                        models.get(getAdapterPosition()).setSelected(false);
                    }
                    fragment.onCheckChanged(checkBox, getAdapterPosition());
                }
            });

            // In action mode a tap toggles the model and syncs the checkbox, whose listener sets
            // allSelected; the change is reported again, which onCheckChanged's contains checks
            // make a no-op. Otherwise the listener gets the tap.
            itemView.setOnClickListener(view -> {

                if (fragment.inActionMode) {
                    final GifModel model = models.get(getAdapterPosition());
                    // Cleared before toggling; if this tap selects the last unselected item, the
                    // checkbox listener sets it back to true.
                    fragment.allSelected=false;
                    if (model.isSelected()) {
                        model.setSelected(false);
                        checkBox.setChecked(model.isSelected());
                    } else {
                        model.setSelected(true);

                        checkBox.setChecked(model.isSelected());

                    }
                    fragment.onCheckChanged(checkBox, getAdapterPosition());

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
