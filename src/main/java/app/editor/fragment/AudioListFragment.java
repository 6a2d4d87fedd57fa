/*
 * Shows the app's saved audio recordings in a RecyclerView and carries out per-item actions chosen
 * from an option bottom sheet: open, share, rename, delete, set as ringtone and details. There is
 * also a multi-select action mode for batch delete. LoadAudioTask fills allAudioList from the
 * database, and audioList is refilled from it and shown by the adapter, while filterList swaps in
 * a filtered list. Single-item actions read audioList at currentPosition, which onMoreClick or
 * onItemClick set, so the list must not change between the click and the action. Selection state
 * (inActionMode, allChecked, selectedCount, selectedList) is updated by long clicks, checkbox
 * changes, checkAll and the action mode's destroy callback. A broadcast receiver handles
 * action-mode, sort-order and write-settings broadcasts and is unregistered in onDestroy.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.studio.adapter.MusicAdapter;
import app.database.MediaDbHelper;
import app.dialog.DetailDialog;
import app.dialog.OptionBottomSheet;
import app.dialog.RenameFileDialog;
import app.media.query.MusicLoader;
import app.listener.AudioListListener;
import app.editor.util.FileUtils;
import app.editor.util.Logger;
import app.editor.util.MediaScanner;
import app.editor.util.Preferences;
import app.editor.util.toast.ToastUtils;
import androidx.appcompat.view.ActionMode;

import dev.video.studio.activity.MainActivity;
import dev.video.studio.model.MusicModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioListFragment extends BaseFragment implements MusicAdapter.MusicItemListener, OptionBottomSheet.OptionListener, AudioListListener {

    /**
     * Told to clear focus just before the playback dialog opens; stays null unless setListener is
     * called, and the call is skipped then.
     */
    private StudioFragment.ClearFocusListener listener;
    /**
     * Bottom sheet for the item at currentPosition, created by showActionDialog. Several handlers
     * dismiss it without a null check, so they assume onMoreClick has already run.
     */
    private OptionBottomSheet actionDialog;
    /**
     * The list the user sees, and the list every position from the adapter indexes. filterList
     * replaces it with a filtered list, and LoadAudioTask clears and refills it.
     */
    private List<MusicModel> audioList = new ArrayList<>();
    /**
     * Full unfiltered result of the last database load; filterList always filters from this list,
     * so clearing the filter text can bring back every item.
     */
    private List<MusicModel> allAudioList = new ArrayList<>();
    /**
     * Items chosen in action mode; deleteSelected works through this list, not through the checked
     * flags on the models.
     */
    private List<MusicModel> selectedList = new ArrayList<>();
    private MediaDbHelper audioDatabase;
    private TextView noVideoText;
    private ProgressBar progressBar;
    public boolean inActionMode = false;
    public boolean allChecked = false;
    /**
     * Set when the user is sent to the system write-settings screen, so the next onSetRingtone
     * call without permission stops instead of opening the screen again.
     */
    private boolean writeSettingsRequested = false;
    public int selectedCount = 0;
    private MusicAdapter adapter;
    private String folderPath = null;
    private RecyclerView recyclerView;
    /**
     * Index into audioList of the item last tapped or opened with the more button.
     */
    private int currentPosition = 0;
    /**
     * Non-null only while an action mode is active; the receiver and updateSelectedCount use it.
     */
    private ActionMode actionMode = null;
    private int sortOrder = 3;
    private MainActivity mainActivity;
    private RenameFileDialog renameDialog;

    /**
     * Arguments are an empty bundle; no values are passed through it.
     */
    public static AudioListFragment newInstance() {
        Bundle args = new Bundle();
        AudioListFragment audioFragment = new AudioListFragment();
        audioFragment.setArguments(args);
        return audioFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_audio;
    }

    /**
     * getId must parse as the integer database id.
     */
    private void initView() {
        audioDatabase = MediaDbHelper.getInstance(getContext());
        sortOrder = Preferences.getInstance().get(
            "current_sort_order", Integer.class, 3);
        folderPath = "/BsVideoEditor/Audio";
        // Fills audioList with the MusicLoader result so the adapter has data before the database
        // load in loadAudio replaces the contents.
        audioList = MusicLoader.getInstance().searchMusic(getContext(), folderPath, sortOrder);
        adapter = new MusicAdapter(audioList, this, this, true);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        noVideoText = (TextView) findView(R.id.tv_no_video);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        Logger.log("xxx initView 1111111111");
        // Order matters: initView creates progressBar, noVideoText and adapter, and loadAudio and
        // LoadAudioTask use all three.
        initView();
        registerActionReceiver();
        // Registers the same receiver object with a filter that adds
        // allow_request_permission_write_setting; that action runs onSetRingtone again.
        registerReceiverWithPermission();
        loadAudio();
    }

    private void registerActionReceiver() {
        final IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("clear_action_mode");
        actionFilter.addAction("update_choose_sort_order");
        getContext().registerReceiver(actionReceiver, actionFilter);
    }

    private void registerReceiverWithPermission() {
        final IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("clear_action_mode");
        actionFilter.addAction("update_choose_sort_order");
        actionFilter.addAction("allow_request_permission_write_setting");
        getContext().registerReceiver(actionReceiver, actionFilter);
    }

    /**
     * Checks that the file at currentPosition still exists. If it does not, it shows the sheet,
     * shows a toast, then refreshView reloads the list and dismisses the sheet, and false tells
     * the caller to stop. currentPosition must be a valid index.
     */
    private boolean checkFileExists() {
        File file = new File(audioList.get(currentPosition).getPath());
        if (!file.exists()) {
            actionDialog.show();
            ToastUtils.makeText(getContext(),
                getString(R.string.file_not_exist),
                ToastUtils.DEFAULT, 0).show();
            refreshView();
            return false;
        }
        return true;
    }

    private void loadAudio() {
        folderPath = "/BsVideoEditor/Audio";
        // Made visible here and hidden again in LoadAudioTask.onPostExecute once the load
        // finishes.
        progressBar.setVisibility(View.VISIBLE);
        new LoadAudioTask().execute();
    }

    /**
     * doInBackground reads the database. onPostExecute runs on the main thread, rebuilds both lists
     * from it, so any active name filter is dropped, and updates the views.
     */
    private class LoadAudioTask extends AsyncTask<Void, Void, List<MusicModel>> {
        @Override
        protected List<MusicModel> doInBackground(Void... parameters) {
            return MediaDbHelper.getInstance(getContext()).getMusics();
        }

        @Override
        protected void onPostExecute(List<MusicModel> temp) {
            super.onPostExecute(temp);
            allAudioList.clear();
            allAudioList.addAll(temp);
            audioList.clear();
            audioList.addAll(allAudioList);
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            refreshList();
        }
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void showActionMode() {
        mainActivity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Entering action mode first clears every model's selected flag, so no checkbox
                // left from earlier shows as checked. The title starts at "0".
                inActionMode = true;
                for (MusicModel temp : audioList) {
                    temp.setSelected(false);
                }
                refreshList();
                actionMode = mode;
                actionMode.setTitle("0");
                mainActivity.getMenuInflater().inflate(R.menu.setting_menu, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.item_check_all) {
                    checkAll();
                } else if (itemId == R.id.item_delete) {
                    showDeleteSelectedDialog(mode);
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Leaving action mode by any route (back, the receiver's finish, or a confirmed
                // batch delete) resets every selection field and unchecks all models.
                inActionMode = false;
                allChecked = false;
                selectedCount = 0;
                if (selectedList != null) {
                    selectedList.clear();
                }
                for (MusicModel temp : audioList) {
                    temp.setSelected(false);
                }
                refreshList();
                actionMode.finish();
                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the action mode the menu was not changed after creation.
                return false;
            }
        });
    }

    /**
     * Runs only when allChecked is false, so a second press does nothing. With 5 visible items,
     * all 5 are marked, selectedCount becomes 5 and the title reads "5".
     */
    private void checkAll() {
        if (!allChecked) {
            for (MusicModel temp : audioList) {
                temp.setSelected(true);
            }
            refreshList();
            allChecked = true;
            selectedCount = audioList.size();
            actionMode.setTitle("" + selectedCount);
            // Cleared first so items checked one by one earlier are not added a second time.
            selectedList.clear();
            selectedList.addAll(audioList);
        }
    }

    /**
     * Each deleted item lowers selectedCount by one, so a count that matched the list ends at 0.
     * The database row is removed by the id parsed from getId, which throws
     * NumberFormatException if it is not numeric.
     */
    private void deleteSelected() {
        if (selectedList.size() != 0) {
            for (MusicModel temp : selectedList) {
                // After the loop, refreshView reloads the list, the title is reset from
                // selectedCount, and update_delete_video is broadcast for other listeners.
                selectedCount--;
                File file = new File(temp.getPath());
                file.delete();
                MediaScanner.scanFile(getContext(), temp.getPath());
                audioDatabase.deleteById(Integer.parseInt(temp.getId()));
            }
            refreshView();
            updateSelectedCount();
            refreshList();
            getContext().sendBroadcast(new Intent("update_delete_video"));
        }
    }

    /**
     * Both branches set the title to the current count as text; actionMode must be non-null, so
     * callers run this only inside action mode.
     */
    public void updateSelectedCount() {
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else {
            actionMode.setTitle("" + selectedCount);
        }
    }

    /**
     * Reloads the list from the database, hides the soft keyboard, and closes the bottom sheet if
     * one was created.
     */
    private void refreshView() {
        loadAudio();
        FileUtils.hideKeyboard(getActivity());
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
    }

    private void updateEmptyView() {
        if (audioList.size() > 0) {
            noVideoText.setVisibility(View.GONE);
        } else {
            noVideoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Positions the adapter reports after this call refer to the filtered list, which
     * currentPosition and every action then index.
     */
    public void filterList(String string) {
        audioList = FileUtils.filter(allAudioList, string);
        adapter.setData(audioList);
    }

    private void renameAudio(String newName) {
        MusicModel currentSong = audioList.get(currentPosition);
        // Gets the directory by removing title plus extension from the path. With path
        // "/s/Audio/song.mp3", title "song" and getExtension giving ".mp3", dir is "/s/Audio/",
        // and newName "song2" gives "/s/Audio/song2.mp3". This works only when the file name
        // equals the title plus the extension.
        String dir = currentSong.getPath()
            .replace(currentSong.getTitle() + FileUtils.getExtension(currentSong.getPath()), "");
        String src = dir + newName + FileUtils.getExtension(currentSong.getPath());
        File f = new File(src);
        // An existing file with the target name stops the rename and shows a toast; nothing is
        // moved or changed in the database.
        if (f.exists()) {
            ToastUtils.makeText(getContext(),
                getString(R.string.name_file_exist),
                ToastUtils.DEFAULT, 3).show();
            return;
        }
        MediaScanner.renameMedia(newName, FileUtils.getExtension(currentSong.getPath()),
            currentSong, getContext(), f.getAbsolutePath());
        // After renameMedia, the database row for the item's numeric id gets the new absolute path
        // and name, so the next load shows the renamed file.
        MediaDbHelper.getInstance(getContext())
            .updatePaths(f.getAbsolutePath(), newName, Integer.parseInt(currentSong.getId()));
        refreshView();
        actionDialog.dismiss();
    }

    @Override
    public void onCancel() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onInvalidName() {
        ToastUtils.makeText(getContext(),
            getString(R.string.name_file_can_not_contain_character),
            ToastUtils.DEFAULT, 3).show();
    }

    @Override
    public void onDelete() {
        if (checkFileExists()) {
            showDeleteDialog();
        }
    }

    @Override
    public void onSetRingtone() {
        Logger.log("xxx music list: " + audioList.size() + "___" + writeSettingsRequested);
        boolean check;
        // From M on, WRITE_SETTINGS is granted on a system settings screen and checked with
        // Settings.System.canWrite; before M the normal permission check is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            check = Settings.System.canWrite(getContext());
        } else {
            check = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_SETTINGS)
                == PackageManager.PERMISSION_GRANTED;
        }
        if (check) {
            // With an empty list there is nothing to set, so it returns before the sheet is
            // dismissed.
            if (audioList.size() == 0) {
                return;
            }
            MusicModel model = audioList.get(currentPosition);
            File file = new File(model.getPath());

            ContentValues values = new ContentValues();
            // getDate is used as the timestamp here, as in onShowDetails.
            values.put(MediaStore.MediaColumns.DURATION, model.getDuration());
            values.put(MediaStore.MediaColumns.TITLE, model.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.ARTIST, "<unknow>");
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, model.getDate());
            values.put(MediaStore.MediaColumns.DATE_ADDED, model.getDate());
            // Any MediaStore entry for this path is removed before the new row is inserted with
            // IS_RINGTONE set.
            FileUtils.removeFromMediaStore(requireContext(), model.getPath());
            Uri newUri = requireContext().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            // insert returns null when no row was created; that case shows the error toast
            // instead.
            if (newUri != null) {
                try {
                    // A failure here is only printed; the success toast and interstitial still
                    // follow.
                    RingtoneManager.setActualDefaultRingtoneUri(getContext(),
                        RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
                ToastUtils.makeText(getContext(),
                    getString(R.string.default_ringtone_success_message),
                    ToastUtils.DEFAULT, 1).show();
                ((MainActivity) getActivity()).showInterstitialAd(true);
            } else {
                ToastUtils.makeText(getContext(),
                    getString(R.string.error), ToastUtils.DEFAULT, 3).show();
            }
        } else if (writeSettingsRequested) {
            // Returning from the settings screen without the permission granted
            writeSettingsRequested = false;
            Logger.log("xxx 888888888");
            return;
        } else {
            Logger.log("xxx 7777777777");
            // Sends the user to this app's page on the write-settings screen. When
            // allow_request_permission_write_setting arrives later, onSetRingtone runs again: with
            // permission granted it sets the ringtone, and without it the writeSettingsRequested
            // branch clears the flag and returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.log("xxx 111111111 332     234");
                writeSettingsRequested = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getActivity().startActivityForResult(intent, 323);
            } else {
                Logger.log("xxx 22222222");
                ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_SETTINGS}, 323);
            }
        }
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
    }

    @Override
    public void onShare() {
        if (checkFileExists()) {
            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);
            Uri videoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = FileProvider.getUriForFile(getContext(),
                    "add_music_to_video.maker.video.mp3.provider",
                    new File(audioList.get(currentPosition).getPath()));
            } else {
                videoUri = Uri.fromFile(new File(audioList.get(currentPosition).getPath()));
            }
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
            actionDialog.dismiss();
        }
    }

    @Override
    public void onOpenFile() {
        // Builds a view intent the same way onShare builds its share intent. It adds a read grant
        // so the receiving app can open the content URI.
        if (checkFileExists()) {
            MusicModel model = audioList.get(currentPosition);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(),
                    "add_music_to_video.maker.video.mp3.provider",
                    new File(model.getPath()));
            } else {
                uri = Uri.fromFile(new File(model.getPath()));
            }
            intent.setDataAndType(uri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            actionDialog.dismiss();
        }
    }

    @Override
    public void onEmptyName() {
        ToastUtils.makeText(getContext(),
            getString(R.string.name_file_can_not_empty),
            ToastUtils.DEFAULT, 3).show();
    }

    @Override
    public void onDetail() {
        // Fills the detail dialog from the model at currentPosition without checking that the file
        // exists. The date is passed to formatDate as a string with the given pattern.
        MusicModel model = audioList.get(currentPosition);
        DetailDialog detailDialog = new DetailDialog(getContext());
        detailDialog.setOnYesClickListener(view -> detailDialog.dismiss());
        View dialogView = detailDialog.getView();
        TextView mSize = dialogView.findViewById(R.id.tvSize);
        TextView mTitle = dialogView.findViewById(R.id.tvTitle);
        TextView mPath = dialogView.findViewById(R.id.tvFilePath);
        TextView mDuration = dialogView.findViewById(R.id.tvDuaration);
        TextView mDate = dialogView.findViewById(R.id.tvDateTime);
        mTitle.setText(getResources().getString(R.string.title_audio) + ": " + model.getTitle());
        mSize.setText(getString(R.string.size) + ": " + FileUtils.formatSize(model.getFileSize()));
        mPath.setText(getResources().getString(R.string.path) + ": " + model.getPath());
        mDuration.setText(getResources().getString(R.string.duration) + ": " + FileUtils.formatDuration(model.getDuration()));
        mDate.setText(getString(R.string.date_time) + ": " + FileUtils.formatDate(String.valueOf(model.getDate()), "dd/MM/yyyy HH:mm:ss"));
        actionDialog.dismiss();
    }

    /**
     * src is shown as the current name, and this fragment gets the dialog's callbacks, which lead
     * to onNameConfirmed and the name-error toasts.
     */
    private void renameDialog(String src) {
        renameDialog = new RenameFileDialog(getContext(),
            AudioListFragment.this, src, getString(R.string.rename));
        renameDialog.build();
        actionDialog.dismiss();
    }

    @Override
    public void onMoreClick(int position) {
        // NO_POSITION (-1) comes from a holder whose item is no longer in the adapter, and it
        // would fail as a list index.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        currentPosition = position;
        showActionDialog(audioList.get(position));
    }

    @Override
    public void onItemClick(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (listener != null) {
            listener.onClearFocus();
        }
        currentPosition = position;
        // Opens playback for the tapped item; the host context must be a FragmentActivity for the
        // cast to work.
        AudioPlaybackDialog playbackDialog = new AudioPlaybackDialog()
            .newInstance(audioList.get(currentPosition));
        playbackDialog.show(((FragmentActivity)
            getContext()).getSupportFragmentManager().beginTransaction(), "dialog_playback");
    }

    @Override
    public boolean onItemLongClick(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        // Starts action mode only on the first long press. Its create callback clears all
        // selections, and then the pressed item is selected, so the count becomes 1 when nothing
        // was selected before. The event is consumed either way.
        if (!inActionMode) {
            FileUtils.hideKeyboard(getActivity());
            showActionMode();
            audioList.get(position).setSelected(true);
            selectedList.add(audioList.get(position));
            selectedCount++;
            updateSelectedCount();
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * The contains checks keep selectedList and selectedCount in step. Checking the same item
     * twice counts it once, and unchecking an item that is not in the list changes nothing.
     */
    public void onCheckChanged(View view, int position) {
        CheckBox cb = (CheckBox) view;
        if (cb.isChecked()) {
            if (!selectedList.contains(audioList.get(position))) {
                selectedList.add(audioList.get(position));
                selectedCount++;
                updateSelectedCount();
            }
        } else {
            if (selectedList.contains(audioList.get(position))) {
                selectedList.remove(audioList.get(position));
                selectedCount--;
                updateSelectedCount();
            }
        }
    }

    private void showDeleteDialog() {
        // The model is taken now, so the confirm button deletes this item even if currentPosition
        // changes while the dialog is open.
        MusicModel model = audioList.get(currentPosition);
        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        alertBuilder.setMessage(getResources().getString(R.string.delete_this_record));
        alertBuilder.setNegativeButton(android.R.string.no,
            (dialog, id) -> dialog.dismiss());
        alertBuilder.setPositiveButton(android.R.string.yes, (dialog, id) -> {
            File file = new File(model.getPath());
            file.delete();
            MediaScanner.scanFile(getContext(), model.getPath());
            // The database row is removed by the numeric id, and refreshView then reloads the list
            // without it.
            MediaDbHelper.getInstance(getContext()).deleteById(Integer.parseInt(model.getId()));
            refreshView();
            ToastUtils.makeText(getContext(),
                getString(R.string.delete_audio_success),
                ToastUtils.DEFAULT, 1).show();
        });
        alertBuilder.create().show();
        actionDialog.show();
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "clear_action_mode":
                    // The broadcast can arrive when no action mode is open. finish triggers
                    // onDestroyActionMode, which resets the selection state.
                    if (actionMode == null) {
                        return;
                    }
                    actionMode.finish();
                    break;
                case "update_choose_sort_order":
                    // The new order comes from the intent extra, with 3 when it is missing, and
                    // then the list is reloaded.
                    sortOrder = intent.getIntExtra("current_sort_order", 3);
                    refreshView();
                    break;
                case "allow_request_permission_write_setting":
                    Logger.log("xxx initView 22222222");
                    onSetRingtone();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be MainActivity; any other host throws ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when initViews never ran.
        try {
            requireContext().unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onNameConfirmed(String newName, String key) {
        renameAudio(newName);
    }

    public void showActionDialog(MusicModel model) {
        // A new sheet is made for each call, and the field then points to it, so later dismiss
        // calls reach only the latest one.
        actionDialog = new OptionBottomSheet(getContext(), model, this, false);
        actionDialog.show();
    }

    public void setListener(StudioFragment.ClearFocusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRename(String oldName) {
        // The rename dialog opens only while the file still exists; otherwise checkFileExists
        // reloads the list.
        if (checkFileExists()) {
            renameDialog(oldName);
        }
    }

    private void showDeleteSelectedDialog(final ActionMode mode) {
        // Does nothing with an empty selection. On confirm it deletes the selection, clears the
        // flags and finishes the mode, and onDestroyActionMode then clears the rest of the
        // selection state.
        if (selectedList.size() != 0) {
            androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            alertBuilder.setMessage(getResources().getString(R.string.delete_this_record));
            alertBuilder.setNegativeButton(android.R.string.no,
                (dialog, id) -> dialog.dismiss());
            alertBuilder.setPositiveButton(android.R.string.yes, (dialog, id) -> {
                deleteSelected();
                refreshList();
                inActionMode = false;
                allChecked = false;
                mode.finish();
            });
            alertBuilder.create().show();
        }
    }
}
