/*
 * Supplies three editing pages to a fragment pager, each given a new Bundle that holds the
 * constructor's VideoModel under "video_model". Position 0 builds a VideoEditorFragment with
 * "actrion" 0, position 1 a TrimVideoFragment with "actrion" 1, and position 2 an AddMusicFragment
 * with no action value.
 */
package app.studio.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.editor.fragment.VideoEditorFragment;
import app.editor.fragment.TrimVideoFragment;
import app.editor.fragment.AddMusicFragment;

import dev.video.studio.model.VideoModel;

public class EditPagerWithVideoAdapter extends FragmentPagerAdapter {
    public static final int INDEX_CUTTER = 0;
    public static final int INDEX_GIF = 1;
    public static final int INDEX_ADD_MUSIC = 2;

    private static final String TITLE_CUTTER = "Cutter";
    private static final String TITLE_GIF = "Gif";

    private static final String TITLE_ADD_MUSIC = "Add Music";

    private String[] titles = {TITLE_CUTTER, TITLE_GIF, TITLE_ADD_MUSIC};

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        // A new Bundle is made per call, so pages never share argument objects;
        // FragmentPagerAdapter asks for a page only when it holds no fragment for that position
        // yet.
        Bundle args = new Bundle();
        args.putParcelable("video_model", video);

        switch (position) {
            case INDEX_CUTTER:
                args.putInt("actrion", 0);
                return VideoEditorFragment.newInstance(args);

            case INDEX_GIF:
                args.putInt("actrion", 1);
                return TrimVideoFragment.newInstance(args);

            case INDEX_ADD_MUSIC:
                return AddMusicFragment.newInstance(args);

            default:
                return null;
        }


    }

    private VideoModel video;
    private String label;

    public EditPagerWithVideoAdapter(FragmentManager fm, VideoModel video, String label) {
        super(fm);
        this.video = video;
        this.label = label;

    }
}
