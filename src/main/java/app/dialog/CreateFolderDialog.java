/*
 * Prompt for a new folder name under a parent path, with a preview line that shows the resulting
 * path as the user types. The constructor does not build; calling build inflates the layout, wires
 * the buttons, asks for the keyboard and shows the dialog. Unlike the other name prompts, it stays
 * open when the name is empty or invalid and closes only after an accepted name has been reported.
 */
package app.dialog;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.listener.AudioListListener;
import app.editor.util.FileUtils;

public class CreateFolderDialog extends BaseDialog {

    private Context context;
    private AudioListListener listener;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private EditText nameInput;
    private String defaultName = null;
    private String title = null;
    private int gravity;
    private String parentPath;
    private TextView previewText;
    private TextView saveButton;

    public CreateFolderDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets context, listener and parentPath, which build and confirmInput
     * both use.
     */
    public CreateFolderDialog(Context context, AudioListListener listener, String defaultName, String title, String parentPath) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.title = title;
        this.parentPath = parentPath;
    }


    private void confirmInput() {
        String fileName = nameInput.getText().toString().trim();
        if (fileName.isEmpty()) {
            listener.onEmptyName();
        } else if (FileUtils.hasInvalidChars(fileName)) {
            listener.onInvalidName();
        } else {
            // The name is appended directly, so parentPath must end with a separator: "/a/b/" and
            // "Clips" give "/a/b/Clips". The field keeps the joined path afterwards.
            parentPath = (parentPath + fileName);
            listener.onNameConfirmed(fileName, parentPath);
            dismiss();
        }
    }

    private void cancel() {
        listener.onCancel();
    }

    @Override
    public void build() {
        super.build();
        previewText = (TextView) getView().findViewById(R.id.tv_preview);
        // The first preview ends in the fixed folder name rather than in defaultName; it switches
        // to the typed text on the first edit.
        previewText.setText(context.getString(R.string.foler_will_be_create) + ": " + parentPath + "BsVideoEditor");
        saveButton = (TextView) getView().findViewById(R.id.save);
        saveButton.setText(context.getString(R.string.create_new_folder));
        nameInput = getView().findViewById(R.id.edt_name_file);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setText(defaultName);
        nameInput.setSelection(nameInput.getText().length());
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit rebuilds the preview from parentPath and the full current text.
                previewText.setText(context.getString(R.string.foler_will_be_create) + ": " + parentPath + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getView().findViewById(R.id.btn_local_ok).setOnClickListener(v -> confirmInput());
        getView().findViewById(R.id.btn_local_cancel).setOnClickListener(v -> cancel());
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save_create_folder;
    }
}
