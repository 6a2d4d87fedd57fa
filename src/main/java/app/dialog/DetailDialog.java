/*
 * Information popup that builds and shows itself as soon as it is constructed; the caller attaches
 * the yes-button action afterwards with setOnYesClickListener.
 */
package app.dialog;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.view.View;

public class DetailDialog extends BaseDialog {

    public DetailDialog(Context context) {
        super(context);
        build();
        show();
    }

    public void setOnYesClickListener(View.OnClickListener listener) {
        getView().findViewById(R.id.btn_yes_detail).setOnClickListener(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_detail;
    }


}
