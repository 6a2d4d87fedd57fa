/*
 * Edits one video in three modes: trimming a selected range, converting that range to a GIF, and
 * mixing in a music track. The video player previews the clip, and the timeline supplies the left
 * and right handle fractions. The tabs switch `mode`, which sets how the player callbacks act, and
 * `typeSave`, which picks the ffmpeg command that `startConvertService` builds and hands to
 * `ConvertService` in an intent. Music comes from another screen through the "choose_music"
 * broadcast. Its command runs through `FfmpegRunner`, then `prepareAudio` loads `audioPath` into a
 * `MediaPlayer` that the video callbacks start, pause and rewind together with the video.
 * `initViews` must call `bindViews` first, because the later setup steps use the arguments and
 * views it reads.
 */
package app.editor.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import add_music_to_video.maker.video.mp3.R;
import app.studio.adapter.EditPagerAdapter;
import app.database.MediaDbHelper;
import app.dialog.RenameFileDialog;
import app.listener.AudioListListener;
import app.popup.menu.PopupMenus;
import app.editor.util.FileUtils;
import app.editor.util.Logger;
import app.editor.util.MediaScanner;
import app.editor.util.Preferences;
import app.editor.util.toast.ToastUtils;
import app.ffmpeg.FfmpegCallback;
import app.ffmpeg.FfmpegRunner;
import app.ffmpeg.exception.FfmpegException;

import com.bsoft.core.CoreActions;
import com.google.android.material.tabs.TabLayout;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import dev.video.studio.activity.MainActivity;
import dev.video.studio.custom.CustomViewPager;
import dev.video.studio.custom.adapter.TrimSpinnerAdapter;
import dev.video.studio.custom.nicevideoplayer.NiceVideoPlayer;
import dev.video.studio.custom.nicevideoplayer.NiceVideoPlayerControls;
import dev.video.studio.model.VideoModel;
import dev.video.studio.service.ConvertService;
import dev.video.studio.video.VideoControllerView;
import dev.video.studio.video.VideoTimelineView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The fragment itself is the listener for its seek bars, click targets, music player and rename
 * dialog. The player-state and touch callbacks near the end have empty bodies.
 */
