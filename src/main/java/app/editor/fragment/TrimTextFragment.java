/*
 * Shows a trim screen whose label depends on the "actrion" int argument: 0 gives the trim-video
 * text, and any other value gives the convert-to-GIF text. newInstance supplies the argument
 * bundle.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TrimTextFragment extends BaseFragment {

    public static TrimTextFragment newInstance(Bundle bundle) {
        TrimTextFragment fragment = new TrimTextFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trim_text_fragment;
    }

    @Override
    public void initViews() {
        TextView tvTrim = (TextView) findView(R.id.tv_trim);
        // Bundle.getInt returns 0 for a missing key, so a bundle without "actrion" also shows the
        // trim-video label.
        if (getArguments().getInt("actrion") == 0) {
            tvTrim.setText(getString(R.string.trim_video));
        } else {
            tvTrim.setText(getString(R.string.convert_to_gif));
        }
        tvTrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
