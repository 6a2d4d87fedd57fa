/*
 * Prompt for an output file name, prefilled with a default and labelled with the caller's title;
 * it shares its layout with the rename prompt. build inflates the layout, wires OK and cancel,
 * asks for the keyboard and shows the dialog. On OK the dialog closes before the trimmed name is
 * checked, so an empty or invalid name is reported to the listener after the dialog is already
 * gone.
 */
package app.dialog;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.listener.AudioListListener;
import app.editor.util.FileUtils;

public class SaveFileDialog extends BaseDialog {

    private Context context;
    private AudioListListener listener;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private EditText nameInput;
    private String defaultName = null;
    private String title = null;
    private int gravity;
    private TextView saveLabel;

    public SaveFileDialog(Context context, AudioListListener listener, String defaultName, String title) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.title = title;
    }

    private void confirmInput() {
        dismiss();
        String fileName = nameInput.getText().toString().trim();
        // The name is checked after trimming, so a name made only of spaces counts as empty.
        if (fileName.isEmpty() || fileName.matches("")) {
            listener.onEmptyName();
        } else if (FileUtils.hasInvalidChars(fileName)) {
            listener.onInvalidName();
        } else {
            // An accepted name is passed as both arguments of onNameConfirmed.
            listener.onNameConfirmed(nameInput.getText().toString().trim(), nameInput.getText().toString().trim());
        }
    }

    private void cancel() {
        listener.onCancel();
    }

    @Override
    public void build() {
        super.build();
        saveLabel = getView().findViewById(R.id.save);
        saveLabel.setText(title);
        nameInput = getView().findViewById(R.id.edt_name_file);
        nameInput.setText(defaultName);
        // The cursor is placed after the default name, so typing adds to it rather than replacing
        // it.
        nameInput.setSelection(nameInput.getText().length());
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        getView().findViewById(R.id.btn_local_ok).setOnClickListener(v -> confirmInput());
        getView().findViewById(R.id.btn_local_cancel).setOnClickListener(v -> cancel());
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save_file;
    }
}
