/*
 * Supplies the three home tabs to a fragment pager: a video list, an audio list and a gif list
 * fragment, each made by its newInstance() with no arguments. The page count comes from titles,
 * and getItem maps each INDEX constant to one fragment.
 */
package app.studio.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.editor.fragment.GifListFragment;
import app.editor.fragment.AudioListFragment;
import app.editor.fragment.VideoListFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    public static final int INDEX_VIDEO = 0;
    public static final int INDEX_MP3_CONVERT = 1;
    public static final int INDEX_GIF = 2;

    private static final String TITLE_VIDEO = "Video";
    private static final String TITLE_MP3_CONVERT = "Mp3 Convert";
    private static final String TITLE_GIF = "Gif";


    @Override
    public int getCount() {
        // The count follows titles, so each added title needs a matching case in getItem().
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case INDEX_VIDEO:
                return VideoListFragment.newInstance();
            case INDEX_MP3_CONVERT:
                return AudioListFragment.newInstance();

            case INDEX_GIF:
                return GifListFragment.newInstance();

            default:
                // Positions past the last index get null; the pager does not ask for them while
                // getCount matches the switch.
                return null;
        }
    }

    private String[] titles = {TITLE_VIDEO, TITLE_MP3_CONVERT, TITLE_GIF};

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
