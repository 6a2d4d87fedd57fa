/*
 * Lets the user pick two or more device videos to merge, using a two-list multi-select: the left
 * adapter holds all videos and the right one holds the chosen ones. Taps on either list call
 * select or deselect. An "update_choose_video" broadcast moves a video, matched by path, from the
 * left list to the right. The receiver is registered in initViews and unregistered in onDestroy.
 * The select item passes the selection and its summed duration to the merger screen; the search
 * item opens a picker with the videos not yet selected.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.studio.adapter.GalleryAdapter;
import app.studio.adapter.VideoAdapter;

import app.editor.util.FileUtils;
import app.editor.util.toast.ToastUtils;

import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;

import dev.video.studio.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class ChooseVideoFragment extends BaseFragment {
    private TextView noVideoTextView;
    private VideoAdapter videoAdapter;
    private GalleryAdapter folderAdapter;
    /**
     * Built in initViews after setupAdapters; the adapters' click lambdas read this field only
     * when a click arrives.
     */
    private MultiSelect<VideoModel> videoSelector;
    private View folderSelectView;
    /**
     * Refreshed from videoSelector by saveSelection and by the search item before each use.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    private List<VideoModel> allVideos = new ArrayList<>();

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "update_choose_video":
                        // Items are matched by path against the "model" extra, not by object
                        // identity.
                        String pathModel = intent.getExtras().getString("model");
                        for (int i = 0; i < videoAdapter.getItems().size(); i++) {
                            if (videoAdapter.getItems().get(i).getPath().equals(pathModel)) {
                                VideoModel model = videoAdapter.getItemAt(i);
                                videoAdapter.removeItemAt(i);
                                folderAdapter.add(model, false);
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_select_folder;
    }

    public static ChooseVideoFragment newInstance() {
        Bundle args = new Bundle();
        ChooseVideoFragment fragment = new ChooseVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped in try because unregisterReceiver throws IllegalArgumentException for a
            // receiver that is not registered, as when initViews never ran.
            getContext().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(view -> getFragmentManager().popBackStack());
        getToolbar().setTitle(getString(R.string.select_file));
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_details_gallery_folder);
        getToolbar().setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_select_file:
                    saveSelection();
                    // A merge needs at least two videos.
                    if (selectedVideos.size() < 2){
                        ToastUtils.makeText(getContext(), getString(R.string.you_need_to_have), ToastUtils.ERROR, Toast.LENGTH_SHORT).show();
                    } else {
                        long duration = 0;
                        for (VideoModel model : selectedVideos){
                            // Each getDuration() value must be a decimal long, or parseLong throws
                            // NumberFormatException. The sum is passed on as
                            // "duration_video_merger".
                            duration +=Long.parseLong(model.getDuration());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) selectedVideos);
                        bundle.putLong("duration_video_merger", duration);
                        // The merger screen replaces this one and gets the list under "list_video"
                        // and the total under "duration_video_merger".
                        replaceFragment(VideoMergerFragment.newInstance(bundle), containerId);
                    }
                    break;
                case R.id.item_search:
                    // The picker receives every video that is not already selected, compared by
                    // path.
                    List<VideoModel> listSelect = FileUtils.getVideos(getContext(), 0, null, true);
                    // With nothing selected the picker gets the full list. Otherwise each selected
                    // path removes its first match, and the break stops iterating listSelect right
                    // after it is modified.
                    if (videoSelector.getSelectedItems().size() > 0) {
                        selectedVideos = videoSelector.getSelectedItems();
                        for (final VideoModel choose : selectedVideos) {
                            for (final VideoModel all : listSelect) {
                                if (choose.getPath().equals(all.getPath())) {
                                    listSelect.remove(all);
                                    break;
                                }
                            }
                        }
                    }
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) listSelect);
                    // Added rather than replaced, so this screen stays beneath the picker.
                    addFragment(VideoPickerFragment.newInstance(args), containerId);
                    break;
            }
            return true;
        });
    }

    @Override
    public void initViews() {
        noVideoTextView = (TextView) findView(R.id.tv_no_audio);
        folderSelectView = findView(R.id.viewDetailsSelectFolder);

        // The selector is mounted inside the folder view; both adapters must be attached to the
        // builder before build() is called.
        MultiSelectBuilder<VideoModel> selectionBuilder = new MultiSelectBuilder<>(VideoModel.class)
                .withContext(getActivity())
                .mountOn((ViewGroup) findView(R.id.viewDetailsSelectFolder))
                .withAllItemsPercent(62.0F);

        setupAdapters(selectionBuilder);
        videoSelector = selectionBuilder.build();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_choose_video");
        getContext().registerReceiver(updateReceiver, filter);
    }

    /**
     * Copies the selector's current items into selectedVideos and always returns false.
     */
    public boolean saveSelection() {
        selectedVideos = videoSelector.getSelectedItems();

        return false;
    }

    private void setupAdapters(final MultiSelectBuilder<VideoModel> selectionBuilder) {
        allVideos = FileUtils.getVideos(getContext(), 0, null, true);

        videoAdapter = new VideoAdapter(getContext(), position -> videoSelector.select(position));
        folderAdapter = new GalleryAdapter(getContext(), position -> videoSelector.deselect(position));

        videoAdapter.addAll(allVideos);

        selectionBuilder
                .withLeftAdapter(videoAdapter)
                .withRightAdapter(folderAdapter);
        // An empty library hides the selector and shows the "no video" label instead.
        if (allVideos.size() == 0){
            noVideoTextView.setVisibility(View.VISIBLE);
            folderSelectView.setVisibility(View.GONE);
        } else {
            noVideoTextView.setVisibility(View.GONE);
            folderSelectView.setVisibility(View.VISIBLE);
        }
    }


}
