/*
 * Holds two lists: allVideos keeps the last load and videos the search-filtered subset that the
 * adapter shows and row positions index. setupToolbar reads the saved sort order and action, then
 * builds the search box and sort menu from the inflated menu. initViews registers the keyboard
 * receiver, creates the adapter and starts the first load. Choosing a sort reloads and saves the
 * order under "choose_sort_order". Typing filters allVideos in memory. A tap is checked, then
 * probed by FfmpegRunner, and onFailure parses the output into a bundle for the next fragment.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.studio.adapter.VideoWithAdsAdapter;
import app.editor.util.FileUtils;
import app.editor.util.Logger;
import app.editor.util.Preferences;
import app.editor.util.toast.ToastUtils;
import app.ffmpeg.FfmpegCallback;
import app.ffmpeg.FfmpegRunner;
import app.ffmpeg.exception.FfmpegException;

import dev.video.studio.activity.MainActivity;
import dev.video.studio.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all device videos (getVideos ignores the folder) for one of three actions picked by the
 * "actrion" argument. The actions are 0, 1 and 2, which also index titles. Tapping a row probes
 * the file with ffmpeg and then opens the screen for that action.
 */
public class VideoListFragment2 extends BaseFragment implements VideoWithAdsAdapter.OnVideoItemListener {

    private VideoWithAdsAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * The list the adapter shows; onItemClick and the probe callback index it, and filterVideos
     * replaces it.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Full result of the last load; search always filters from this list, not from the current
     * subset.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    /**
     * Indexed by sort code: 0 is A–Z, 1 is Z–A, 2 is date ascending and 3 is date descending,
     * matching the codes onSortSelected receives.
     */
    private MenuItem[] sortItems;
    private boolean initialLoad = true;
    private int actionType = 0;

    private FfmpegRunner ffmpegRunner;
    /**
     * Defaults to 3, the date-descending entry, until the saved preference is read.
     */
    private int sortOrder = 3;

