/*
 * Creates the add-music tab with the caller's bundle as its arguments and inflates a fixed layout.
 * BaseFragment's onViewCreated then runs the default initViews and setupToolbar, which do nothing.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.os.Bundle;

/**
 * The add-music tab of EditPagerWithVideoAdapter. The music itself is picked and mixed in
 * VideoEditorFragment, so this tab only holds the bundle it was given.
 */
public class AddMusicFragment extends BaseFragment {

    public static AddMusicFragment newInstance(Bundle bundle) {
        AddMusicFragment fragment = new AddMusicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_music;
    }
}
