/*
 * Hosts the video list, audio list and GIF list pages in a ViewPager under one toolbar search box.
 * initViews builds the pager and tabs from the "open_fragment" argument and creates every page up
 * front, so each page can be given a callback that clears search focus. setupToolbar installs the
 * search menu, and each text change is passed to the filter method of every added page. searchView
 * is set only by setupSearchView, so the focus callbacks check it for null. Tab switches and sort
 * choices are sent to other components as broadcast intents.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.studio.adapter.HomePagerAdapter;
import app.editor.util.FileUtils;
import app.editor.util.Preferences;

import com.google.android.material.tabs.TabLayout;

public class StudioFragment extends BaseFragment {
    /**
     * Page positions in the pager: setupTabs uses them to label tabs and as the default starting
     * page.
     */
    public static final int TAB_VIDEO_EDITOR = 0;
    public static final int TAB_MP3_CONVERT = 1;
    public static final int TAB_GIF = 2;
    public static final int TAB_EXTRA = 3;

    private int selectedIndex = 0;
    /**
     * Page shown first, read from the "open_fragment" argument in setupTabs.
     */
    private int openFragment = 0;

    /*
     * Gui*/
    private SearchView searchView;
    private MenuItem[] menuItems;
    /*Tab*/
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private VideoListFragment videoEditorFragment;
    private AudioListFragment mp3ConvertFragment;
    private GifListFragment gifFragment;

    /**
     * Handed to each list page so the page can ask this fragment to drop focus from the search
     * box.
     */
    public interface ClearFocusListener{
        public void onClearFocus();
    }

    /**
     * An empty Bundle still makes getArguments non-null, so setupTabs falls back to
     * TAB_VIDEO_EDITOR.
     */
    public static StudioFragment newInstance() {
        Bundle args = new Bundle();
        StudioFragment fragment = new StudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio;
    }

    private void setupSearchView() {
        // Get SearchView
        searchView = (SearchView) getToolbar().getMenu().findItem(R.id.item_search).getActionView();

        // Set max width
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Set SearchView listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is marked as handled, because filtering already happens on every text
                // change.
                return true;
            }

            // Filters every added page with the query
            @Override
            public boolean onQueryTextChange(String query) {
                PagerAdapter adapterViewPager = viewPager.getAdapter();

                for (int i = 0; i < adapterViewPager.getCount(); i++) {
                    // Pages not yet attached are skipped, and any page that is neither a video nor
                    // an audio list is cast to GifListFragment.
                    Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (fragment.isAdded()) {
                        if (fragment instanceof VideoListFragment) {
                            videoEditorFragment = (VideoListFragment) fragment;
                            videoEditorFragment.filterVideos(query);
                        }
                        else if (fragment instanceof AudioListFragment) {
                            mp3ConvertFragment = (AudioListFragment) fragment;
                            mp3ConvertFragment.filterList(query);
                        }
                        else {
                            gifFragment = (GifListFragment) fragment;
                            gifFragment.filterGifs(query);
                        }
                    }
                }

                return true;
            }
        });
    }

    private void setupTabs() {
        // A missing key opens the video editor tab.
        openFragment = getArguments().getInt("open_fragment", TAB_VIDEO_EDITOR);

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) findView(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(openFragment);
        // With three pages, a limit of 2 keeps every page alive whichever tab is current, e.g.
        // from tab 0 pages 1 and 2 stay within reach.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout);
        // Tabs are created from the adapter's pages here, so getTabAt below only works after this
        // call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(TAB_VIDEO_EDITOR).setText(getString(R.string.video_editor));
        tabLayout.getTabAt(TAB_MP3_CONVERT).setText(getString(R.string.mp3_convert));
        tabLayout.getTabAt(TAB_GIF).setText("GIF");

        PagerAdapter adapterViewPager = viewPager.getAdapter();
        // The pages are committed here, so the isAdded check below finds them and the ViewPager's
        // own populate later reuses them by tag instead of adding a second set.
        for (int i = 0; i < adapterViewPager.getCount(); i++) adapterViewPager.instantiateItem(viewPager, i);
        // Commits the transaction built up by the instantiateItem calls, so the pages count as
        // added before the loop below.
        adapterViewPager.finishUpdate(viewPager);
        for (int i = 0; i < adapterViewPager.getCount(); i++) {
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (fragment.isAdded()) {
                if (fragment instanceof VideoListFragment) {
                    videoEditorFragment = (VideoListFragment) fragment;
                    // All three pages get the same callback: clear search focus once the search
                    // box exists.
                    videoEditorFragment.setListener(new ClearFocusListener() {
                        @Override
                        public void onClearFocus() {
                            if(searchView != null){
                                searchView.clearFocus();
                            }
                        }
                    });
                }
                else if (fragment instanceof AudioListFragment) {
                    mp3ConvertFragment = (AudioListFragment) fragment;
                    mp3ConvertFragment.setListener(new ClearFocusListener() {
                        @Override
                        public void onClearFocus() {
                            if(searchView != null){
                                searchView.clearFocus();
                            }
                        }
                    });
                }
                else {
                    gifFragment = (GifListFragment) fragment;
                    // The GIF page takes the callback through setPickCallback rather than
                    // setListener.
                    gifFragment.setPickCallback(new ClearFocusListener() {
                        @Override
                        public void onClearFocus() {
                            if(searchView != null){
                                searchView.clearFocus();
                            }
                        }
                    });
                }
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clear action mode
                Intent intent = new Intent("clear_action_mode");
                // Sent on every switch to a new tab, but not on reselecting the same tab, so
                // receivers of "clear_action_mode" can end their selection mode.
                getContext().sendBroadcast(intent);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

        // Clearing first keeps repeated setupToolbar calls from adding the search item twice.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_search);
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(v -> {
            FileUtils.hideKeyboard(getActivity());
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // popBackStack is asynchronous, so the entry count does not drop during the loop;
            // exactly one pop is queued per entry, e.g. three entries give three pops before
            // HomeFragment replaces this screen.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
            replaceFragment(HomeFragment.newInstance());
        });

        // Setup SearchView
        setupSearchView();
    }

    @Override
    protected void initViews() {
        // Tab
        setupTabs();
    }

    /**
     * The caller's bundle may carry "open_fragment" to pick the starting tab.
     */
    public static StudioFragment newInstance(Bundle args) {
        StudioFragment fragment = new StudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean onSortOrderSelected(int sortOrder, @NonNull MenuItem item) {
        // Set current sort order
        item.setChecked(true);
        // Stored so the choice persists, and also sent as an extra so receivers of
        // "update_choose_sort_order" get the same value; returning true marks the menu click as
        // consumed.
        Preferences.getInstance().put("current_sort_order", Integer.valueOf(sortOrder));

        // Send broadcast
        Intent intent = new Intent("update_choose_sort_order");
        intent.putExtra("current_sort_order", sortOrder);
        getContext().sendBroadcast(intent);

        return true;
    }
}