    /**
     * Drops search focus when a "close_keyboard" broadcast arrives. It is registered in initViews
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Focus is cleared only once setupSearch has assigned searchView.
            if (intent != null && intent.getAction() != null && "close_keyboard".equals(intent.getAction()) && VideoListFragment2.this.searchView != null) {
                VideoListFragment2.this.searchView.clearFocus();
            }
        }
    };
    private String[] titles;

    public VideoListFragment2() {
    }

    private void updateEmptyView() {
        if (this.videos.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the videos on a background thread using the current sortOrder. Both lists, the
     * progress bar, empty view and adapter are touched only in onPostExecute, on the main thread.
     */
    private void loadVideos() {
        // The progress bar stays visible until onPostExecute hides it.
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, List<VideoModel>>() {
            @Override
            protected List<VideoModel> doInBackground(Void... voids) {
                return FileUtils.getVideos(VideoListFragment2.this.getContext(), sortOrder, "/BsVideoEditor/Speed", true);
            }

            @Override
            protected void onPostExecute(List<VideoModel> found) {
                super.onPostExecute(found);
                // Both lists are refilled in place rather than replaced. Any active search filter
                // is dropped, because videos receives every item of allVideos.
                allVideos.clear();
                allVideos.addAll(found);
                videos.clear();
                videos.addAll(allVideos);
                progressBar.setVisibility(View.GONE);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void setupSortMenu() {
        int sort = Preferences.getInstance().get("choose_sort_order", Integer.class,
                3);
        // Group 0 is made exclusively checkable, so checking one sort item unchecks the others.
        getToolbar().getMenu().setGroupCheckable(0, true, true);
        final MenuItem itemAZ = getToolbar().getMenu().findItem(R.id.item_a_z);
        final MenuItem itemDateAscending = getToolbar().getMenu().findItem(R.id.item_date_ascending);
        final MenuItem itemDateDescending = getToolbar().getMenu().findItem(R.id.item_date_descending);
        final MenuItem itemZA = getToolbar().getMenu().findItem(R.id.item_z_a);
        sortItems = new MenuItem[]{
                itemAZ,
                itemZA,
                itemDateAscending,
                itemDateDescending};
        // The saved value indexes sortItems directly, so it must be 0 to 3; for example, a stored
        // 2 checks the date-ascending item.
        sortItems[sort].setChecked(true);
        itemAZ.setOnMenuItemClickListener(item -> onSortSelected(0, item));
        itemZA.setOnMenuItemClickListener(item -> onSortSelected(1, item));
        itemDateAscending.setOnMenuItemClickListener(item -> onSortSelected(2, item));
        itemDateDescending.setOnMenuItemClickListener(item -> onSortSelected(3, item));
    }


    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // initViews did not run. The catch lets super.onDestroy still be called.
            this.getContext().unregisterReceiver(this.keyboardReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        sortOrder = Preferences.getInstance().get("choose_sort_order",
                Integer.class,
                3);
        // The key is spelled "actrion" here and in the bundles this fragment builds for the next
        // screens.
        actionType = getArguments().getInt("actrion", 0);
        Logger.debug("actionnnnnnnnnn " + actionType);
        titles = new String[]{getString(R.string.video_editor), getString(R.string.speed), getString(R.string.video_to_mp3)};
        // actionType indexes titles, so only 0, 1 and 2 are valid.
        getToolbar().setTitle(titles[actionType]);
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(v -> {
            FileUtils.hideKeyboard(getActivity());
            getFragmentManager().popBackStack();
        });
        getToolbar().getMenu().clear();
        // The menu is inflated before setupSearch and setupSortMenu, because both look up items in
        // it.
        getToolbar().inflateMenu(R.menu.menu_search1);
        setupSearch(getToolbar());
        this.setupSortMenu();
    }

    @Override
    public void initViews() {
        this.getContext().registerReceiver(this.keyboardReceiver,
                new IntentFilter("close_keyboard"));
        ffmpegRunner = FfmpegRunner.getInstance(getContext());
        // A fresh list on each init, handed to the adapter, so the field and the adapter start on
        // the same list.
        videos = new ArrayList<>();
        adapter = new VideoWithAdsAdapter(videos, this, getContext(), false);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyView = (TextView) findView(R.id.tv_no_video);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Read again so the first loadVideos uses the saved order.
        sortOrder = Preferences.getInstance().get("choose_sort_order", Integer.class, 3);
        loadVideos();
    }

    private void filterVideos(String query) {
        try {
            // Later taps index the filtered list. If filtering throws, the error is printed and
            // the previous list stays shown.
            videos = FileUtils.filter(allVideos, query);
            adapter.setVideos(videos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onItemMenuClick(int position) {


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_video;
    }

    public static VideoListFragment2 newInstance(Bundle args) {
        VideoListFragment2 fragment = new VideoListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupSearch(Toolbar toolbar) {
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterVideos(query);
                return true;
            }
        });
    }

    private boolean onSortSelected(int newOrder, @NonNull MenuItem itemCurrent) {
        // sortOrder is set before loadVideos because the background task reads the field. The
        // choice is then saved for the next setupToolbar and initViews.
        sortOrder = newOrder;
        progressBar.setVisibility(View.VISIBLE);
        loadVideos();
        itemCurrent.setChecked(true);
        Preferences.getInstance().put("choose_sort_order", newOrder);
        return true;
    }

    int selectedPosition = 0;

    @Override
    public void onItemClick(int position) {
        // Position -1 is ignored before anything else happens.
        if (position == -1) {
            return;
        }
        if (this.searchView != null) {
            this.searchView.clearFocus();
        }
        // The probe callback reads the index it was started with, not this field.
        selectedPosition = position;
        // For the speed action, any path containing ".avi" is rejected before probing.
        if (actionType == HomeFragment.TAB_SPEED && videos.get(position).getPath().contains(".avi")) {
            ToastUtils.makeText(getContext(), getString(R.string.not_support_this_file), ToastUtils.ERROR, 0).show();
            return;
        }
        // ADJUST_NOTHING stops the window from resizing for the keyboard while the next screen
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The probe is asynchronous, so navigation happens later inside the ffmpeg callback, not
        // here.
        this.onVideoAction(actionType, position);
        // The interstitial call is made here for every action except speed.
        if (actionType != HomeFragment.TAB_SPEED) {
            ((MainActivity) getActivity()).showInterstitialAd(false);
        }
    }


    // Probes the video with "-i"; the media info arrives in the failure output.
    private void runFfmpeg(String[] cmd, int actionParent, int index) {
        try {
            ffmpegRunner.execute(cmd, new FfmpegCallback() {
                @Override
                public void onProgress(String message) {

                }

                @Override
                public void onSuccess(String message) {

                }

                @Override
                public void onStart() {
                    Logger.debug("aaaaaaaaaa");
                }

                @Override
                public void onFailure(String message) {
                    Bundle bundle = new Bundle();
                    Logger.debug("Failed     " + message);
                    // All stream details are parsed from the ffmpeg output text that the failure
                    // callback receives.
                    String resolution = FileUtils.getVideoResolution(message);
                    boolean isSilent = FileUtils.getAudioStream(message).isEmpty();
                    boolean isAacAudio = FileUtils.getAudioCodec(message).toLowerCase().contains("aac");
                    String scope = FileUtils.getVideoScope(message);
                    boolean isH263 = FileUtils.getVideoCodec(message).contains("h263");
                    switch (actionParent) {
                        case HomeFragment.TAB_VIDEO_EDITOR:
                            // An empty resolution means no video size was found, so the user gets
                            // an error toast and stays on the list.
                            if (resolution.length() == 0) {
                                ToastUtils.makeText(getContext(), getString(R.string.not_support_this_file), ToastUtils.ERROR, 0).show();
                                return;
                            }
                            bundle.putInt("actrion", actionType);
                            bundle.putString("path_video", videos.get(index).getPath());
                            bundle.putParcelable("video_model", videos.get(index));
                            // The first two characters of the parsed resolution are dropped, so it
                            // must be at least two characters long.
                            bundle.putString("video_resolution", resolution.substring(2));
                            bundle.putString("video_scope", scope);
                            bundle.putBoolean("extra_is_silent_video", isSilent);
                            // The model's duration string is parsed. A non-numeric value
                            // throws NumberFormatException inside this callback.
                            bundle.putLong("extra_duration", Long.parseLong(videos.get(index).getDuration()));
                            bundle.putBoolean("extra_is_3gp_video", isH263);
                            VideoListFragment2.this.addFragment(VideoEditorFragment.newInstance(bundle), containerId);
                            break;
                        case HomeFragment.TAB_SPEED:
                            // For speed, h263 video is rejected only after probing; there is no
                            // resolution check in this branch.
                            if (isH263) {
                                ToastUtils.makeText(requireContext(), getString(R.string.not_support_this_file), ToastUtils.ERROR, 0).show();
                                return;
                            }
                            bundle.putBoolean("extra_is_silent_video", isSilent);
                            bundle.putString("path_video", videos.get(index).getPath());
                            bundle.putParcelable("video_model", videos.get(index));
                            AudioTrimFragment fragment = AudioTrimFragment.newInstance(bundle);
                            VideoListFragment2.this.addFragment(fragment, containerId);
                            break;
                        case HomeFragment.TAB_MP3_CONVERT:
                            bundle.putInt("actrion", actionParent);
                            bundle.putString("path_video", videos.get(index).getPath());
                            bundle.putParcelable("video_model", videos.get(index));
                            // The AAC check on the audio codec is what is passed under the mp4
                            // key.
                            bundle.putBoolean("extra_is_mp4_video", isAacAudio);
                            VideoListFragment2.this.addFragment(VideoToMp3Fragment.newInstance(bundle), containerId);
                            break;
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FfmpegException e) {
            e.printStackTrace();
        }
    }

    private void onVideoAction(int actionParent, int index) {
        Bundle extra = new Bundle();
        extra.putInt("actrion", actionParent);
        extra.putString("path_video", videos.get(index).getPath());
        extra.putParcelable("video_model", videos.get(index));
        // All three actions run the same "-i" probe on the file; any other action value does
        // nothing.
        switch (actionParent) {
            case HomeFragment.TAB_VIDEO_EDITOR:
                runFfmpeg(new String[]{"-i", videos.get(index).getPath()}, actionParent, index);
                break;
            case HomeFragment.TAB_SPEED:
                runFfmpeg(new String[]{"-i", videos.get(index).getPath()}, actionParent, index);
                break;
            case HomeFragment.TAB_MP3_CONVERT:
                runFfmpeg(new String[]{"-i", videos.get(index).getPath()}, actionParent, index);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(int position) {

        // Returning false leaves long clicks unconsumed.
        return false;
    }
}
