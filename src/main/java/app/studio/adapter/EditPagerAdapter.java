/*
 * Supplies three pages to a fragment pager, each a TrimTextFragment built from a fresh Bundle that
 * carries the constructor's VideoModel under "video_model". The position decides the "actrion"
 * value written into that bundle: 0 for the cutter page, 1 for the gif page, and none for the
 * add-music page.
 */
package app.studio.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.editor.fragment.TrimTextFragment;

import dev.video.studio.model.VideoModel;

public class EditPagerAdapter extends FragmentPagerAdapter {
    public static final int INDEX_CUTTER = 0;
    public static final int INDEX_GIF = 1;
    public static final int INDEX_ADD_MUSIC = 2;

    private static final String TITLE_CUTTER = "Cutter";
    private static final String TITLE_GIF = "Gif";

    private static final String TITLE_ADD_MUSIC = "Add Music";

    /**
     * Its length is the page count, so the pager asks only for positions 0 to 2, which match the
     * INDEX constants.
     */
    private String[] titles = {TITLE_CUTTER, TITLE_GIF, TITLE_ADD_MUSIC};
    private VideoModel video;
    private String label;

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putParcelable("video_model", video);

        switch (position) {
            case INDEX_CUTTER:
                args.putInt("actrion", 0);
                return TrimTextFragment.newInstance(args);

            case INDEX_GIF:
                args.putInt("actrion", 1);
                return TrimTextFragment.newInstance(args);

            case INDEX_ADD_MUSIC:
                return TrimTextFragment.newInstance(args);

            default:
                return null;
        }
    }

    public EditPagerAdapter(FragmentManager fm, VideoModel video) {
        super(fm);
        this.video = video;
    }
}