public class VideoEditorFragment extends BaseFragment implements VideoControllerView.ControllerListener, AudioListListener, NiceVideoPlayerControls.PlayerStateListener, NiceVideoPlayer.PlayerCallback, SeekBar.OnSeekBarChangeListener, View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Maps the 0–100 volume bars to volume factors from 0.0 to 1.0, and is the progress value set
     * when a save succeeds.
     */
    private static final int MAX_PERCENT = 100;

    /**
     * The mode values equal the TAB_ constants below. That is why a tab position can be passed
     * straight to `setEditMode` and stored in `typeSave`.
     */
    private static final int MODE_TRIM = 0;
    private static final int MODE_GIF = 1;
    private static final int MODE_MUSIC = 2;

    private static final int TAB_TRIM = 0;
    private static final int TAB_GIF = 1;
    private static final int TAB_MUSIC = 2;


    private Spinner spinner;
    /**
     * A "WIDTHxHEIGHT" string from the arguments, split on "x" by `bindViews` and
     * `parseResolution`. For example, "1280x720" gives `widthVideo` 1280 and `heightVideo` 720. It
     * must be non-null and contain an x.
     */
    private String videoResolution;
    // Scale value passed to ffmpeg, chosen in the save dialog
    private String scaleResolution;
    private String videoScope;
    /**
     * Starts as the save folder, then `startConvertService` extends it with the file name.
     * `cancelSave` deletes whatever file this path names.
     */
    private String savePath = null;

    private MediaDbHelper mediaDbHelper;
    private Uri uri;
    private VideoModel videoModel;
    private VideoTimelineView videoTimelineView;
    private TextView tv_startTime;
    private TextView tv_endTime;
    /**
     * Formats the current time as year-to-second digits for default output names such as "VC_",
     * "GIF_" and "VA_" followed by the stamp.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * The current tab's mode. In `MODE_MUSIC` the music player follows the video. In the other
     * modes, playback is held inside the timeline selection.
     */
    private int mode = MODE_TRIM;
    private long duration = 0;

    /**
     * True while `showPlayBtn` has the button shown. The delayed fade in `autoHidePlayBtn` sets it
     * false. `onClick` reads it through `isAutoShow`.
     */
    private boolean timeAutoHide = true;
    /**
     * Set on completion and before opening the music picker. `onStarted` reads it to restart the
     * music from 0 instead of resuming it.
     */
    private boolean wasPaused = false;
    /**
     * Chosen in the save dialog. True builds the stream-copy trim command, and false builds the
     * re-encoding command with a scale filter. `showSaveDialog` resets it to true.
     */
    private boolean fastConvert = true;
    /**
     * From the arguments. When set, the music save uses only the music track, because the video
     * has no audio stream to mix with.
     */
    private boolean isSilentVideo = false;

    private Handler handlerHide;
    private RenameFileDialog exportVideoDialog;
    private BetterVideoPlayer betterVideoPlayer;

    private TextView tv_resolutionPreview;

    /**
     * Parsed from `videoResolution` and overwritten by the resolution spinner. A slow trim
     * therefore scales to the picked size, and that size is what gets recorded.
     */
    private int widthVideo, heightVideo;

    /**
     * Set true by `onPrepared` when the music starts and the video is then started. The next
     * `onStarted` clears it and skips its own music handling, so the track that just began is not
     * rewound. While it is still true, the progress callback pauses the music once the video
     * passes the music's length.
     */
    private boolean percentPlayingAudio = false;

    private ImageView iv_fast, iv_slow;

    private View musicPanel, addMusicView, timeSeekLayout, trimPanel;

    private TextView percentAudio, percentVideo;

    /**
     * The music file path from the "choose_music" broadcast. It stays null until then, and the
     * music save menu refuses to save while it is null.
     */
    private String audioPath = null;
    /**
     * Volume factors from 0.0 to 1.0. They are applied live to the two players and written into
     * the ffmpeg volume filters on save.
     */
    private float videoPercent = 1, audioPercent = 1;
    /**
     * Plays the chosen music alongside the video. `prepareAudio` creates it and `onDestroy`
     * releases it. It can be null after a failed load, so every use checks for null first.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The spinner dialog shown while the "choose_music" command runs. The receiver builds it
     * before calling `executeCommand`, because that command's `onStart` shows it without a null
     * check.
     */
    private ProgressDialog progressDialogChange;

    /**
     * Handles two actions: "action_pause_video" pauses playback, and "choose_music" carries an
     * ffmpeg command array and the music path. Intents with no action are ignored.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "action_pause_video":
                    pauseVideo();
                    break;

                case "choose_music":
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    progressDialogChange = new ProgressDialog(getContext());
                    progressDialogChange.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialogChange.setTitle(R.string.progress_dialog_saving);
                    progressDialogChange.setIndeterminate(true);
                    progressDialogChange.setCancelable(false);
                    String[] command = intent.getStringArrayExtra("command");
                    // `audioPath` is set before the command runs, because `executeCommand`'s
                    // success callback calls `prepareAudio`, which loads this path.
                    audioPath = intent.getStringExtra("path_music");
                    executeCommand(command);
                    break;

            }
        }
    };

    /**
     * Picks the export that `validateTrimVideo` and `startConvertService` perform. Each tab
     * selection sets it to the tab position, and it starts at 0, which is `MODE_TRIM`.
     */
    private int typeSave = 0;
    private SeekBar seekBar;
    private FfmpegRunner ffmpegRunner;
    /**
     * Hold the latest handle values from the timeline listener. Saving and playback instead read
     * the timeline's left and right fractions directly.
     */
    private long startPosition = 0;
    private long endPosition = 0;
    ImageView imageView;
    private TextView tv_trim;
    private ProgressDialog progressDialog2;
    private AlertDialog.Builder saveDialogBuilder;
    /**
     * Whole seconds of the selection, computed in `startConvertService`. It is used for -t, for
     * the service's destination-duration extra and as the progress denominator. Music saves do not
     * recompute it, so it keeps the value from the last trim or GIF save, or 0 if there was none.
     */
    int selectionSeconds = 0;
    private SeekBar seekBarVolume;
    private SeekBar seekBarMusic;
    /**
     * Set by `cancelSave` and cleared at the start of each `startConvertService`. While it is set,
     * `executeConvert`'s callbacks stop the runner and skip the success handling.
     */
    private boolean canceled = false;
    private TrimSpinnerAdapter arrayAdapter;
    private AlertDialog saveDialog;
    private EditText edtFileName;
    private ImageView iv_dropdown;
    private TextView tv_fast;
    /**
     * Set when the short-selection toast is shown. The next timeline event, whether short or not,
     * clears it.
     */
    private boolean isWarning = false;
    /**
     * Passed to `PopupMenus.getResolutionList`, which supplies the spinner's resolution choices.
     */
    private boolean is_3gp_video = false;

    /**
     * One `Handler` is reused, and any pending hide is removed first, so repeated calls restart
     * the 2000 ms delay instead of stacking fades.
     */
    private void autoHidePlayBtn() {
        if (handlerHide == null) {
            handlerHide = new Handler();
        } else {
            handlerHide.removeCallbacksAndMessages(null);
        }

        handlerHide.postDelayed(() -> {
            timeAutoHide = false;
            // Cancels a running show animation and resets alpha to 1, so the fade always starts
            // from fully visible.
            imageView.animate().cancel();
            imageView.setAlpha(1.0f);
            imageView.setVisibility(View.VISIBLE);
            imageView.animate().alpha(0.0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new HideOnAnimationEndListener(this))
                    .start();
        }, 1000 * 2);
    }

    /**
     * A horizontal bar from 0 to 100 that Back cannot dismiss. Its Cancel button goes through
     * `cancelSave`, so the runner is stopped and the partial file removed.
     */
    private void showSaveProgress() {
        progressDialog2 = new ProgressDialog(getContext());
        progressDialog2.setCancelable(false);
        progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog2.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog2.setProgress(0);
        progressDialog2.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelSave();
            }
        });

        progressDialog2.show();
    }


    /**
     * True while the timeline handles are moving. `onChangeFinished` clears it.
     */
    private boolean trimChanging = false;

    /**
     * Only one music player exists at a time: the previous one is released before the new path
     * loads. If loading throws, the new, unloaded instance is released and mediaPlayer is null.
     */
    private void prepareAudio() {
        percentPlayingAudio = false;
        // Stop, reset and release the old player before creating a new one, so two music players
        // never exist at once.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.log(" onError mediaplayer");
                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Registers against the context. `onDestroy` unregisters inside a try, so a failed unregister
     * only prints the exception.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_pause_video");
        intentFilter.addAction("choose_music");
        getContext().registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * The file path becomes a file URI, and autoplay is off, so nothing plays until the play
     * button or `onPrepared` starts it. The callback ties the play icon, music player and seek bar
     * to the video.
     */
    private void setupVideoPlayer() {
        uri = Uri.fromFile(new File(videoModel.getPath()));
        betterVideoPlayer = (BetterVideoPlayer) findView(R.id.bvp);
        betterVideoPlayer.setAutoPlay(false);
        betterVideoPlayer.setHideControlPlay(true);
        betterVideoPlayer.setSource(uri);
        betterVideoPlayer.setHideControlsOnPlay(true);
        betterVideoPlayer.setBottomProgressBarVisibility(false);
        betterVideoPlayer.setWindow(getActivity().getWindow());
        betterVideoPlayer.setCallback(new BetterVideoCallback() {

            @Override
            public void onPlayStateChanged(boolean playing) {
                // The icon shows pause while playing. Starting playback begins the 2 s fade of the
                // button, and stopping brings the button back.
                imageView.setImageResource(playing ? R.drawable.ic_pause_video : R.drawable.ic_play_video);
                if (playing) {
                    Logger.log("xxxffff updaeeeeee");
                    autoHidePlayBtn();
                } else {
                    showPlayBtn();
                    Logger.log("xxxffff updaeeeeee 11111111");
                }
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                Logger.log("Prepared");
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
                Logger.log("Preparing");
            }

            @Override
            public void onStopped(BetterVideoPlayer player) {
                Logger.log(" Stop video ");
                // Stopping the video also stops the music, if any is loaded.
                if (mediaPlayer == null) {
                    return;
                }
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
                // `wasPaused` makes the next `onStarted` rewind the music to 0. In music mode the
                // music is rewound now and paused 100 ms later through a new `Handler`.
                wasPaused = true;
                Log.e("xxx complete", "compadfafasdf 11111111111");
                if (mode == MODE_MUSIC) {
                    wasPaused = true;
                    imageView.setImageResource(R.drawable.ic_play_video);
                    showPlayBtn();

                    if (mediaPlayer == null) {
                        return;
                    }
                    try {
                        mediaPlayer.seekTo(0);
                        new Handler().postDelayed(() -> mediaPlayer.pause(), 100);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_play_video);
                    showPlayBtn();
                }
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
                // In music mode the video gets the volume from the video bar, and the music is
                // started to match. The other modes play the video at full volume, because the
                // volume bar only affects the music mix.
                wasPaused = false;
                if (mode == MODE_MUSIC) {
                    if (player.isPrepared()) {
                        player.setVolume(videoPercent, videoPercent);
                    }

                    Logger.log("Started");
                    if (mediaPlayer == null) {
                        return;
                    }
                    Logger.log("Started 1111111111");
                    // Consumed once: the `onStarted` that follows `onPrepared`'s start leaves the
                    // freshly started music alone.
                    if (percentPlayingAudio) {
                        percentPlayingAudio = false;
                        return;
                    }
                    Logger.log("Started 2222222222");
                    try {
                        // After a completion or a visit to the picker, the music restarts from 0.
                        // Otherwise it resumes from where it paused, if it is not already playing.
                        if (wasPaused) {
                            Logger.log("Started 3333333333");
                            mediaPlayer.seekTo(0);
                            if (!mediaPlayer.isPlaying())
                                mediaPlayer.start();
                        } else {
                            Logger.log("Started 44444444");
                            if (!mediaPlayer.isPlaying()) {
                                Logger.log("Started 55555555");
                                mediaPlayer.start();
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    player.setVolume(1, 1);
                }
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {

                Logger.log("betterVideoplayer Paused");
                // Pausing the video pauses the music only in music mode. In the other modes the
                // music is left as is.
                if (mode == MODE_MUSIC) {

                    if (mediaPlayer == null) {
                        return;
                    }
                    try {
                        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onBuffering(int percent) {
                Logger.log("Buffering " + percent);
            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                // An unplayable file shows a toast and pops this fragment off the back stack.
                Logger.log("Errorxxx " + e.getMessage());
                ToastUtils.makeText(getContext(), getString(R.string.not_support_this_file), ToastUtils.TYPE_INFO, 3).show();
                getFragmentManager().popBackStack();
            }

            @Override
            public void onPositionChanged(int position, BetterVideoPlayer player) {
                // Only music mode uses the seek bar. Each tick resets its max to the player's
                // duration and updates both time labels.
                if (mode == MODE_MUSIC) {
                    seekBar.setMax(betterVideoPlayer.getDuration());
                    seekBar.setProgress(betterVideoPlayer.getCurrentPosition());
                    tv_endTime.setText(FileUtils.formatDuration(betterVideoPlayer.getDuration()));
                    tv_startTime.setText(FileUtils.formatDuration(position));
                    seekBar.setProgress(position);
                }
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean controlsVisible) {

            }
        });
        // In music mode, while `percentPlayingAudio` is still set, the music pauses once the video
        // position reaches the music length. In the other modes the handle fractions are turned
        // into milliseconds. For example, 0.2 and 0.5 of 10000 ms give 2000 and 5000, so at 5000
        // playback pauses and jumps back to 2000, looping the preview inside the selection.
        betterVideoPlayer.setProgressCallback((position, duration) -> {
            Logger.log("posssssssss    " + position);
            if (mode == MODE_MUSIC) {
                if (mediaPlayer == null) {
                    return;
                }

                if (percentPlayingAudio && position >= mediaPlayer.getDuration()) {
                    Logger.log("video longer than media");
                    if (mediaPlayer.isPlaying()) {
                        Logger.log("video longer than media 11111111");
                        mediaPlayer.pause();
                    }
                }
            } else {
                long leftProgressMs = Math.round(videoTimelineView.getLeftProgress() * videoTimelineView.getVideoLength());
                long rightProgressMs = Math.round(videoTimelineView.getRightProgress() * videoTimelineView.getVideoLength());
                if (position >= rightProgressMs) {
                    if (betterVideoPlayer.isPrepared() && betterVideoPlayer.isPlaying()) {
                        betterVideoPlayer.pause();
                        betterVideoPlayer.seekTo((int) leftProgressMs);
                    }
                }
            }

        });
    }

    /**
     * Frames are cleared before the path is set, so a reused timeline does not show another
     * video's thumbnails.
     */
    private void setupTimeline() {
        videoTimelineView.clearFrames();
        videoTimelineView.setVideoPath(videoModel.getPath());
        videoTimelineView.setOnProgressChangeListener((progress, leftProgress, rightProgress) -> {
            trimChanging = true;
            startPosition = leftProgress;
            endPosition = rightProgress;
            if (betterVideoPlayer == null) {
                return;
            }
            if (betterVideoPlayer.isPlaying()) {
                betterVideoPlayer.pause();
            }
            Logger.log("xxx right: " + rightProgress + "___" + leftProgress);
            // A selection under 1000 ms, such as 0.50 to 0.58 of 10000 ms (800 ms), triggers the
            // warning toast while `isWarning` is clear.
            if (rightProgress - leftProgress < 1000 && !isWarning) {
                isWarning = true;
                Toast.makeText(requireContext(), getString(R.string.time_video_failed), Toast.LENGTH_SHORT).show();
            } else {
                isWarning = false;
            }
            // Each handle move pauses the video and seeks it to the left handle, so the preview
            // starts from the new selection.
            betterVideoPlayer.seekTo(Math.round(videoTimelineView.getLeftProgress() * videoTimelineView.getVideoLength()));
            showPlayBtn();
        });
        // The length is read right after `setVideoPath`. For a trim action, a length of 0 or less
        // counts as unsupported, so a toast is shown and "action_back_video_editor" is broadcast.
        if (actionType == MODE_TRIM && videoTimelineView.getVideoLength() <= 0) {
            Logger.log("xxxxxxxxxxxxxxxaaaaaaaaaa");
            ToastUtils.makeText(getContext(), getString(R.string.not_support_this_file), ToastUtils.TYPE_INFO, 0).show();
            getContext().sendBroadcast(new Intent("action_back_video_editor"));
        }
    }

    /**
     * Read from the "actrion" argument. It sets the action button's label and whether the timeline
     * length check runs.
     */
    private int actionType = 0;

    private void bindViews() {
        // `onDestroy` restores `ADJUST_RESIZE` after this.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mediaDbHelper = MediaDbHelper.getInstance(getContext());
        actionType = getArguments().getInt("actrion");
        videoModel = getArguments().getParcelable("video_model");
        videoResolution = getArguments().getString("video_resolution");
        videoScope = getArguments().getString("video_scope");
        isSilentVideo = getArguments().getBoolean("extra_is_silent_video");
        duration = getArguments().getLong("extra_duration");

        is_3gp_video = getArguments().getBoolean("extra_is_3gp_video");

        // `videoResolution` must be non-null and hold "WxH" here, or the split and `parseInt`
        // throw.
        String[] a = videoResolution.split("x");
        widthVideo = Integer.parseInt(a[0]);
        heightVideo = Integer.parseInt(a[1]);
        Logger.log("xxx " + videoResolution + "___" + videoScope);
        // A missing video model pops the fragment.
        if (videoModel == null) {
            getFragmentManager().popBackStack();
            return;
        }
        ffmpegRunner = FfmpegRunner.getInstance(getContext());

        tv_trim = findView(R.id.tv_trim);
        tv_trim.setOnClickListener(view -> {
            validateTrimVideo();
        });

        videoTimelineView = findView(R.id.video_timeline);
        imageView = findView(R.id.iv_play);
        imageView.setOnClickListener(this);

        tv_startTime = findView(R.id.tv_start_time);
        tv_endTime = findView(R.id.tv_end_time);
        timeSeekLayout = findView(R.id.view_control_playing);
        timeSeekLayout.setVisibility(View.GONE);
        seekBar = findView(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // The starting max comes from the "extra_duration" argument. `onPositionChanged` later
        // replaces it with the player's own duration.
        seekBar.setMax((int) duration);
        seekBar.getProgressDrawable().setColorFilter(requireContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(requireContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        tv_endTime.setText(FileUtils.formatDuration(duration));
        if (actionType == MODE_TRIM) {
            tv_trim.setText(getString(R.string.trim_video));
        } else {
            tv_trim.setText(getString(R.string.convert_to_gif));
        }
        musicPanel = findView(R.id.view);
        addMusicView = findView(R.id.view_add_music1);
        trimPanel = findView(R.id.view_trim1);
        percentAudio = findView(R.id.tv_music_pecent);
        percentVideo = findView(R.id.tv_video_pecent);
        seekBarVolume = findView(R.id.seekbar_volume);
        seekBarMusic = findView(R.id.seekbar_music);
        // Both volume bars start at 100, which matches the initial `videoPercent` and
        // `audioPercent` of 1.
        seekBarMusic.setMax(100);
        seekBarVolume.setMax(100);
        seekBarVolume.setProgress(100);
        seekBarMusic.setProgress(100);
        seekBarVolume.setOnSeekBarChangeListener(this);
        seekBarMusic.setOnSeekBarChangeListener(this);
        findView(R.id.view2).setOnClickListener(this);
        findView(R.id.view3).setOnClickListener(this);
        findView(R.id.view_choose_music).setOnClickListener(this);
        findView(R.id.view_control).setOnClickListener(this);
        findView(R.id.view_seekbar).setOnClickListener(this);

    }

    private boolean isPlaying() {
        return betterVideoPlayer != null && betterVideoPlayer.isPlaying();
    }

    private boolean isAutoShow() {
        return timeAutoHide;
    }

    /**
     * Fast mode ignores the spinner and `scaleResolution`, so the spinner is disabled and reset to
     * its first item. `fastConvert` set to true makes `startConvertService` build the stream-copy
     * command.
     */
    private void selectFast() {
        tv_resolutionPreview.setTextColor(getResources().getColor(R.color.white_80pc));
        iv_dropdown.setImageResource(R.drawable.iv_drop_not_select);
        spinner.setSelection(0, false);
        tv_resolutionPreview.setText(widthVideo + "x" + heightVideo);
        iv_fast.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        iv_slow.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        fastConvert = true;
        spinner.setEnabled(false);
    }

    /**
     * Enabling the spinner lets a pick set `scaleResolution`. Without a pick,
     * `startConvertService` scales to `widthVideo`:`heightVideo`.
     */
    private void selectSlow() {
        fastConvert = false;
        spinner.setEnabled(true);
        iv_slow.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        iv_fast.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        tv_resolutionPreview.setTextColor(getResources().getColor(R.color.white));
        iv_dropdown.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
    }

    /**
     * In trim and GIF modes, playback is refused when the selection is under 1000 ms. The cast to
     * int truncates the millisecond difference before the comparison.
     */
    private void playPreview() {
        if (mode == MODE_TRIM || mode == MODE_GIF) {
            long leftProgressMs = Math.round(videoTimelineView.getLeftProgress() * videoTimelineView.getVideoLength());
            long rightProgressMs = Math.round(videoTimelineView.getRightProgress() * videoTimelineView.getVideoLength());
            long selectionMs = (int) (rightProgressMs - leftProgressMs);
            if (selectionMs < 1000) {
                Toast.makeText(requireContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (betterVideoPlayer != null) {
            betterVideoPlayer.togglePlayback();
        }
    }

    /**
     * Restores width and height from the source resolution string, undoing an earlier spinner pick
     * before a new save dialog is shown.
     */
    private void parseResolution() {
        String[] a = videoResolution.split("x");
        widthVideo = Integer.parseInt(a[0]);
        heightVideo = Integer.parseInt(a[1]);
    }

    /**
     * Cancels any pending hide and fades the button from 0 to 1. The listener is cleared so a hide
     * listener from an earlier fade does not act at the end of this show.
     */
    private void showPlayBtn() {
        if (handlerHide != null) {
            handlerHide.removeCallbacksAndMessages(null);
        }
        timeAutoHide = true;
        imageView.animate().cancel();
        imageView.setAlpha(0.0f);
        imageView.setVisibility(View.VISIBLE);
        imageView.animate().alpha(1.0f)
                .setListener(null)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Handle fractions are rounded to whole seconds before checking. For example, 0.1 and 0.5 of
     * 60000 ms give 6 and 30 s, a 24 s span: trim accepts it, but GIF refuses anything outside
     * 1–20 s. Every path returns true, and the click lambda ignores the result.
     */
    private boolean validateTrimVideo() {
        if (typeSave == MODE_GIF || typeSave == MODE_TRIM) {
            int startSeconds = Math.round(videoTimelineView.getLeftProgress() * videoTimelineView.getVideoLength() / 1000);
            int endSeconds = Math.round(videoTimelineView.getRightProgress() * videoTimelineView.getVideoLength() / 1000);
            int validLength = endSeconds - startSeconds;

            if (typeSave == MODE_TRIM) {
                if (validLength < 1) {
                    ToastUtils.makeText(getContext(), getString(R.string.time_fail), ToastUtils.TYPE_INFO, 2).show();
                    return true;
                }
            } else {
                if (validLength < 1 || validLength > 20) {
                    ToastUtils.makeText(getContext(), getString(R.string.not_convert_to_gif), ToastUtils.TYPE_INFO, 2).show();
                    return true;
                }
            }
        }

        // Trim opens the resolution save dialog. GIF and music open a `RenameFileDialog` with a
        // timestamped default name, passing this fragment, which implements `onNameConfirmed`,
        // `onCancel`, `onInvalidName` and `onEmptyName`.
        if (typeSave == MODE_TRIM) {
            showSaveDialog();
        } else if (typeSave == MODE_GIF) {
            String name = "GIF_" + simpleDateFormat.format(System.currentTimeMillis());
            exportVideoDialog = new RenameFileDialog(getContext(), this, name, getString(R.string.save));
            exportVideoDialog.build();
        } else if (typeSave == MODE_MUSIC) {
            String name = "VA_" + simpleDateFormat.format(System.currentTimeMillis());
            exportVideoDialog = new RenameFileDialog(getContext(), this, name, getString(R.string.save));
            exportVideoDialog.build();
        }
        pauseVideo();
        return true;
    }

    @Override
    public void onChangeFinished() {
        trimChanging = false;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the play button, the tap area and the music chooser.
        switch (v.getId()) {
            case R.id.iv_play:
                playPreview();
                break;
            case R.id.view_control:
                // Playing with the button shown and not after a pause: restart the hide timer.
                // Playing otherwise: show the button, then hide it after 2 s. Not playing with the
                // button shown: nothing. Not playing with it hidden: show it.
                if (isPlaying()) {
                    if (isAutoShow() && !wasPaused) {
                        Logger.log("xxx 11111");
                        // Ẩn khi autoshow
                        autoHidePlayBtn();
                    } else {
                        Logger.log("xxx 22222");
                        // Hiện ra
                        showPlayBtn();
                        autoHidePlayBtn();
                    }
                } else {
                    Logger.log("xxx 33333");
                    if (isAutoShow()) {
                        // Do nothing
                        return;
                    } else {
                        showPlayBtn();
                    }
                }
                break;

            case R.id.view_choose_music:
                openMusicPicker();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.log("onStop mediaplayer");
    }

    /**
     * Restores the `ADJUST_RESIZE` input mode that `bindViews` changed, unregisters the receiver,
     * and releases both players. The fields are nulled so late callbacks return at their null
     * checks.
     */
    @Override
    public void onDestroy() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        try {
            getContext().unregisterReceiver(actionReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (betterVideoPlayer != null) {
            betterVideoPlayer.stop();
            betterVideoPlayer.reset();
            betterVideoPlayer.release();
            betterVideoPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    /**
     * Called for the music player. It sets `percentPlayingAudio` before starting the music,
     * applies the music volume, and then starts the video so both begin together. Each step has
     * its own try, so a failure in one does not block the other.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.log(" prepare  media  ");
        try {
            percentPlayingAudio = true;
            mp.start();
            mp.setVolume(audioPercent, audioPercent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            betterVideoPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three seek bars share this method, and their ids tell them apart.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.seekBar:
                if (b) {
                    if (betterVideoPlayer != null) {
                        // User drags seek the video. When the bar's progress equals i, the
                        // condition is false, so the video seeks 1000 ms before the touched point;
                        // for example, 5000 seeks to 4000.
                        betterVideoPlayer.seekTo(seekBar.getProgress() < i - 1000 ? i : i - 1000);
                    }
                }
                if (mode == MODE_MUSIC) {
                    if (b) {
                        if (mediaPlayer == null) {
                            return;
                        }
                        int dur = i;
                        Logger.log("xxx position " + dur);
                        try {
                            // The music follows a drag only up to 1000 ms before its end. With
                            // 30000 ms of music, 28000 seeks the music and resumes it if the video
                            // is playing, while 29500 pauses it.
                            if (dur < mediaPlayer.getDuration() - 1000) {
                                Logger.log("xxx seek " + dur);
                                mediaPlayer.seekTo(dur);
                                if (betterVideoPlayer.isPlaying()) {
                                    if (!mediaPlayer.isPlaying())
                                        mediaPlayer.start();
                                }
                            } else {
                                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.seekbar_music:
                // For example, progress 40 gives `audioPercent` 0.4 and the label "40%". The value
                // is stored even with no player, so a later save still uses it.
                audioPercent = seekBarMusic.getProgress() / (float) MAX_PERCENT;
                percentAudio.setText(seekBarMusic.getProgress() + "%");
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.setVolume(audioPercent, audioPercent);
                break;
            case R.id.seekbar_volume:
                // Same mapping for the video volume. It is stored before the null check, so the
                // mix command uses it even when no player exists.
                videoPercent = seekBarVolume.getProgress() / (float) MAX_PERCENT;
                percentVideo.setText(seekBarVolume.getProgress() + "%");
                if (betterVideoPlayer == null) {
                    return;
                }
                try {
                    betterVideoPlayer.setVolume(videoPercent, videoPercent);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (betterVideoPlayer != null && betterVideoPlayer.isPlaying()) {
            betterVideoPlayer.pause();
        }
    }

    /**
     * `wasPaused` makes the music restart from 0 when playback resumes after the picker returns.
     * The activity must be a `MainActivity`, or the cast throws.
     */
    private void openMusicPicker() {
        wasPaused = true;
        if (betterVideoPlayer != null && betterVideoPlayer.isPlaying()) {
            betterVideoPlayer.pause();
        }
        openFragment(new ChooseMusicFragment(), addToBackStack);
        ((MainActivity) requireActivity()).showInterstitialAd(false);
    }

    /**
     * Sets `canceled` first, so progress and success callbacks that arrive late do nothing. It
     * then stops the runner, deletes the file at `savePath` and closes the progress dialog.
     */
    private void cancelSave() {
        canceled = true;
        if (ffmpegRunner.isRunning()) {
            ffmpegRunner.stop();
        }
        if (savePath != null) {
            new File(savePath).delete();
        }
        if (progressDialog2 != null)
            progressDialog2.dismiss();
    }

    /**
     * The dialog is rebuilt on each call, and `fastConvert` and `scaleResolution` are reset.
     * `parseResolution` restores the source size, so earlier picks do not carry over.
     */
    private void showSaveDialog() {
        View layout2 = getLayoutInflater().inflate(R.layout.dialog_save, null);
        layout2.findViewById(R.id.view_choose_resolution);
        saveDialogBuilder = new AlertDialog.Builder(getContext());
        saveDialogBuilder.setView(layout2);
        saveDialog = saveDialogBuilder.create();
        fastConvert = true;
        scaleResolution = null;

        edtFileName = (EditText) layout2.findViewById(R.id.edt_file_name);
        iv_fast = (ImageView) layout2.findViewById(R.id.iv_fast);
        iv_slow = (ImageView) layout2.findViewById(R.id.iv_slow);
        spinner = (Spinner) layout2.findViewById(R.id.spinner);
        tv_fast = (TextView) layout2.findViewById(R.id.tv_fast);
        tv_fast.setText(getContext().getString(R.string.fast) + "(" + getContext().getString(R.string.recommend) + ")");
        tv_resolutionPreview = (TextView) layout2.findViewById(R.id.tv_preview_resolution);
        iv_dropdown = (ImageView) layout2.findViewById(R.id.iv_dropdown);
        parseResolution();

        tv_resolutionPreview.setText(widthVideo + "x" + heightVideo);
        tv_resolutionPreview.setTextColor(getResources().getColor(R.color.white_80pc));
        // The choices come back as one space-separated string of "WxH" items, which become the
        // spinner entries.
        String s = PopupMenus.getResolutionList(heightVideo, widthVideo, is_3gp_video);
        String[] split = s.split(" ");

        arrayAdapter = new TrimSpinnerAdapter<>(getContext(),
                R.layout.item_spinner, split);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setEnabled(false);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("xxxxxxxxxxxxxx");
                // For example, the item "854x480" sets width 854 and height 480, and sets
                // `scaleResolution` to "854:480" for the ffmpeg scale filter.
                String value = split[position];
                String[] b = value.split("x");
                widthVideo = Integer.parseInt(b[0]);
                heightVideo = Integer.parseInt(b[1]);
                scaleResolution = b[0] + ":" + b[1];
                tv_resolutionPreview.setText(b[0] + "x" + b[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ((TextView) layout2.findViewById(R.id.tv_show1)).setText(getString(R.string.stronger_video) + " " + getString(R.string.slower_convert));
        layout2.findViewById(R.id.view_fast_convert).setOnClickListener(view -> selectFast());
        layout2.findViewById(R.id.view_slow_convert).setOnClickListener(view -> selectSlow());
        layout2.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            FileUtils.hideKeyboard(getActivity());
            saveDialog.dismiss();
        });
        // The name is trimmed. An empty name or one with invalid characters shows a toast and
        // keeps the dialog open. Otherwise the conversion starts and the dialog closes.
        layout2.findViewById(R.id.tv_ok).setOnClickListener(view -> {

            String fileName = edtFileName.getText().toString().trim();
            if (TextUtils.isEmpty(fileName)) {
                ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastUtils.TYPE_INFO, 3).show();
                return;
            }
            if (FileUtils.hasInvalidChars(fileName)) {
                ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastUtils.TYPE_INFO, 3).show();
                return;
            }
            startConvertService(fileName);
            saveDialog.dismiss();
        });
        edtFileName.setInputType(InputType.TYPE_CLASS_TEXT);
        // The default name is "VC_" plus a timestamp, fully selected so typing replaces it.
        String nameFile = "VC_" + simpleDateFormat.format(System.currentTimeMillis());
        edtFileName.setText(nameFile);
        edtFileName.setTextColor(Color.WHITE);
        edtFileName.setSelection(edtFileName.getText().length());
        edtFileName.selectAll();
        saveDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        saveDialog.show();
    }

    /**
     * Used by the music tab's save menu. The name confirmed in the rename dialog reaches
     * `startConvertService` through `onNameConfirmed`.
     */
    public void startConvertWithAudio() {
        pauseVideo();
        String filename = "VA_" + simpleDateFormat.format(System.currentTimeMillis());
        exportVideoDialog = new RenameFileDialog(getContext(), this, filename, getString(R.string.save));
        exportVideoDialog.build();
    }

    /**
     * Nothing happens if no rename dialog was ever built. Otherwise it is dismissed and
     * "close_keyboard" is broadcast.
     */
    @Override
    public void onCancel() {
        if (exportVideoDialog == null) return;
        exportVideoDialog.dismiss();
        getContext().sendBroadcast(new Intent("close_keyboard"));
    }

    @Override
    public void onInvalidName() {
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastUtils.TYPE_INFO, 3).show();

    }

    @Override
    public void onEmptyName() {
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastUtils.TYPE_INFO, 3).show();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        // The back arrow pops this fragment off the back stack.
        getToolbar().setNavigationOnClickListener(v -> getFragmentManager().popBackStack());

    }

    /**
     * `bindViews` must run first, because the player setup needs `videoModel` and `imageView`, and
     * the timeline and tabs use views it binds.
     */
    @Override
    public void initViews() {
        bindViews();
        setupVideoPlayer();
        setupTimeline();
        registerActionReceiver();
        setupTabs();
    }


    /**
     * The view pager stays hidden and cannot be swiped. It only gives `TabLayout` its tabs, and
     * tab selection alone drives the modes. The adapter must provide at least three pages, or
     * `getTabAt` returns null for the icon calls.
     */
    public void setupTabs() {
        EditPagerAdapter editPagerAdapter = new EditPagerAdapter(getChildFragmentManager(), videoModel);
        CustomViewPager viewPager = findView(R.id.viewPager);
        viewPager.setVisibility(View.GONE);
        viewPager.setAdapter(editPagerAdapter);
        viewPager.setPagingEnabled(false);
        TabLayout tabLayout = findView(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(TAB_TRIM).setIcon(R.drawable.ic_cut);
        tabLayout.getTabAt(TAB_GIF).setIcon(R.drawable.ic_gift);
        tabLayout.getTabAt(TAB_MUSIC).setIcon(R.drawable.ic_msic);
        viewPager.setOffscreenPageLimit(2);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // `setEditMode` runs first, so `mode` changes before the panels swap. `typeSave`
                // then gets the same position.
                setEditMode(tab.getPosition());
                if (tab.getPosition() == TAB_MUSIC) {
                    typeSave = tab.getPosition();
                    viewPager.setVisibility(View.INVISIBLE);
                    videoTimelineView.setVisibility(View.GONE);
                    musicPanel.setVisibility(View.VISIBLE);
                    timeSeekLayout.setVisibility(View.VISIBLE);
                    tv_trim.setVisibility(View.GONE);
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.add_music));
                    getToolbar().inflateMenu(R.menu.menu_save);
                    getToolbar().getMenu().findItem(R.id.item_save).
                            setOnMenuItemClickListener(menuItem -> {
                                // Saving a mix needs both the video player and a chosen music
                                // path.
                                if (betterVideoPlayer == null || audioPath == null) {
                                    ToastUtils.makeText(getContext(), getString(R.string.you_not_add_music), ToastUtils.TYPE_INFO, 0).show();
                                    return true;
                                }
                                betterVideoPlayer.pause();
                                startConvertWithAudio();
                                return false;
                            });
                } else {
                    if (tab.getPosition() == TAB_TRIM) {
                        typeSave = tab.getPosition();
                        tv_trim.setText(getString(R.string.trim_video));
                    } else {
                        Logger.log("xxx index GIF" + tab.getPosition());
                        typeSave = tab.getPosition();
                        tv_trim.setText(getString(R.string.convert_to_gif));
                    }
                    tv_trim.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.INVISIBLE);
                    videoTimelineView.setVisibility(View.VISIBLE);
                    musicPanel.setVisibility(View.GONE);
                    timeSeekLayout.setVisibility(View.GONE);
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.video_editor));
                    // Leaving the music tab pauses the video and, if music is playing, rewinds and
                    // pauses it.
                    if (betterVideoPlayer != null && betterVideoPlayer.isPlaying()) {
                        betterVideoPlayer.pause();
                    }
                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.seekTo(0);
                            mediaPlayer.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    public boolean isFastConvert() {
        return fastConvert;
    }

    /**
     * Does nothing unless the video is playing. Otherwise it pauses and brings back the play
     * button.
     */
    public void pauseVideo() {
        if (betterVideoPlayer != null && betterVideoPlayer.isPlaying()) {
            betterVideoPlayer.pause();
            showPlayBtn();
        }
    }

    /**
     * Music mode starts from 0, and the other modes start from the left handle. If the player is
     * playing 100 ms later, it is paused. The time label and seek bar are reset to 0.
     */
    private void setEditMode(int mode) {
        this.mode = mode;
        if (betterVideoPlayer != null) {
            if (this.mode == MODE_MUSIC) {
                betterVideoPlayer.seekTo(0);
            } else {
                betterVideoPlayer.seekTo(Math.round(videoTimelineView.getLeftProgress() * videoTimelineView.getVideoLength()));
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (betterVideoPlayer.isPlaying())
                        betterVideoPlayer.pause();
                }
            }, 100);
        }
        tv_startTime.setText(FileUtils.formatDuration(0));
        seekBar.setProgress(0);
        showPlayBtn();
    }

    private void startConvertService(String name) {
        canceled = false;
        // A saved folder preference is used first, otherwise a default folder on external storage.
        // The name is appended directly, so the folder string must end with a separator.
        savePath = Preferences.getInstance().get("local_save_file", String.class, "");
        if (TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor/";
        }
        File folderVideo = new File(savePath);
        if (!folderVideo.exists()) {
            folderVideo.mkdirs();
        }

        // Stays 0 for music saves, which use neither -ss nor -t.
        int start = 0;

        if (typeSave == MODE_TRIM || typeSave == MODE_GIF) {
            // Start and duration are whole seconds, rounded from the handle fractions. Handles at
            // 0.1 and 0.35 of a 60000 ms video give start 6 and end 21, so selectionSeconds is 15. A
            // selection that rounds to 0 s stops here.
            start = Math.round(videoTimelineView.getLeftProgress() * videoTimelineView.getVideoLength() / 1000);
            int end = Math.round(videoTimelineView.getRightProgress() * videoTimelineView.getVideoLength() / 1000);
            selectionSeconds = end - start;
            if (selectionSeconds < 1) {
                ToastUtils.makeText(getContext(), getString(R.string.time_video_failed), ToastUtils.TYPE_INFO, 0).show();
                return;
            }
        }

        String[] command;

        // Trim and music keep the source's extension as `FileUtils.getExtension` returns it, while
        // GIF uses ".gif".
        if (typeSave == MODE_TRIM || typeSave == MODE_MUSIC) {
            savePath += name + FileUtils.getExtension(videoModel.getPath());
        } else {
            savePath += name + ".gif";

        }

        // An existing file with the same name stops the save with a toast.
        if (new File(savePath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        if (typeSave == MODE_TRIM) {
            if (fastConvert) {

                // Fast mode copies the streams without re-encoding, so the resolution is
                // unchanged. -ss before -i seeks the input to start seconds, and -t limits the
                // output to selectionSeconds seconds.
                command = new String[]{
                        "-ss", "" + start,
                        "-i", videoModel.getPath(),
                        "-t", String.valueOf(selectionSeconds),
                        "-async", "-1",
                        "-c", "copy",
                        savePath
                };
            } else {

                // Slow mode without a spinner pick scales to the source size in "W:H" form.
                if (scaleResolution == null) {
                    scaleResolution = "" + widthVideo + ":" + heightVideo;
                }
                Logger.log("xxx size: " + widthVideo + "___" + heightVideo);
                command = new String[]{
                        "-ss", "" + start,
                        "-i", videoModel.getPath(),
                        "-t", String.valueOf(selectionSeconds),
                        "-async", "-1",
                        "-vf", "scale=" + scaleResolution,
                        "-preset", "ultrafast",
                        savePath
                };
            }

        } else if (typeSave == MODE_GIF) {
            // -ss and -t before -i apply to the input. The scale 480:-1 sets the width to 480 and
            // keeps the aspect ratio, -r 10 writes 10 frames per second, and -y overwrites.
            command = new String[]{
                    "-ss", "" + start,
                    "-t", "" + selectionSeconds,
                    "-y",
                    "-i", videoModel.getPath(),
                    "-vf", "scale=480:-1",
                    "-r", "10",
                    savePath
            };
        } else {
            // The audio is encoded as aac, or as mp3 when the path contains ".avi" anywhere.
            String param = "aac";
            if (videoModel.getPath().contains(".avi")) {
                param = "mp3";
            }
            // A silent video has no audio stream to mix, so only the music track is used, scaled
            // by audioPercent. getDuration() is parsed as a number and compared with the music
            // length. -shortest is added only when the music runs longer, so the output then stops
            // at the video's end.
            if (isSilentVideo) {
                if (FileUtils.getFileDuration(audioPath) > Long.parseLong(videoModel.getDuration())) {
                    command = new String[]{
                            "-i", videoModel.getPath(),
                            "-i", audioPath,
                            "-filter:a", "volume=" + audioPercent,
                            "-c:v", "copy", "-c:a", param, "-shortest", savePath};
                } else {
                    command = new String[]{"-i", videoModel.getPath(),
                            "-i", audioPath,
                            "-filter:a", "volume=" + audioPercent,
                            "-c:v", "copy",
                            "-c:a", param,
                            "-strict", "experimental",
                            savePath};
                }
            } else {
                Logger.log("xxx 22222222 333333");
                // Each audio stream gets its own volume before amix. For example, `videoPercent`
                // 0.5 and `audioPercent` 1.0 give "[0:a]volume=0.5[a0];[1:a]volume=1.0[a1];..."
                // The video stream from input 0 is copied unchanged.
                command = new String[]{"-i", videoModel.getPath(),
                        "-i", audioPath,
                        "-filter_complex", "[0:a]volume=" + videoPercent + "[a0];[1:a]volume=" + audioPercent + "[a1];[a0][a1]amix=inputs=2[a]",
                        "-map", "0:v",
                        "-map", "[a]",
                        "-c:v", "copy",
                        "-c:a", param,
                        savePath
                };
            }
        }
        // Music saves keep 2. Trim and GIF use the matching `ConvertService` constants.
        int typeConvert = 2;
        if (typeSave == MODE_TRIM) {
            typeConvert = ConvertService.TYPE_VIDEO;
        } else if (typeSave == MODE_GIF) {
            typeConvert = ConvertService.TYPE_GIF;
        }

        // extra_duration parses getDuration() for every save type, so a non-numeric value throws
        // NumberFormatException before the service is started.
        requireContext().startService(new Intent(getContext(), ConvertService.class)
                .setAction("action_convert")
                .putExtra("extra_command_execute", command)
                .putExtra("extra_video_path", videoModel.getPath())
                .putExtra("extra_video_title", name)
                .putExtra("extra_new_video_path", savePath)
                .putExtra("extra_duration", Long.parseLong(videoModel.getDuration()))
                .putExtra("extra_type_convert", typeConvert)
                .putExtra("extra_music_path", audioPath)
                .putExtra("extra_duration_destination_file", selectionSeconds)
        );
    }


    /**
     * Runs the music preparation command from the "choose_music" broadcast. `onStart` shows
     * `progressDialogChange` without a null check, so the dialog must be built before this call.
     * On success the video is rewound and `prepareAudio` loads `audioPath`; on failure only the
     * dialog closes.
     */
    private void executeCommand(String[] command) {
        try {
            ffmpegRunner.execute(command, new FfmpegCallback() {
                @Override
                public void onFailure(String s) {
                    Logger.log("Failed   " + s);
                    try {
                        if (progressDialogChange != null)
                            progressDialogChange.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSuccess(String s) {
                    Logger.log("Successs  ad\u0111     " + s);
                    try {

                        if (progressDialogChange != null)
                            progressDialogChange.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (betterVideoPlayer != null) {
                        betterVideoPlayer.seekTo(0);
                    }

                    prepareAudio();
                }

                @Override
                public void onStart() {
                    progressDialogChange.show();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onProgress(String s) {

                }
            });
        } catch (FfmpegException e) {
            e.printStackTrace();
        }

    }

    /**
     * The bundle must carry the keys `bindViews` reads: "video_model", "video_resolution",
     * "actrion" and the "extra_" values.
     */
    public static VideoEditorFragment newInstance(Bundle bundle) {
        VideoEditorFragment fragment = new VideoEditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onNameConfirmed(String name, String path) {
        // Only the name is used as the output name.
        startConvertService(name);
        // Closes the keyboard after the conversion has been handed off.
        getContext().sendBroadcast(new Intent("close_keyboard"));
    }

    /**
     * Runs a command with `progressDialog2` as its progress display. When `a` is true, success
     * deletes the file at the path passed to `onSuccess` and progress is ignored.
     */
    private void executeConvert(String[] command, String newFilePath, String name, boolean a) {
        try {
            ffmpegRunner.execute(command, new FfmpegCallback() {
                @Override
                public void onFinish() {
                    Logger.log("aaaaaaaaaa");
                }

                @Override
                public void onFailure(String s) {
                    Logger.log("Failed     " + s);
                    try {
                        if (progressDialog2 != null) progressDialog2.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtils.makeText(getContext(), getString(R.string.can_not_create_file), ToastUtils.TYPE_INFO, 3).show();
                }

                @Override
                public void onSuccess(String s) {
                    if (a) {
                        Logger.log("naaaaaaaaaaa  " + s);
                        FileUtils.deleteFile(s);
                        return;
                    }
                    if (canceled) {
                        return;
                    }
                    // Trim and music outputs are scanned as video and inserted with type 0 and a
                    // resolution. GIFs are scanned as images and inserted with type 2, duration 0
                    // and no resolution.
                    if (typeSave == MODE_TRIM || typeSave == MODE_MUSIC) {
                        MediaScanner.scanVideo(getContext(), newFilePath, name);
                        String resolution = null;
                        // Fast trims and music saves record the source resolution. Slow trims
                        // record the width and height that were scaled to.
                        if (typeSave == MODE_TRIM) {
                            if (fastConvert) {
                                resolution = videoResolution;
                            } else {
                                resolution = widthVideo + "x" + heightVideo;
                            }
                        } else {
                            resolution = videoResolution;
                        }
                        mediaDbHelper.insert(name, newFilePath, FileUtils.getFileDuration(newFilePath), String.valueOf(new File(newFilePath).length()), 0, resolution, "");
                    } else {
                        MediaScanner.scanGif(getContext(), newFilePath, name);
                        mediaDbHelper.insert(name, newFilePath, Long.valueOf(0L), String.valueOf(new File(newFilePath).length()), 2, "", "");
                    }
                    ToastUtils.makeText(getContext(), getString(R.string.save_video_success), ToastUtils.TYPE_INFO, 1).show();
                    try {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The bar is set to 100 before dismissing. The try absorbs failures when
                        // the dialog was never created.
                        progressDialog2.setProgress(MAX_PERCENT);
                        progressDialog2.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();


                    // The studio screen opens on the tab that matches the output type.
                    // `CoreActions.onSaveFinished` runs only when `addToBackStack` is false.
                    if (typeSave == MODE_TRIM || typeSave == MODE_MUSIC) bundle.putInt("open_fragment", StudioFragment.TAB_VIDEO_EDITOR);
                    else bundle.putInt("open_fragment", StudioFragment.TAB_GIF);

                    StudioFragment studioFragment = new StudioFragment();
                    studioFragment.setArguments(bundle);
                    replaceFragment(studioFragment, addToBackStack);
                    if (!addToBackStack)
                        CoreActions.onSaveFinished();
                }

                @Override
                public void onProgress(String s) {
                    if (a) {
                        return;
                    }
                    // A cancel that arrives during a run stops the runner on the next progress
                    // line.
                    if (canceled) {
                        if (ffmpegRunner.isRunning()) {
                            ffmpegRunner.stop();
                        }
                    }
                    Logger.log("xxx" + s);
                    // Progress is the parsed position divided by the output length. Music saves
                    // divide by the source duration over 1000; the other saves divide by
                    // selectionSeconds, so 6 of 12 gives 50%. A failed parse leaves 0, and only values
                    // above 0 are shown, so the bar never drops back.
                    float percent = 0;
                    try {
                        int elapsedSeconds = 1000;
                        if (typeSave == MODE_MUSIC) {
                            elapsedSeconds = (int) FileUtils.parseProgressTime(s, Long.parseLong(videoModel.getDuration()));
                            percent = (float) elapsedSeconds / (Float.parseFloat(videoModel.getDuration()) / 1000);
                        } else {
                            elapsedSeconds = (int) FileUtils.parseProgressTime(s, selectionSeconds);
                            percent = (float) elapsedSeconds / selectionSeconds;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int newPercent = (int) (percent * 100);
                    Logger.log("xxx     " + newPercent);
                    try {
                        if (progressDialog2 != null) {
                            if (newPercent > 0) progressDialog2.setProgress(newPercent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    Logger.log("xxx starttttttttttttt");
                }
            });
        } catch (FfmpegException e) {
            e.printStackTrace();
        }

    }

    /**
     * The track, player-state, touch and back-press callbacks below have empty bodies. Playback is
     * handled through the video player callback and `onProgressChanged` instead.
     */
    @Override
    public void onTrackTimeChanged(long l) {

    }

    @Override
    public void onTrackDurationChanged(long l) {

    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayPaused() {

    }

    @Override
    public void onPlayCompleted() {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onPlayerReleased() {

    }

    @Override
    public void onFullscreenChanged() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected int getLayoutId() {
        // The layout that supplies every view id used by `findView` in `bindViews` and
        // `setupTabs`.
        return R.layout.fragment_trim_video;
    }

}
