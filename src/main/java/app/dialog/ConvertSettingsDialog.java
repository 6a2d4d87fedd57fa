/*
 * Save prompt for a conversion that asks for an output name, lets the user pick fast or slow mode,
 * and forwards a tap on the resolution row to a callback. The constructor builds the dialog but
 * does not show it, so the caller calls show. On OK the dialog closes first, and then the trimmed
 * name is reported to the listener as empty, as containing invalid characters, or as accepted. The
 * caller reads isSlow afterwards to get the chosen mode.
 */
package app.dialog;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.AudioListListener;
import app.editor.util.FileUtils;
import app.editor.util.Logger;

import dev.video.studio.model.VideoModel;

public class ConvertSettingsDialog extends BaseDialog {

    private Context context;
    private AudioListListener listener;
    private EditText nameInput;
    private TextView previewText;
    private VideoModel video;
    // true when the slow conversion option is chosen
    private boolean slowSelected;
    private int selectedMode = 1;
    private TextView fastLabel;
    private ResolutionChooser resolutionListener;
    private ImageView fastIcon, slowIcon;
    private View resolutionRow;

    public ConvertSettingsDialog(Context context, AudioListListener listener, VideoModel video, ResolutionChooser resolutionListener) {
        super(context);
        this.listener = listener;
        this.video = video;
        this.context = context;
        // All fields are set before build runs, because build reads context for the label strings
        // and the click handlers use both listeners.
        this.resolutionListener = resolutionListener;
        build();
    }

    private void onConfirm() {
        dismiss();
        String fileName = nameInput.getText().toString().trim();
        if (fileName.isEmpty()) {
            listener.onEmptyName();
        } else {
            if (FileUtils.hasInvalidChars(fileName)) {
                listener.onInvalidName();
            } else {
                // The accepted trimmed name is sent as both arguments of onNameConfirmed.
                listener.onNameConfirmed(nameInput.getText().toString().trim(), nameInput.getText().toString().trim());
            }
        }
    }

    private void onCancel() {
        listener.onCancel();
    }

    @Override
    public void build() {
        super.build();
        fastIcon = getView().findViewById(R.id.iv_fast);
        slowIcon = getView().findViewById(R.id.iv_slow);
        fastLabel = (TextView) getView().findViewById(R.id.tv_fast);
        // The fast label shows the fast text followed by the recommend text in parentheses.
        fastLabel.setText(context.getString(R.string.fast) + "(" + context.getString(R.string.recommend) + ")");
        nameInput = (EditText) getView().findViewById(R.id.edt_file_name);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        video.getResolution();

        Logger.log("xxx " + video.getResolution());
        getView().findViewById(R.id.view_fast_convert).setOnClickListener(v -> selectFast());
        getView().findViewById(R.id.view_slow_convert).setOnClickListener(v -> selectSlow());
        getView().findViewById(R.id.tv_ok).setOnClickListener(v -> onConfirm());
        getView().findViewById(R.id.tv_cancel).setOnClickListener(v -> onCancel());
        // Choosing a resolution is left entirely to the callback; this dialog keeps no resolution
        // value of its own.
        getView().findViewById(R.id.view_choose_resolution).setOnClickListener(v -> resolutionListener.onChooseResolution());
    }

    public View getPreviewView() {
        return this.previewText;
    }

    public boolean isSlow() {
        return this.slowSelected;
    }

    private void setPreview(String preview) {
        this.previewText.setText(preview);
    }

    private void reset() {
    }

    /**
     * Each selection swaps the two radio icons so that only one shows as checked. slowSelected
     * starts false, so fast counts as chosen until the slow row is tapped.
     */
    private void selectFast() {
        this.slowSelected = false;
        this.fastIcon.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        this.slowIcon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
    }

    private void selectSlow() {
        this.slowSelected = true;
        this.slowIcon.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        this.fastIcon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save;
    }

    public interface ResolutionChooser {
        void onChooseResolution();
    }

}
