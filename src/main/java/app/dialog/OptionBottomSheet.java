/*
 * Bottom sheet of actions for one media item: it shows the item's title and forwards each button
 * tap to the matching OptionListener method. Everything is built in the constructor, and show and
 * dismiss do nothing if the dialog is absent. The sheet does not close itself on a tap, so closing
 * it is up to the caller.
 */
package app.dialog;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import dev.video.studio.model.AbsModel;
import dev.video.studio.model.GifModel;
import dev.video.studio.model.MusicModel;
import dev.video.studio.model.VideoModel;

public class OptionBottomSheet {

    Context context;
    AbsModel model;
    OptionListener listener;
    BottomSheetDialog dialog;
    TextView title;
    GifModel gif;
    VideoModel video;
    MusicModel music;
    /**
     * When true, the set-ringtone button is set to GONE, so it takes no space in the sheet.
     */
    boolean hideRingtone = false;

    public OptionBottomSheet(Context context, AbsModel model, OptionListener listener, boolean hideRingtone) {
        this.listener = listener;
        this.model = model;
        this.context = context;
        this.hideRingtone = hideRingtone;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option_bottom, null);
        this.title = (TextView) view.findViewById(R.id.btn_title);
        title.setText(model.getTitle());
        view.findViewById(R.id.btn_share).setOnClickListener((v) -> {
            listener.onShare();
        });
        view.findViewById(R.id.btn_delete).setOnClickListener((v) -> {
            listener.onDelete();
        });
        view.findViewById(R.id.btn_detail).setOnClickListener((v) -> {
            listener.onDetail();
        });
        // The display title is read from the model at click time, so a title changed on the model
        // shows up in the next rename prompt.
        view.findViewById(R.id.btn_rename).setOnClickListener(v -> listener.onRename(model.getTitle()));
        view.findViewById(R.id.btn_open_file).setOnClickListener(v -> listener.onOpenFile());
        view.findViewById(R.id.btn_set_ringtone).setOnClickListener(v -> listener.onSetRingtone());

        // Visibility is set in both branches so the result doesn't depend on the layout's default.
        if (hideRingtone) {
            view.findViewById(R.id.btn_set_ringtone).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btn_set_ringtone).setVisibility(View.VISIBLE);
        }
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Callbacks for the sheet's six buttons; none of them carries data except onRename, which
     * receives the model's title.
     */
    public interface OptionListener {
        void onRename(String title);

        void onDetail();

        void onDelete();

        void onShare();

        void onOpenFile();

        void onSetRingtone();
    }


}
