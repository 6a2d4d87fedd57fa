/*
 * Lists the GIF records held in the app's media database and lets the user preview, share, open,
 * rename, inspect or delete them. A background AsyncTask loads the rows into allGifs and gifs, and
 * GifAdapter displays gifs; filterGifs swaps gifs for a filtered copy. Row taps, the more button
 * and every options-sheet callback share the position field, so onItemClick or onMoreClick must
 * set it before the sheet acts on gifs.get(position). A long press starts a contextual action mode
 * whose multi-selection lives in selectedGifs and selectedCount, which are reset when that mode is
 * destroyed. A broadcast receiver ends the action mode or reloads the list on request.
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

import app.studio.adapter.GifAdapter;
import app.studio.adapter.GifAdapter.GifItemListener;
import app.dialog.OptionBottomSheet;
import app.dialog.OptionBottomSheet.OptionListener;
import app.dialog.DetailDialog;
import app.dialog.RenameFileDialog;
import app.database.MediaDbHelper;
import app.listener.AudioListListener;
import app.editor.util.Preferences;
import app.editor.util.FileUtils;
import app.editor.util.MediaScanner;
import app.editor.util.Logger;
import app.editor.util.toast.ToastUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import dev.video.studio.activity.MainActivity;
import dev.video.studio.model.GifModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifListFragment extends BaseFragment implements GifItemListener, OptionListener, AudioListListener {

    /**
     * Set by the cast in onAttach, so a host that is not MainActivity fails there with
     * ClassCastException; used to start the action mode and inflate its menu.
     */
    private MainActivity mainActivity;

    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * The list GifAdapter displays; initView hands this very object to the adapter, and filterGifs
     * later replaces it and passes the new list through updateModels.
     */
    private List<GifModel> gifs = new ArrayList<>();

    private MediaDbHelper database;
    /**
     * Every row from the last database load, kept unfiltered as the source for filterGifs.
     */
    private List<GifModel> allGifs = new ArrayList<>();
    private RecyclerView recyclerView;
    private GifAdapter adapter;
    /**
     * Rows ticked during action mode; selectedCount is kept in step with it and shown as the
     * action mode title.
     */
    private List<GifModel> selectedGifs = new ArrayList<>();
    private BottomSheetDialog bottomSheet;

    public boolean inActionMode = false;
    public boolean allSelected = false;
    public int selectedCount = 0;
    private String folderPath = null;
    /**
     * Index into gifs of the row last tapped or whose more button was pressed; all single-item
     * actions read it.
     */
    private int position = 0;
    private ActionMode actionMode = null;
    private int sortOrder = 3;
    private RenameFileDialog renameDialog;

    /**
     * Optional; when set, told to clear focus before a tapped row opens its preview.
     */
    private StudioFragment.ClearFocusListener pickCallback;

    public static GifListFragment newInstance() {

        Bundle args = new Bundle();

        GifListFragment fragment = new GifListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mainActivity = (MainActivity) context;
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the failure is caught
        // and logged rather than breaking teardown.
        try {
            requireContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_video;
    }

    @Override
    protected void initViews() {
        // initView must run first, because loadGifs uses progressBar and the finished load calls
        // adapter.refresh.
        initView();
        registerReceiver2();
        registerIntentFilters();
        loadGifs();
    }

    private void initView() {
        database = MediaDbHelper.getInstance(getContext());
        sortOrder = Preferences.getInstance().get("current_sort_order", Integer.class, 3);
        folderPath = "/BsVideoEditor/Gif";
        // The adapter receives the gifs list object itself, so rows added to it in place appear
        // once refreshAdapter runs.
        adapter = new GifAdapter(gifs, this, this, true);

        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyView = (TextView) findView(R.id.tv_no_video);
        emptyView.setText(getString(R.string.dont_have_gif));
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void registerIntentFilters() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        filter.addAction("update_choose_sort_order");
        getContext().registerReceiver(receiver, filter);
    }

    private void registerReceiver2() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        filter.addAction("update_choose_sort_order");
        getContext().registerReceiver(receiver, filter);
    }

    private void loadGifs() {
        progressBar.setVisibility(View.VISIBLE);
        new LoadGifsTask().execute();
    }

    /**
     * Reads all GIF rows with database.getGifs off the main thread; the spinner shown by loadGifs
     * is hidden when it completes.
     */
    private class LoadGifsTask extends AsyncTask<Void, Void, List<GifModel>> {
        @Override
        protected List<GifModel> doInBackground(Void... voids) {
            return database.getGifs();
        }

        @Override
        protected void onPostExecute(List<GifModel> result) {
            super.onPostExecute(result);
            // Runs on the main thread after loading, so the lists the adapter reads and the views
            // are updated only here. gifs is refilled in place rather than replaced, so the list
            // object handed to GifAdapter in initView stays the one holding the rows.
            allGifs.clear();
            allGifs.addAll(result);

            gifs.clear();
            gifs.addAll(allGifs);

            progressBar.setVisibility(View.GONE);
            // The empty message follows the size of gifs, so it appears whenever a load returns no
            // rows.
            updateEmptyView();
            refreshAdapter();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String throws NullPointerException, so intents without an action
            // are skipped.
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "clear_action_mode":
                        // A clear request arriving when no action mode is active is ignored.
                        if (actionMode == null) return;
                        actionMode.finish();
                        break;
                    case "update_choose_sort_order":
                        // Uses the same default, 3, as initView when the extra is missing.
                        sortOrder = intent.getIntExtra("current_sort_order", 3);
                        // refreshList reloads from the database and also closes the options sheet
                        // and the keyboard.
                        refreshList();
                        break;
                }
            }
        }
    };

    public void showOptions(GifModel gif) {
        // Kept in optionsSheet so share, open, detail and rename can dismiss the sheet afterwards.
        optionsSheet = new OptionBottomSheet(getContext(), gif, this, true);
        optionsSheet.show();
    }

    // Reloads the list when the selected file is gone from disk
    private boolean checkFileExists() {
        // gifs.get(position) throws if position is past the end of the current list, so position
        // must match the list the user is seeing.
        File file = new File(gifs.get(position).getPath());
        if (file.exists()) {
            return true;
        } else {
            // A missing file closes the sheet, shows a toast and reloads from the database before
            // the caller's action is abandoned.
            hideOptions();
            ToastUtils.makeText(getContext(), getString(R.string.file_not_exist), ToastUtils.DURATION_SHORT, 0).show();
            refreshList();
            return false;
        }
    }


    @Override
    public void onItemClick(int position) {
        // A position of -1 means no valid row and is ignored.
        if (position == -1) return;
        this.position = position;
        if (pickCallback != null) {
            pickCallback.onClearFocus();
        }

        openPreview();
    }

    public void setPickCallback(StudioFragment.ClearFocusListener pickCallback) {
        this.pickCallback = pickCallback;
    }

    @Override
    public boolean onItemLongClick(int position) {
        if (position == -1) return false;

        // Once action mode is active a long press does nothing more, yet it still returns true so
        // the press is consumed.
        if (!inActionMode) {
            FileUtils.hideKeyboard(getActivity());
            startActionMode();
            // Must follow startActionMode, whose onCreateActionMode clears every row's selected
            // flag and sets the title to 0; marking afterwards keeps the pressed row ticked and
            // the title becomes 1.
            gifs.get(position).setSelected(true);
            selectedGifs.add(gifs.get(position));
            selectedCount++;
            updateSelectionCount();
            refreshAdapter();
        }
        return true;
    }

    public void onCheckChanged(View v, int checkPosition) {
        if (((CheckBox) v).isChecked()) {
            // The contains checks stop a repeated check or uncheck of the same row from changing
            // selectedCount twice.
            if (!selectedGifs.contains(gifs.get(checkPosition))) {
                selectedGifs.add(gifs.get(checkPosition));
                selectedCount++;
                updateSelectionCount();
            }
        } else {
            if (selectedGifs.contains(gifs.get(checkPosition))) {
                selectedGifs.remove(gifs.get(checkPosition));
                selectedCount--;
                updateSelectionCount();
            }
        }
    }

    private void refreshAdapter() {
        adapter.refresh();
    }

    public void filterGifs(String text) {
        // Later single-item actions index this filtered list; a reload refills whichever list gifs
        // then refers to with every loaded row, without applying the filter text.
        gifs = FileUtils.filter(allGifs, text);
        adapter.updateModels(gifs);
    }

    private void openPreview() {
        if (checkFileExists()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("action_show_gif", gifs.get(position));
            addFragment(GifPlayFragment.newInstance(bundle), containerId);
        }
    }

    public void startActionMode() {
        mainActivity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Clears all row flags first so no tick left from an earlier selection survives
                // into the new mode.
                inActionMode = true;

                for (GifModel gif : gifs) {
                    gif.setSelected(false);
                }

                refreshAdapter();

                actionMode = mode;
                actionMode.setTitle("0");
                mainActivity.getMenuInflater().inflate(R.menu.setting_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_check_all:
                        selectAll();
                        break;
                    case R.id.item_delete:
                        confirmDelete(mode);
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, including mode.finish after a confirmed delete, and
                // resets all selection state so rows lose their ticks.
                inActionMode = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedGifs != null) {
                    selectedGifs.clear();
                }

                for (GifModel gif : gifs) {
                    gif.setSelected(false);
                }
                refreshAdapter();
                actionMode.finish();
                actionMode = null;
            }
        });
    }

    /**
     * Runs only once per mode while allSelected is false; with 5 rows shown, selectedCount becomes
     * 5, the title reads 5 and selectedGifs holds those 5 rows.
     */
    private void selectAll() {
        if (!allSelected) {
            selectedCount = gifs.size();
            allSelected = true;
            for (GifModel gif : gifs) {
                gif.setSelected(true);
            }
            refreshAdapter();
            actionMode.setTitle("" + selectedCount);

            selectedGifs.clear();
            selectedGifs.addAll(gifs);
        }
    }

    private void confirmDelete(ActionMode mode) {
        // With nothing selected no dialog opens; on confirm the deletion runs, then mode.finish
        // triggers onDestroyActionMode to reset the selection.
        if (selectedGifs.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setMessage(getResources().getString(R.string.delete_this_record));

            builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                deleteSelected();

                inActionMode = false;
                allSelected = false;
                refreshAdapter();
                mode.finish();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * For each selected row it deletes the file, rescans the path so the media store sees the
     * change, and deletes the database row by id; Integer.parseInt throws NumberFormatException if
     * an id is not numeric.
     */
    private void deleteSelected() {
        if (selectedGifs.size() != 0) {
            for (GifModel gif : selectedGifs) {
                // Decremented once per deleted row, so 3 selected rows bring the count from 3 to 0
                // and the title to 0.
                selectedCount--;
                File file = new File(gif.getPath());
                file.delete();
                MediaScanner.scanFile(getContext(), gif.getPath());
                MediaDbHelper.getInstance(getContext()).deleteById(Integer.parseInt(gif.getId()));
            }
            refreshList();
            updateSelectionCount();
            refreshAdapter();
            // Tells other registered receivers that items were deleted so they can refresh.
            getContext().sendBroadcast(new Intent("update_delete_video"));
        }
    }

    private void refreshList() {
        loadGifs();
        hideOptions();

        FileUtils.hideKeyboard(getActivity());
    }

    /**
     * Reads actionMode, which is null outside action mode, so this must only run while a mode is
     * active.
     */
    public void updateSelectionCount() {
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else {
            actionMode.setTitle("" + selectedCount);
        }
    }

    private void updateEmptyView() {
        if (gifs.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteDialog() {
        // The row is captured before the dialog opens, so a later change to position does not
        // change which file the Yes button deletes.
        GifModel deleteGifs = gifs.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            ToastUtils.makeText(getContext(), getString(R.string.delete_gif_success), ToastUtils.DURATION_SHORT, 1).show();
            File file = new File(deleteGifs.getPath());
            file.delete();
            MediaScanner.scanFile(getContext(), deleteGifs.getPath());
            MediaDbHelper.getInstance(getContext()).deleteById(Integer.parseInt(deleteGifs.getId()));
            refreshList();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        optionsSheet.show();
    }

    @Override
    public void onShare() {
        if (checkFileExists()) {

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(getContext(), "add_music_to_video.maker.video.mp3.provider",
                        new File(gifs.get(position).getPath()));
            } else {
                fileUri = Uri.fromFile(new File(gifs.get(position).getPath()));
            }
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
            optionsSheet.dismiss();
        }
    }

    @Override
    public void onDetail() {
        GifModel gif = gifs.get(position);
        DetailDialog dialog = new DetailDialog(getContext());
        dialog.setOnYesClickListener(v -> dialog.dismiss());
        View view = dialog.getView();
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvSize = view.findViewById(R.id.tvSize);
        TextView tvPath = view.findViewById(R.id.tvFilePath);
        TextView tvDuration = view.findViewById(R.id.tvDuaration);
        TextView tvDateTime = view.findViewById(R.id.tvDateTime);

        // The duration row is hidden; title, size, path and date are filled from the model.
        tvDuration.setVisibility(View.GONE);

        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + gif.getTitle());
        tvSize.setText(getString(R.string.size) + ": " + FileUtils.formatSize(gif.getSize()));
        tvPath.setText(getResources().getString(R.string.path) + ": " + gif.getPath());
        tvDateTime.setText(getString(R.string.date_time) + ": " + FileUtils.formatDate(String.valueOf(gif.getDate()), "dd/MM/yyyy HH:mm:ss"));

        optionsSheet.dismiss();
    }

    @Override
    public void onDelete() {
        if (checkFileExists()) {
            showDeleteDialog();
        }
    }

    /**
     * Null until showOptions first runs; hideOptions checks for null, while the sheet callbacks
     * call dismiss directly because they are only reached from a shown sheet.
     */
    OptionBottomSheet optionsSheet;

    private void hideOptions() {
        if (optionsSheet != null)
            optionsSheet.dismiss();
    }


    @Override
    public void onRename(String fileName) {
        if (checkFileExists()) {
            showRenameDialog(fileName);
        }
    }

    private void showRenameDialog(String name) {
        // Kept so confirm and cancel can dismiss this same dialog later.
        renameDialog = new RenameFileDialog(getContext(), this, name, getString(R.string.rename));
        renameDialog.build();
        hideOptions();
    }

    @Override
    public void onNameConfirmed(String name, String path) {
        // The path argument is not used; the file comes from gifs.get(position).
        renameFile(name);
    }

    private void renameFile(String name) {
        GifModel gifModel = gifs.get(position);
        // Strips the file name plus extension from the path to leave the directory. For example,
        // if getExtension returns ".gif", title "clip" and file "/x/Gif/clip.gif" give "/x/Gif/",
        // and the new name "party" then gives "/x/Gif/party.gif".
        String gifPath = gifModel.getPath().replace(gifModel.getTitle() + FileUtils.getExtension(gifModel.getPath()), "");
        File file = new File(gifPath + name + FileUtils.getExtension(gifModel.getPath()));
        // An existing target name only shows a toast and leaves the rename dialog open so another
        // name can be entered.
        if (file.exists()) {
            ToastUtils.makeText(getContext(), getString(R.string.name_file_exist), ToastUtils.DURATION_SHORT, 3).show();
        } else {
            // The media store entry is renamed first, then the database row gets the new absolute
            // path and name before the list reloads.
            MediaScanner.renameMedia(name, FileUtils.getExtension(gifModel.getPath()), gifModel, getContext(), file.getAbsolutePath());
            MediaDbHelper.getInstance(getContext()).updatePaths(file.getAbsolutePath(), name, Integer.parseInt(gifModel.getId()));
            refreshList();
            dismissRenameDialog();
        }
    }

    @Override
    public void onOpenFile() {
        if (checkFileExists()) {
            GifModel gif = gifs.get(position);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(getContext(), "add_music_to_video.maker.video.mp3.provider",
                        new File(gif.getPath()));
            } else {
                fileUri = Uri.fromFile(new File(gif.getPath()));
            }
            intent.setDataAndType(fileUri, "image/*");
            // Lets the receiving app read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            optionsSheet.dismiss();
        }
    }

    /**
     * Returns the result of renameTo when both the source and its parent directory exist, and
     * false otherwise without touching the disk.
     */
    private boolean moveFile(File source, File newName) {
        if (source.getParentFile().exists()) {
            if (source.exists()) {
                return source.renameTo(newName = new File(newName.getAbsolutePath()));
            }
        }
        return false;
    }

    /**
     * Does nothing in this list.
     */
    @Override
    public void onSetRingtone() {

    }

    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        // Cancel only closes the rename dialog; nothing on disk or in the database changes.
        dismissRenameDialog();
    }

    /**
     * Called by the rename dialog for disallowed characters; only a toast is shown and the dialog
     * stays open.
     */
    @Override
    public void onInvalidName() {
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_contain_character),
                ToastUtils.DURATION_SHORT, 3).show();
    }

    @Override
    public void onEmptyName() {
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_empty),
                ToastUtils.DURATION_SHORT, 3).show();
    }

    @Override
    public void onMoreClick(int pos) {
        Logger.debug("xxxxxxxxxxxxxxx   " + pos);
        // position is set before the sheet opens so every option it offers acts on this row.
        this.position = pos;
        showOptions(gifs.get(pos));
    }
}
