/*
 * Base for the app's AlertDialog popups: a subclass names its layout through getLayoutId, and
 * build inflates that layout and creates the dialog. getView, getDialog, show and dismiss rely on
 * build having run first, because until then the view and the dialog are null.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseDialog {

    private Context context;
    private AlertDialog dialog;
    private View view;
    private AlertDialog.Builder builder;

    public BaseDialog(Context context) {
        this.context = context;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public View getView() {
        return view;
    }

    public abstract int getLayoutId();

    public void dismiss() {
        dialog.dismiss();
    }

    public void build() {
        view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        builder = new AlertDialog.Builder(context);
        builder.setView(view);
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
