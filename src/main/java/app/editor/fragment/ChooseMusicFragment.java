/*
 * Lets the user pick one audio track from the device, preview a trimmed range of it, and hand the
 * trim off to another screen. A background task fills allMusic and displayedMusic. List taps, the
 * play/next/previous buttons and the search box all act on displayedMusic and lead into
 * playMusicAt. playMusicAt toggles a small idle/playing/paused state and rebuilds the MediaPlayer
 * when a new track is loaded. The range bar holds milliseconds, but previews and trims use whole
 * seconds. Confirming builds ffmpeg arguments, pops this fragment and broadcasts the arguments
 * with the output path; the command is not run here.
 */
package app.editor.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.studio.adapter.SimpleMusicAdapter;

import app.editor.util.FileUtils;
import app.editor.util.Logger;
import app.editor.util.toast.ToastUtils;
import app.editor.config.AppConstants;
import app.ffmpeg.FfmpegRunner;

import com.google.android.gms.ads.AdView;

import dev.video.studio.model.MusicModel;
import org.florescu.android.rangeseekbar.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChooseMusicFragment extends BaseFragment implements SimpleMusicAdapter.SimpleMusicItemListener, View.OnClickListener {
    private RecyclerView musicListView;
    private SimpleMusicAdapter musicAdapter;
    private List<MusicModel> displayedMusic = new ArrayList<>();
    private TextView noAudioTextView;

    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView playButton;
    private TextView addMusicTextView;
    private TextView songNameView;
    private RangeSeekBar trimRangeBar;
    private Toolbar toolbar;
    /**
     * Trim bounds and length in whole seconds, written by confirmSelection; cutAudio uses its own
     * start/end locals and writes only durationSeconds here.
     */
    int durationSeconds = 0;
    int startSeconds = 0;
    int endSeconds = 0;
    /**
     * One player exists at a time: stopPlayback releases it and nulls this field before
     * startPreview creates the next one.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Index into displayedMusic of the track last loaded or tapped; next and previous re-derive it
     * from selectedPath before moving.
     */
    private int currentIndex = 0;
    private String outputPath = null;
    /**
     * Path of the chosen track; null until a list item is tapped, and confirmSelection refuses to
     * trim while it is null.
     */
    private String selectedPath;
    private boolean isReady = false;
    private boolean isPaused = false;
    private ProgressBar progressBar;
    private SearchView searchView;
    private FfmpegRunner ffmpegRunner;
    private List<MusicModel> allMusic = new ArrayList<>();
    public static String currentMusicPath;
    private Handler handler;
    /**
     * Set when the one-second watcher pauses at the end of the range, so resumePlayback jumps back
     * to the range start instead of playing on past the end.
     */
    private boolean isSeeked = false;
    private MusicModel currentMusic;
    private View lnView;
    boolean showAddMessage = false;
    /**
     * playState holds one of these three values and decides what playMusicAt does on the next
     * press.
     */
    private int STATE_IDLE = 0;
    private int STATE_PLAYING = 1;
    private int STATE_PAUSED = 2;
    private int playState = STATE_IDLE;
    private AdView adView;
    /**
     * Set by any range bar change, so the next resume rechecks the range length and seeks to the
     * new range start.
     */
    private boolean needsSeekOnStart = false;
    /**
     * Set on a player error or IOException and cleared when a player prepares; while set, range
     * changes are ignored and saving is refused.
     */
    private boolean errorMediaPlayer = false;


    @Override
    protected int getLayoutId() {
        return add_music_to_video.maker.video.mp3.R.layout.fragment_choose_music;
    }

    /**
     * Loads the track list off the main thread; the results arrive on the main thread through
     * onPostExecute.
     */
    private void loadMusicList() {
        new LoadMusicTask().execute();
    }

    public static ChooseMusicFragment newInstance() {
        Bundle args = new Bundle();

        ChooseMusicFragment fragment = new ChooseMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * AsyncTask
     **/
    private class LoadMusicTask extends AsyncTask<Void, Void, List<MusicModel>> {
        @Override
        protected List<MusicModel> doInBackground(Void... params) {
            // Read on the background thread; the lists the adapter shows are filled in
            // onPostExecute.
            return FileUtils.getMusicList(requireContext());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null){
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(List<MusicModel> result) {
            super.onPostExecute(result);
            // displayedMusic is refilled in place rather than replaced.
            allMusic.clear();
            allMusic.addAll(result);
            displayedMusic.clear();
            displayedMusic.addAll(allMusic);
            if (progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
            // The adapter was built over displayedMusic in initViews, so notifyDataSetChanged
            // redraws the refilled rows; updateEmptyState then toggles the empty label.
            musicAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * Stops any preview before trimming and refuses to go on if the last play attempt failed;
     * otherwise the output is named from the prefix "temp".
     */
    private void saveTrimmedAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(add_music_to_video.maker.video.mp3.R.drawable.ic_play_arrow_black_24dp);
        }
        if (errorMediaPlayer) {
            Toast.makeText(requireContext(), getString(add_music_to_video.maker.video.mp3.R.string.msg_file_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        cutAudio("temp");
    }

    /**
     * The icon and the PAUSED state are set even when the player was not playing, so the next
     * playMusicAt press goes to resumePlayback.
     */
    private void pausePlayback() {
        if (mediaPlayer == null)
            return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setImageResource(add_music_to_video.maker.video.mp3.R.drawable.ic_play_arrow_black_24dp);
        playState = STATE_PAUSED;
    }

    /**
     * Range values are milliseconds floored to whole seconds, so a range shorter than one full
     * second creates no player: 0 to 900 ms gives 0 - 0 = 0 and shows the time_fail toast.
     */
    private void startPreview() {
        int startTime = Integer.parseInt(trimRangeBar.getSelectedMinValue() + "") / 1000;
        int endTime = Integer.parseInt(trimRangeBar.getSelectedMaxValue() + "") / 1000;
        if (endTime - startTime > 0) {
            playState = STATE_PLAYING;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(currentMusic.getPath());
                // prepare() blocks until the source is ready or throws IOException, which the
                // catch below reports as an unplayable file.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(mp -> {
                    errorMediaPlayer = false;
                    Logger.log("xxx onPrepare: 111");
                    mp.start();
                    mp.seekTo((Integer) trimRangeBar.getSelectedMinValue());
                });
                // When playback ends naturally the state becomes IDLE, so the next play press
                // reloads the track from the start through playMusicAt.
                mediaPlayer.setOnCompletionListener(mp -> {
                    Logger.log(" onComplelteeeeeeeeee");
                    playButton.setImageResource(add_music_to_video.maker.video.mp3.R.drawable.ic_play_arrow_black_24dp);
                    playState = STATE_IDLE;
                });


                // Returning false leaves the error unhandled, so MediaPlayer goes on to call the
                // completion listener, which resets the icon and the state.
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    Logger.log("xxx onError: 111");
                    errorMediaPlayer = true;
                    Toast.makeText(getContext(), getString(add_music_to_video.maker.video.mp3.R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();

                    return false;
                });
                playButton.setImageResource(add_music_to_video.maker.video.mp3.R.drawable.ic_pause_black_24dp);
            } catch (IOException e) {
                Logger.log("xxx onIOExeption");
                errorMediaPlayer = true;
                Toast.makeText(getContext(), getString(add_music_to_video.maker.video.mp3.R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
            }

        } else {
            ToastUtils.makeText(getContext(), getString(add_music_to_video.maker.video.mp3.R.string.time_fail), ToastUtils.ERROR, Toast.LENGTH_SHORT).show();
        }
        // One handler is reused across previews; the runnable below reposts itself every second
        // until onDestroy removes all callbacks.
        if (handler == null)
            handler = new Handler();
        // Pauses playback once it reaches the end of the selected range
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null)
                    try {
                        // Checks run only once a second, so the cutoff is one second before the
                        // range end: with a max of 30000 ms, playback pauses at the first check
                        // whose position is at least 29000 ms.
                        if (mediaPlayer.getCurrentPosition() >= (Integer) trimRangeBar.getSelectedMaxValue() - 1000) {
                            playButton.setImageResource(add_music_to_video.maker.video.mp3.R.drawable.ic_play_arrow_black_24dp);
                            isSeeked = true;
                            mediaPlayer.pause();
                            playState = STATE_PAUSED;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                handler.postDelayed(this, 1000);
            }

        }, 1000);


    }

    /**
     * After a range change, playback is refused if the floored range is under one second;
     * otherwise it starts at the new range start. For example, 5400 to 6100 ms gives 6 - 5 = 1 and
     * is allowed.
     */
    private void resumePlayback() {
        if (mediaPlayer == null)
            return;
        if (needsSeekOnStart) {
            int startTime = Integer.parseInt(trimRangeBar.getSelectedMinValue() + "") / 1000;
            int endTime = Integer.parseInt(trimRangeBar.getSelectedMaxValue() + "") / 1000;
            int newDuration = endTime - startTime;
            if (newDuration < 1) {
                ToastUtils.makeText(getContext(), getString(add_music_to_video.maker.video.mp3.R.string.time_fail), ToastUtils.ERROR, Toast.LENGTH_SHORT).show();
                return;
            } else {
                mediaPlayer.start();
                mediaPlayer.seekTo((Integer) trimRangeBar.getSelectedMinValue());
                needsSeekOnStart = false;
            }
        } else {
            mediaPlayer.start();
        }

        // After the watcher auto-paused at the range end, resuming restarts from the range start.
        if (isSeeked) {
            isSeeked = false;
            mediaPlayer.seekTo((Integer) trimRangeBar.getSelectedMinValue());
        }
        playButton.setImageResource(add_music_to_video.maker.video.mp3.R.drawable.ic_pause_black_24dp);
        playState = STATE_PLAYING;
    }

    /**
     * State and icon are reset before the null check, so the UI returns to idle even when no
     * player exists.
     */
    private void stopPlayback() {
        playState = STATE_IDLE;
        playButton.setImageResource(add_music_to_video.maker.video.mp3.R.drawable.ic_play_arrow_black_24dp);
        if (mediaPlayer == null)
            return;
        try {
            mediaPlayer.stop();
            // Nulling the field after release makes pausePlayback, resumePlayback and the watcher
            // skip the released player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the done menu item; every branch returns true, so the click is always consumed.
     */
    private boolean confirmSelection() {
        if (searchView != null)
            searchView.clearFocus();

        // With no tracks on the device there is nothing to choose, so done just closes the screen.
        if (allMusic == null || allMusic.size() == 0) {
            getFragmentManager().popBackStack();
            return true;
        }

        if (selectedPath == null) {
            ToastUtils.makeText(getContext(), getString(add_music_to_video.maker.video.mp3.R.string.you_not_add_music), ToastUtils.ERROR, Toast.LENGTH_SHORT).show();
        } else {
            // Trimming works in whole seconds: 12500 to 47900 ms becomes 12 to 47, a length of 35
            // s.
            startSeconds = Integer.parseInt(trimRangeBar.getSelectedMinValue() + ""); // (milli sec)
            endSeconds = Integer.parseInt(trimRangeBar.getSelectedMaxValue() + ""); // (milli sec)
            startSeconds = startSeconds / 1000;
            endSeconds = endSeconds / 1000;
            durationSeconds = endSeconds - startSeconds;

            if (durationSeconds > 0) {
                saveTrimmedAudio();
            } else {
                ToastUtils.makeText(getContext(), getString(add_music_to_video.maker.video.mp3.R.string.time_fail), ToastUtils.ERROR, Toast.LENGTH_SHORT).show();
            }

        }

        return true;
    }

    /**
     * The "no audio" label is visible exactly when the displayed list is empty.
     */
    private void updateEmptyState() {
        if (displayedMusic == null) return;

        if (displayedMusic.size() > 0) {
            noAudioTextView.setVisibility(View.GONE);
        } else {
            noAudioTextView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasMusicItems() {
        return displayedMusic != null && displayedMusic.size() > 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Play toggles through playMusicAt: it pauses when playing, resumes when paused, and
            // otherwise loads the track at currentIndex.
            case add_music_to_video.maker.video.mp3.R.id.iv_play:
                playMusicAt(currentIndex);
                break;
            case add_music_to_video.maker.video.mp3.R.id.iv_next:
                if (displayedMusic.size() > 0) {
                    // selectedPath must already be set by a tap; the scan finds its position in
                    // the possibly filtered list, and if paths repeat the last match wins.
                    for (int i = 0; i < displayedMusic.size(); i++) {
                        if (selectedPath.equals(displayedMusic.get(i).getPath())) {
                            currentIndex = i;
                        }
                    }
                    // Forcing IDLE makes playMusicAt load the new track rather than toggle the old
                    // one.
                    playState = STATE_IDLE;
                    // Next wraps around: from the last of 5 items (index 4) it goes to index 0.
                    if (currentIndex < displayedMusic.size() - 1) {
                        currentIndex++;
                    } else {
                        currentIndex = 0;
                    }
                    selectedPath = displayedMusic.get(currentIndex).getPath();
                    playMusicAt(currentIndex);
                }
                break;
            case add_music_to_video.maker.video.mp3.R.id.iv_previous:
                if (displayedMusic.size() > 0) {
                    for (int i = 0; i < displayedMusic.size(); i++) {
                        if (selectedPath.equals(displayedMusic.get(i).getPath())) {
                            currentIndex = i;
                        }
                    }
                    playState = STATE_IDLE;
                    // An index past the end, as when the list shrank and selectedPath was not
                    // found, resets to 0; otherwise previous stops at index 0 rather than
                    // wrapping.
                    if (currentIndex > displayedMusic.size() - 1) {
                        currentIndex = 0;
                    } else {
                        if (currentIndex > 0) {
                            currentIndex--;
                        }
                    }

                    selectedPath = displayedMusic.get(currentIndex).getPath();
                    Logger.log("xxx path: " + selectedPath);
                    playMusicAt(currentIndex);
                }
                break;

        }
    }

    /**
     * Releases the player and drops every pending handler message, which ends the one-second range
     * watcher.
     */
    @Override
    public void onDestroy() {
        Logger.log("dessssssssssssssss troy");
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Leaving the screen pauses playback, so coming back resumes through the PAUSED state.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("xxx", " onResume  ");
        if (showAddMessage) {
            Toast.makeText(getContext(), getString(add_music_to_video.maker.video.mp3.R.string.add_music), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The menu is cleared first so repeated calls do not stack duplicate items. setupSearch runs
     * after inflation because it looks up the inflated search item.
     */
    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(add_music_to_video.maker.video.mp3.R.menu.menu_search_song);
        getToolbar().setNavigationIcon(add_music_to_video.maker.video.mp3.R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(view -> {
            getFragmentManager().popBackStack();
        });

        getToolbar().getMenu().findItem(add_music_to_video.maker.video.mp3.R.id.item_done)
                .setOnMenuItemClickListener(item -> confirmSelection());

        setupSearch(getToolbar());


    }


    /**
     * The adapter wraps displayedMusic itself, so the loader's in-place refill shows up after
     * notifyDataSetChanged; views are found before loadMusicList starts.
     */
    @Override
    public void initViews() {
        // ADJUST_RESIZE shrinks the window when the keyboard opens for search.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ffmpegRunner = FfmpegRunner.getInstance(getContext());
        musicAdapter = new SimpleMusicAdapter(getContext(), displayedMusic, this);
        musicListView = (RecyclerView) findView(add_music_to_video.maker.video.mp3.R.id.rvMusicList);
        musicListView.setHasFixedSize(true);
        musicListView.setLayoutManager(new LinearLayoutManager(getContext()));
        musicListView.setAdapter(musicAdapter);
        noAudioTextView = (TextView) findView(add_music_to_video.maker.video.mp3.R.id.tv_no_audio);
        nextButton = (ImageView) findView(add_music_to_video.maker.video.mp3.R.id.iv_next);
        previousButton = (ImageView) findView(add_music_to_video.maker.video.mp3.R.id.iv_previous);
        playButton = (ImageView) findView(add_music_to_video.maker.video.mp3.R.id.iv_play);
        addMusicTextView = (TextView) findView(add_music_to_video.maker.video.mp3.R.id.tv_add_music);
        songNameView = (TextView) findView(add_music_to_video.maker.video.mp3.R.id.tv_name_song);
        trimRangeBar = (RangeSeekBar) findView(add_music_to_video.maker.video.mp3.R.id.rangeSeekbar);
        lnView = findView(add_music_to_video.maker.video.mp3.R.id.lnView);

        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);



        loadMusicList();

    }

    private void setupSearch(Toolbar toolbar) {
        MenuItem searchMenuItem = toolbar.getMenu().findItem(add_music_to_video.maker.video.mp3.R.id.item_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Only onQueryTextChange() filters. onQueryTextSubmit() ignores the text it receives.
            @Override
            public boolean onQueryTextChange(String query) {
                filterMusic(query);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return true;
            }
        });

        // Returning true marks the close as handled, so SearchView skips its default clearing and
        // collapsing.
        searchView.setOnCloseListener(() -> {
            Logger.log("xxxxxxxxxxxxxxxxxxxxxxx " + displayedMusic.size());
            return true;
        });
    }

    /**
     * displayedMusic is replaced by the filtered list and handed to the adapter, so adapter
     * positions used by onItemClick and next/previous index into this same list.
     */
    private void filterMusic(String query) {
        displayedMusic = FileUtils.filter(allMusic, query);
        musicAdapter.updateModels(displayedMusic);
    }



    /**
     * Builds the trim command without running it: the fragment pops itself and broadcasts the
     * command and output path as "choose_music".
     */
    private void cutAudio(String outPathName) {
        String[] command;
        // The output file name is the prefix plus "1", followed directly by the lowercased source
        // extension with no separator added.
        outputPath = buildOutputPath(outPathName + "1", FileUtils.getExtension(selectedPath).toLowerCase());
        int startSeconds = Integer.parseInt(trimRangeBar.getSelectedMinValue() + ""); // (milli sec)
        int endSeconds = Integer.parseInt(trimRangeBar.getSelectedMaxValue() + ""); // (milli sec)
        startSeconds = startSeconds / 1000;
        endSeconds = endSeconds / 1000;
        durationSeconds = endSeconds - startSeconds;

        if (durationSeconds > 0) {

            // Any path containing ".flac" is re-encoded to the output format. Other inputs keep
            // only the input's audio streams (-map 0:a) and copy them without re-encoding (-c
            // copy).
            if (selectedPath.contains(".flac")) {
                command = new String[]{"-i", selectedPath, "-ss", startSeconds + "", "-t", String.valueOf(durationSeconds), outputPath};
            } else {
                command = new String[]{"-i", selectedPath, "-ss", startSeconds + "", "-t", String.valueOf(durationSeconds), "-map", "0:a", "-c", "copy", outputPath};
            }

            getFragmentManager().popBackStack();
            // setPackage limits delivery to receivers inside this app.
            getContext().sendBroadcast(new Intent("choose_music").setPackage(getContext().getPackageName()).putExtra("command", command).putExtra("path_music", outputPath));

        } else {
            Toast.makeText(getContext(), getString(add_music_to_video.maker.video.mp3.R.string.time_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A tap always loads the tapped track fresh because the state is forced to IDLE; the player
     * controls in lnView appear on the first pick.
     */
    @Override
    public void onItemClick(int position) {
        currentIndex = position;
        selectedPath = displayedMusic.get(position).getPath();
        playState = STATE_IDLE;
        playMusicAt(position);
        if (lnView.getVisibility() == View.GONE) {
            lnView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes sure the folder exists and deletes any earlier file of the same name, so each trim
     * gets a fresh output path.
     */
    private String buildOutputPath(CharSequence prefix, String extension) {
        AppConstants.OUTPUT_FOLDER.mkdirs();
        File file = new File(AppConstants.OUTPUT_FOLDER, prefix + extension);
        if (file.exists()) {
            AppConstants.deleteFile(file);
        }
        return file.getAbsolutePath();
    }


    /**
     * Acts on playState: PLAYING pauses, PAUSED resumes, and only IDLE with a non-empty list loads
     * the track at index. An index beyond the list is clamped to the last item, so 7 with 5 items
     * becomes 4.
     */
    public void playMusicAt(final int index) {
        if (playState == STATE_PLAYING) {
            pausePlayback();
        } else if (playState == STATE_PAUSED) {
            resumePlayback();
        } else if (hasMusicItems()) {
            currentIndex = index;
            if (currentIndex >= displayedMusic.size() - 1) {
                currentIndex = displayedMusic.size() - 1;
            }
            currentMusic = displayedMusic.get(currentIndex);
            songNameView.setText(currentMusic.getTitle());
            // The range spans the whole track in milliseconds and starts fully selected;
            // getDuration's value must parse as an int.
            trimRangeBar.setRangeValues(0, Integer.parseInt(String.valueOf(currentMusic.getDuration())));
            trimRangeBar.setSelectedMinValue(0);
            trimRangeBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(currentMusic.getDuration())));


            // Any drag pauses playback and sets needsSeekOnStart. A floored length of zero, such
            // as 1200 to 1900 ms giving 1 - 1, only shows a warning and leaves playback paused.
            trimRangeBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
                if (errorMediaPlayer) {
                    return;
                } else {
                    needsSeekOnStart = true;
                    pausePlayback();
                    int newStart = Integer.parseInt(trimRangeBar.getSelectedMinValue() + "") / 1000;
                    int newEnd = Integer.parseInt(trimRangeBar.getSelectedMaxValue() + "") / 1000;
                    int newDur = newEnd - newStart;
                    if (newDur == 0) {
                        ToastUtils.makeText(getContext(), getString(add_music_to_video.maker.video.mp3.R.string.time_fail), ToastUtils.ERROR, Toast.LENGTH_SHORT).show();
                    }
                }

            });

            // The old player is released before startPreview creates one for the new track.
            stopPlayback();
            startPreview();
        }
    }


}
