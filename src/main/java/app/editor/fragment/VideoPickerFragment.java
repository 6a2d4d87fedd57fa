/*
 * Lets the user pick one video from a list passed in under "list_video", with a search box that
 * filters it by query. The choice is not returned directly: a "update_choose_video" broadcast
 * carries the chosen file path, and then the fragment pops itself. allVideos holds the passed list
 * and filteredVideos holds the latest search result.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.studio.adapter.VideoWithAdsAdapter;
import app.editor.util.FileUtils;

import dev.video.studio.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class VideoPickerFragment extends BaseFragment implements VideoWithAdsAdapter.OnVideoItemListener {

    private RecyclerView recyclerView;
    private List<VideoModel> filteredVideos = new ArrayList<>();
    private List<VideoModel> allVideos = new ArrayList<>();
    private SearchView searchView;
    private VideoWithAdsAdapter adapter;

    public VideoPickerFragment() { }

    private void filterVideos(String query) {

        // Each query filters the full list, not the previous result, and the adapter is switched
        // to the new list.
        this.filteredVideos = FileUtils.filter(this.allVideos, query);
        this.adapter.setVideos(this.filteredVideos);
    }

    @Override
    public void onDestroy() {

        if (this.searchView != null) {
            // Clearing focus on destroy lets the search box drop the keyboard as the screen
            // closes.
            this.searchView.clearFocus();
        }
        super.onDestroy();
    }

    @Override
    public void setupToolbar() {

        super.setupToolbar();
        this.getToolbar().setNavigationIcon(R.drawable.ic_back);
        this.getToolbar().setNavigationOnClickListener(v -> this.getFragmentManager().popBackStack());
    }

    @Override
    public void initViews() {

        this.allVideos.clear();
        // Requires arguments with a parcelable list under "list_video"; addAll throws a
        // NullPointerException if it is missing.
        this.allVideos.addAll(this.getArguments().getParcelableArrayList("list_video"));
        // The adapter starts on allVideos itself, so before any search, positions index allVideos.
        this.adapter = new VideoWithAdsAdapter(this.allVideos, this, this.getContext(), false);
        this.recyclerView = (RecyclerView) this.findView(R.id.rv_audio);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.recyclerView.setAdapter(this.adapter);

        // This toolbar is looked up in this fragment's own layout, separately from the one
        // setupToolbar configures.
        Toolbar toolbar = (Toolbar) this.findView(R.id.toolbar);
        toolbar.setTitle(R.string.select_file);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_search);
        this.setupSearch(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    public static VideoPickerFragment newInstance(Bundle args) {

        VideoPickerFragment fragment = new VideoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupSearch(Toolbar toolbar) {

        this.searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        // The maximum width lets the search field fill the toolbar, and onActionViewExpanded opens
        // it at once.
        this.searchView.setMaxWidth(Integer.MAX_VALUE);
        this.searchView.onActionViewExpanded();
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                VideoPickerFragment.this.filterVideos(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
    }

    @Override
    public void onItemClick(int position) {

        if (position == -1) return;

        // An empty filtered list is treated as no filter. For example, before any search, position
        // 3 reads allVideos.get(3); after a search with results, it reads filteredVideos.get(3).
        VideoModel video = this.filteredVideos.size() == 0 ? this.allVideos.get(position) : this.filteredVideos.get(position);
        if (this.searchView != null) {
            this.searchView.clearFocus();
        }

        // Only the path travels in the broadcast; any receiver of "update_choose_video" must look
        // the video up from it.
        this.getContext().sendBroadcast(new Intent("update_choose_video")
                .putExtra("model", video.getPath()));
        this.getFragmentManager().popBackStack();
    }

    @Override
    public void onItemMenuClick(int position) {
    }

    @Override
    public boolean onItemLongClick(int position) {

        return false;
    }
}
