/*
 * Fragment that inflates the trim-video layout through BaseFragment's getLayoutId; newInstance
 * attaches the caller's bundle as its arguments before use.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.os.Bundle;

public class TrimVideoFragment extends BaseFragment{

    public static TrimVideoFragment newInstance(Bundle bundle){
        TrimVideoFragment fragment = new TrimVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trim_video;
    }

    @Override
    public void initViews() {

    }
}
