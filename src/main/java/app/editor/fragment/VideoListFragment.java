/*
 * Lists the videos stored in the app's media database and handles per-item actions (play, rename,
 * delete, share, open, details) plus a multi-select action mode for bulk deletion. Loading runs in
 * LoadVideosTask, whose result refills allVideos and videos in place on the main thread before the
 * adapter refreshes. Single-item handlers read videos at selectedPosition, which onItemClick or
 * onItemMenuClick set first. Action-mode state lives in actionMode, allSelected, selectedVideos,
 * selectedCount and actionModeHandle, and onDestroyActionMode resets it. A receiver registered in
 * initViews and unregistered in onDestroy ends the mode, or reloads after a sort-order broadcast.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ActionMode;

import app.database.MediaDbHelper;
import app.dialog.DetailDialog;
import app.dialog.OptionBottomSheet;
import app.dialog.RenameFileDialog;
import app.studio.adapter.StudioVideoAdapter;

import app.listener.AudioListListener;
import app.editor.util.FileUtils;
import app.editor.util.Logger;
import app.editor.util.MediaScanner;
import app.editor.util.Preferences;
import app.editor.util.toast.ToastUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import dev.video.studio.activity.MainActivity;
import dev.video.studio.model.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment implements StudioVideoAdapter.OnStudioItemListener, OptionBottomSheet.OptionListener, AudioListListener {
    /**
     * Replaced by each showOptions call. checkFileExists, showDeleteDialog, onDetail, onShare and
     * onOpenFile call it without a null check, so showOptions must have run before them.
     */
    OptionBottomSheet optionsDialog;
    private RenameFileDialog renameDialog;
    private TextView noVideoText;
    private StudioVideoAdapter adapter;
    private RecyclerView recycleView;
    private ProgressBar progressBar;
    /**
     * The list the adapter displays. It is the same instance handed to the adapter in initView
     * until filterVideos swaps in a filtered list.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * The full set from the last load; filterVideos always filters from here, so earlier filters
     * do not narrow later ones.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    /**
     * Items marked in action mode. onItemCheckChanged's contains checks keep it free of
     * duplicates.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    private BottomSheetDialog bottomSheet;
    private MediaDbHelper databaseHelper;
    private MainActivity mainActivity;
    /**
     * True from onCreateActionMode until onDestroyActionMode; onItemLongClick starts a new mode
     * only while this is false.
     */
    public boolean actionMode = false;
    public boolean allSelected = false;
    /**
     * Kept equal to selectedVideos.size() by onItemLongClick, onItemCheckChanged, selectAll and
     * deleteSelected, and reset to 0 when the mode ends.
     */
    public int selectedCount = 0;
    private String folderPath = null;
    /**
     * Index into videos, not allVideos, so after filterVideos it refers to the filtered list.
     */
    private int selectedPosition = 0;
    /**
     * Non-null only while the action mode is open. updateSelectedCount and selectAll call setTitle
     * on it directly, so they must run inside the mode.
     */
    private ActionMode actionModeHandle = null;
    /**
     * 3 is also the fallback in initView and in the sort broadcast, so a missing preference and a
     * missing extra give the same order.
     */
    private int sortOrder = 3;
    private StudioFragment.ClearFocusListener listener;

    public static VideoListFragment newInstance() {
        Bundle args = new Bundle();
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * "clear_action_mode" ends the open mode, which runs onDestroyActionMode.
     * "update_choose_sort_order" stores the new order and reloads, also dismissing the options
     * sheet.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "clear_action_mode":
                    if (actionModeHandle == null) return;
                    actionModeHandle.finish();
                    break;
                case "update_choose_sort_order":
                    sortOrder = intent.getIntExtra("current_sort_order", 3);
                    reload();
                    break;
            }
        }
    };

    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    private void dismissOptions() {
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity or this cast throws ClassCastException; startActionMode
        // uses it to open the action mode and inflate its menu.
        mainActivity = (MainActivity) context;
    }

    /**
     * Listens for the two actions handled by receiver; onDestroy unregisters it.
     */
    private void registerReceiver3() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        filter.addAction("update_choose_sort_order");
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, for example if initViews never ran. That is caught so onDestroy always
            // reaches super.
            requireContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void initView() {
        databaseHelper = MediaDbHelper.getInstance(getContext());
        // Falls back to 3 when no order has been saved.
        sortOrder = Preferences.getInstance().get("current_sort_order", Integer.class, 3);
        folderPath = "/BsVideoEditor/Video";
        // The adapter gets the videos instance itself, which is why LoadVideosTask refills that
        // list in place instead of replacing it.
        adapter = new StudioVideoAdapter(videos, this, this, true);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        noVideoText = (TextView) findView(R.id.tv_no_video);
        recycleView = (RecyclerView) findView(R.id.recycle_view);
        recycleView.setHasFixedSize(true);
        recycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        recycleView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_video;
    }

    @Override
    protected void initViews() {
        // The order matters: initView sets progressBar, adapter and databaseHelper, which
        // loadVideos and its task use.
        initView();
        registerReceiver3();
        loadVideos();
    }

    /**
     * Passes the selected VideoModel under "video_model" to a new VideoPlayFragment added in
     * containerId.
     */
    private void openTrimFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_model", videos.get(selectedPosition));
        addFragment(VideoPlayFragment.newInstance(bundle), containerId);
    }

    @Override
    public void onItemClick(int position) {
        // -1 is RecyclerView's NO_POSITION, returned for an item no longer bound, so the click is
        // ignored.
        if (position == -1) return;
        selectedPosition = position;
        if (listener != null) {
            listener.onClearFocus();
        }
        openTrimFragment();
    }

    public void startActionMode() {
        // The callback owns the mode's lifecycle; every way the mode ends (receiver, delete
        // confirmation, or the user closing it) goes through onDestroyActionMode.
        mainActivity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Starts with every item unmarked and the title "0".
                actionMode = true;
                for (VideoModel item : videos) {
                    item.setSelected(false);
                }
                adapter.refresh();
                actionModeHandle = mode;
                actionModeHandle.setTitle("0");
                mainActivity.getMenuInflater().inflate(R.menu.setting_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed on prepare.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_check_all:
                        selectAll();
                        break;
                    case R.id.item_delete:
                        showDeleteConfirm(mode);
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Resets all selection state so the next mode starts from zero, whichever path
                // finished this one.
                actionMode = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedVideos != null) {
                    selectedVideos.clear();
                }
                for (VideoModel item : videos) {
                    item.setSelected(false);
                }
                adapter.refresh();
                actionModeHandle = null;
            }
        });
    }

    public void setListener(StudioFragment.ClearFocusListener listener) {
        this.listener = listener;
    }

    /**
     * Both branches produce the count as text, for example 3 gives "3".
     */
    public void updateSelectedCount() {
        if (selectedCount == 0) {
            actionModeHandle.setTitle("0");
        } else {
            actionModeHandle.setTitle(selectedCount + "");
        }
    }

    /**
     * Acts only on the first press in a mode, because allSelected stays true until the mode ends;
     * a second press does not deselect. With 12 items in videos, selectedCount becomes 12 and the
     * title "12". When a filter is active, only the filtered items are selected.
     */
    private void selectAll() {
        if (!allSelected) {
            selectedCount = videos.size();
            allSelected = true;
            for (VideoModel item : videos) {
                item.setSelected(true);
            }
            adapter.refresh();
            actionModeHandle.setTitle(selectedCount + "");
            selectedVideos.clear();
            selectedVideos.addAll(videos);
        }
    }

    private void refreshAdapter() {
        adapter.refresh();
    }

    /**
     * Returns false if the parent directory or the source is missing, otherwise the result of
     * renameTo. The source needs a parent path, since getParentFile returns null otherwise and
     * parent.exists() would throw.
     */
    private boolean moveFile(File sourceFolder, File targetFolder) {
        File parent = sourceFolder.getParentFile();
        if (!parent.exists()) return false;
        if (sourceFolder.exists()) {
            return sourceFolder.renameTo(targetFolder);
        } else {
            return false;
        }
    }

    private void deleteSelected() {
        if (selectedVideos.size() != 0) {
            // getId must hold the numeric row id, or Integer.parseInt throws
            // NumberFormatException. Each pass deletes the file, rescans that path so the media
            // store reflects the removal, and removes the row. The count drops by one per item, so
            // it reaches 0 when it matched the list size.
            for (VideoModel model : selectedVideos) {
                selectedCount--;
                new File(model.getPath()).delete();
                MediaScanner.scanFile(getContext(), model.getPath());
                databaseHelper.deleteById(Integer.parseInt(model.getId()));
            }
            // reload is asynchronous, so the list updates when LoadVideosTask finishes; the title
            // shows the remaining count right away, and the broadcast notifies any other listener
            // that videos were deleted.
            reload();
            updateSelectedCount();
            refreshAdapter();
            getContext().sendBroadcast(new Intent("update_delete_video"));
        }
    }

    /**
     * Builds the new path by removing title plus extension from the current path and appending the
     * new name plus extension. For example, if getExtension gives ".mp4" for "/v/Clip.mp4" and the
     * title is "Clip", the result is "/v/Holiday.mp4". String.replace removes every occurrence,
     * not only the last. If the target exists, a toast is shown and the dialog stays open.
     */
    private void renameFile(String name) {
        VideoModel model = videos.get(selectedPosition);
        File input = new File(model.getPath());
        File output = new File(model.getPath().replace(model.getTitle() + FileUtils.getExtension(model.getPath()), "") + name + FileUtils.getExtension(model.getPath()));
        if (!output.exists()) {
            MediaScanner.renameMedia(name, FileUtils.getExtension(model.getPath()), model, getContext(), output.getAbsolutePath());
            // The database row, found by the parsed numeric id, gets the new path and name so the
            // next load shows the renamed file.
            MediaDbHelper.getInstance(getContext()).updatePaths(output.getAbsolutePath(), name, Integer.parseInt(model.getId()));
            reload();
            dismissRenameDialog();
        } else {
            ToastUtils.makeText(getContext(), getString(R.string.name_file_exist), ToastUtils.TYPE_NORMAL, 3).show();
        }
    }

    /**
     * This fragment is the dialog's listener, so onNameConfirmed, onEmptyName, onInvalidName and
     * onCancel receive its outcome.
     */
    private void showRenameDialog(String fileName) {
        renameDialog = new RenameFileDialog(getContext(), this, fileName, "" + getString(R.string.rename));
        renameDialog.build();
        dismissOptions();
    }

    /**
     * Swaps the videos reference and hands the new list to the adapter; allVideos is left intact
     * as the source for the next filter.
     */
    public void filterVideos(String searchQuery) {
        videos = FileUtils.filter(allVideos, searchQuery);
        adapter.setVideos(videos);
    }

    private void loadVideos() {
        // Shown here and hidden in onPostExecute, so it covers exactly the database read.
        progressBar.setVisibility(View.VISIBLE);
        new LoadVideosTask().execute();
    }

    /**
     * Reads the database off the main thread; onPostExecute runs on the main thread, where the
     * lists and views are touched.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, List<VideoModel>> {

        @Override
        protected List<VideoModel> doInBackground(Void... voids) {
            return databaseHelper.getVideos();
        }

        /**
         * Both lists are refilled in place, on the main thread. Because the adapter holds the
         * videos list itself, a refresh follows.
         */
        @Override
        protected void onPostExecute(List<VideoModel> result) {
            super.onPostExecute(result);
            allVideos.clear();
            allVideos.addAll(result);
            videos.clear();
            videos.addAll(allVideos);
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            adapter.refresh();
        }
    }

    /**
     * Also closes the options sheet, so callers after an action do not need to dismiss it
     * themselves.
     */
    private void reload() {
        loadVideos();
        dismissOptions();
    }

    private void updateEmptyView() {
        if (videos.size() > 0) {
            noVideoText.setVisibility(View.GONE);
        } else {
            noVideoText.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteDialog() {
        // The model is captured when the dialog is built, so confirming deletes that item even if
        // the list reloads in between.
        final VideoModel model = videos.get(selectedPosition);
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
        confirmDialog.setMessage(getResources().getString(R.string.delete_this_record));
        confirmDialog.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
        // Deletes the file, rescans its path so the media store drops it, removes the row by
        // numeric id, then reloads, which also dismisses the options sheet.
        confirmDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            ToastUtils.makeText(getContext(), getString(R.string.delete_video_success), ToastUtils.TYPE_NORMAL, 1).show();
            new File(model.getPath()).delete();
            MediaScanner.scanFile(getContext(), model.getPath());
            databaseHelper.deleteById(Integer.parseInt(model.getId()));
            reload();
        });
        confirmDialog.create().show();
        // Shows the options sheet again behind the confirmation; reload dismisses it if the user
        // confirms.
        optionsDialog.show();
    }

    /**
     * Does nothing when no item is selected, so an empty confirmation never appears.
     */
    private void showDeleteConfirm(ActionMode mode) {
        if (selectedVideos.size() != 0) {
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
            confirmDialog.setMessage(getResources().getString(R.string.delete_this_record));
            confirmDialog.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
            // After deleteSelected, finishing the mode runs onDestroyActionMode, which clears the
            // remaining selection state and the handle.
            confirmDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                deleteSelected();
                actionMode = false;
                allSelected = false;
                adapter.refresh();
                mode.finish();
            });
            confirmDialog.create().show();
        }
    }


    /**
     * A new sheet is created on each call, and the reference is kept for the option handlers to
     * dismiss or re-show.
     */
    public void showOptions(VideoModel model) {
        optionsDialog = new OptionBottomSheet(getContext(), model, this, true);
        optionsDialog.show();
    }

    @Override
    public void onItemMenuClick(int position) {
        Logger.debug("xxxxxxxxxxxxxxx   " + position);
        // Set before the sheet opens, so every option handler acts on this item.
        selectedPosition = position;
        showOptions(videos.get(position));
    }

    @Override
    public boolean onItemLongClick(int position) {
        if (position == -1) return false;
        // While a mode is already open, a long press is still consumed (true) but changes no
        // selection. Otherwise the mode starts and this item becomes the first selection, giving
        // the title "1".
        if (!actionMode) {
            FileUtils.hideKeyboard(getActivity());
            startActionMode();
            videos.get(position).setSelected(true);
            selectedVideos.add(videos.get(position));
            selectedCount++;
            updateSelectedCount();
            adapter.refresh();
        }
        return true;
    }

    /**
     * v must be the row's CheckBox. The contains checks stop a repeated event from adding an item
     * twice or decrementing twice, keeping selectedCount equal to selectedVideos.size(). Matching
     * relies on VideoModel's equals.
     */
    public void onItemCheckChanged(View v, int position) {
        if (((CheckBox) v).isChecked()) {
            if (!selectedVideos.contains(videos.get(position))) {
                selectedVideos.add(videos.get(position));
                selectedCount++;
                updateSelectedCount();
            }
        } else {
            if (selectedVideos.contains(videos.get(position))) {
                selectedVideos.remove(videos.get(position));
                selectedCount--;
                updateSelectedCount();
            }
        }
    }

    @Override
    public void onRename(String s) {
        // The dialog opens only if the file is still on disk; otherwise checkFileExists has
        // already reported and reloaded.
        if (checkFileExists()) {
            showRenameDialog(s);
        }
    }

    /**
     * When the file is gone, shows a toast and reloads, which refreshes the list and dismisses the
     * options sheet, then returns false so the caller stops.
     */
    private boolean checkFileExists() {
        File f = new File(videos.get(selectedPosition).getPath());
        if (!f.exists()) {
            optionsDialog.show();
            ToastUtils.makeText(getContext(), getString(R.string.file_not_exist), ToastUtils.TYPE_NORMAL, 0).show();
            reload();
            return false;
        }
        return true;
    }

    @Override
    public void onDetail() {
        // Fills the detail dialog's fields from the selected model, then closes the options sheet.
        VideoModel model = videos.get(selectedPosition);
        DetailDialog detailDialog = new DetailDialog(getContext());
        detailDialog.setOnYesClickListener(v -> detailDialog.dismiss());
        View view = detailDialog.getView();
        TextView tvSize = view.findViewById(R.id.tvSize);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvPath = view.findViewById(R.id.tvFilePath);
        TextView tvDuaration = view.findViewById(R.id.tvDuaration);
        TextView tvModifiedDate = view.findViewById(R.id.tvDateTime);
        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + model.getTitle());
        tvSize.setText(getString(R.string.size) + ": " + FileUtils.formatSize(model.getSize()));
        tvPath.setText(getResources().getString(R.string.path) + ": " + model.getPath());
        // getDuration must be a numeric string, or Long.parseLong throws NumberFormatException.
        tvDuaration.setText(getResources().getString(R.string.duration) + ": " + FileUtils.formatDuration(Long.parseLong(model.getDuration())));
        // The date is passed to FileUtils.formatDate as a string with the pattern "dd/MM/yyyy
        // HH:mm:ss".
        tvModifiedDate.setText(getString(R.string.date_time) + ": " + FileUtils.formatDate(String.valueOf(model.getDate()), "dd/MM/yyyy HH:mm:ss"));
        optionsDialog.dismiss();
    }

    @Override
    public void onDelete() {
        if (checkFileExists()) {
            showDeleteDialog();
        }
    }

    @Override
    public void onShare() {
        if (checkFileExists()) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                    FileProvider.getUriForFile(getContext(), "add_music_to_video.maker.video.mp3.provider", new File(videos.get(selectedPosition).getPath())) :
                    Uri.fromFile(new File(videos.get(selectedPosition).getPath()));
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
            optionsDialog.dismiss();
        }
    }

    @Override
    public void onOpenFile() {
        if (checkFileExists()) {
            VideoModel model = videos.get(selectedPosition);
            Intent playIntent = new Intent();
            playIntent.setAction(Intent.ACTION_VIEW);
            playIntent.setDataAndType((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                    FileProvider.getUriForFile(getContext(), "add_music_to_video.maker.video.mp3.provider", new File(model.getPath())) :
                    Uri.fromFile(new File(model.getPath())), "video/*");
            // Lets the viewer app read the content URI from FileProvider.
            playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(playIntent);
            optionsDialog.dismiss();
        }
    }

    @Override
    public void onSetRingtone() {
    }

    @Override
    public void onNameConfirmed(String fileUrl, String name) {
        // The first argument is used as the new file name for the selected video.
        renameFile(fileUrl);
    }

    @Override
    public void onEmptyName() {
        // Shown by the rename dialog when the entered name is empty; the dialog is left open.
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_empty), 0, true).show();
    }

    @Override
    public void onCancel() {
        // Closes only the rename dialog; the options sheet was already dismissed when it opened.
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onInvalidName() {
        // Shown when the entered name contains a character the dialog rejects; the dialog is left
        // open.
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), 0, true).show();
    }
}
