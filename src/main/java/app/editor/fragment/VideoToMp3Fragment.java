/*
 * Lets the user trim a video on a timeline, preview the trimmed range and export its audio as a
 * file in a chosen format and bitrate. initViews reads the video and a flag from the arguments and
 * wires the player and the timeline. From then on the format and bitrate popup menus write shared
 * state (outputExtension, copyAudio, isM4a, bitrate, m4aBitrate), which startConversion reads
 * once. Saving starts at the toolbar item: saveAudio checks the range and opens a rename dialog,
 * and onNameConfirmed passes the name to startConversion, which builds an ffmpeg argument list and
 * starts ConvertService with it. The play icon fades in and out through showControls and
 * scheduleHideControls, which share controlsVisible and one Handler.
 */
package app.editor.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import add_music_to_video.maker.video.mp3.R;
import app.dialog.BaseDialog;
import app.dialog.RenameFileDialog;
import app.listener.AudioListListener;
import app.editor.util.Logger;
import app.editor.util.Preferences;
import app.editor.util.toast.ToastUtils;
import app.ffmpeg.FfmpegRunner;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.BetterVideoCallback;

import dev.video.studio.model.VideoModel;
import dev.video.studio.service.ConvertService;
import dev.video.studio.video.VideoControllerView;
import dev.video.studio.video.VideoTimelineView;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class VideoToMp3Fragment extends BaseFragment
        implements View.OnClickListener, VideoControllerView.ControllerListener, AudioListListener {

    // Format indices
    private static final int FORMAT_MP3 = 0;
    private static final int FORMAT_WAV = 1;
    private static final int FORMAT_M4A = 2;
    private static final int DEFAULT_M4A_FORMAT = 2;

    public static int sharedCounter = 0;

    private VideoTimelineView timelineView;
    /**
     * Package-private so FadeOutEndListener can hide it when a fade-out ends.
     */
    ImageView playIcon;
    /**
     * Locale.US keeps the timestamp digits ASCII whatever the device locale is.
     */
    private SimpleDateFormat fileNameFormat;
    private String defaultBitrate;
    private String outputExtension;
    private String m4aBitrate;
    private RangeSeekBar rangeSeekBar;
    private String outputPath;
    private int durationSeconds;
    private BetterVideoPlayer videoPlayer;
    /**
     * Kept so onCancel can dismiss the rename dialog that saveAudio opened.
     */
    private RenameFileDialog saveTask;
    private VideoModel videoModel;
    /**
     * Set by onCompletion and cleared by onStarted; onClick reads it so a tap after playback ends
     * shows the icon instead of only restarting the hide timer.
     */
    private boolean playbackComplete;

    private FfmpegRunner ffmpegRunner;
    private String bitrate;
    /**
     * True means the audio stream is copied unchanged into .aac, so no bitrate applies and the
     * bitrate menu refuses to open.
     */
    private boolean copyAudio;
    private TextView formatText;
    private String pendingLabel;
    private boolean progressChanging;
    private TextView bitrateText;
    /**
     * Chooses between the M4A rate list and the MP3 rate list, both in the bitrate menus and in
     * startConversion, where it is tested before copyAudio.
     */
    private boolean isM4a;
    private boolean isMp4Video;
    private ProgressDialog progressDialog;
    private Handler hideHandler;
    public static int defaultBitrateIndex = 2;
    private View controlView;
    private String[] ffmpegArgs;

    View bitrateAnchor,formatAnchor;
    /**
     * Latch so the too-short toast shows once per drop below one second; it rearms when the range
     * widens again.
     */
    private boolean durationWarningShown;
    /**
     * Tracks whether the play icon is shown or has been scheduled to fade; showControls sets it
     * and the delayed hide task clears it.
     */
    private boolean controlsVisible;
    private static final String MP4_EXTENSION = ".mp4";
    private String mp3Extension;
    /**
     * extensions and formatLabels are parallel: selectFormat reads the same index from both, and
     * index 2 is the M4A entry that DEFAULT_M4A_FORMAT points at.
     */
    private String[] extensions;

    private String[] formatLabels;

    private String[] bitrateLabels;

    private String[] bitrateValues;

    private String[] m4aBitrateValues;

    private String[] m4aBitrateLabels;
    private String pendingName;
    /**
     * Null outputExtension, bitrate and m4aBitrate mean "not chosen yet"; startConversion falls
     * back to .mp3, defaultBitrate and 128k for them.
     */
    public VideoToMp3Fragment() {
        fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        defaultBitrate = "128k";

        mp3Extension = ".mp3";
        outputExtension = null;
        bitrate = null;
        copyAudio = false;
        isM4a = false;
        pendingName = null;
        m4aBitrate = null;
        playbackComplete = false;
        progressChanging = false;
        durationWarningShown = false;
        controlsVisible = true;
        isMp4Video = false;
        extensions = new String[]{".mp3", ".wav", ".m4a", ".aac", ".ogv"};
        formatLabels = new String[]{"MP3", "WAV", "M4A", "AAC", "OGG"};
        bitrateLabels = new String[]{"128kbps", "160kbps", "192kbps", "256kbps", "320kbps"};
         // bitrateValues pairs index by index with bitrateLabels, and the two m4a arrays pair the
         // same way; the value goes to ffmpeg and the label to bitrateText.
         bitrateValues = new String[]{"128k", "160k", "192k", "256k", "320k"};
         m4aBitrateValues = new String[]{"128k", "192k", "256k"};
        m4aBitrateLabels = new String[]{"128kbps", "192kbps", "256kbps"};

    }


    /**
     * The bundle must carry the "video_model" parcelable and the "extra_is_mp4_video" boolean,
     * which initFromArguments reads.
     */
    public static VideoToMp3Fragment newInstance(Bundle bundle) {
        VideoToMp3Fragment fragment = new VideoToMp3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews() {
        bitrateAnchor = findView(R.id.view_bitrate);
        formatAnchor = findView(R.id.view_format);

        bitrateAnchor.setOnClickListener(this);
        formatAnchor.setOnClickListener(this);
    }

    /**
     * Stops a running ffmpeg job, deletes the partial output file and closes the progress dialog.
     * It needs outputPath to hold the full target path set by startConversion, because new
     * File(null) throws NullPointerException.
     */
    private void cancelConversion() {
        if (ffmpegRunner.isRunning()) {
            ffmpegRunner.stop();
        }
        if (new File(outputPath).exists()) {
            new File(outputPath).delete();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Toggles preview playback only when the trimmed range spans at least 1000 ms. Example: length
     * 60000, left 0.5, right 0.51 gives 30000 and 30600, a 600 ms span, so only the toast shows.
     */
    private void playPreview() {

        if (Math.round(timelineView.getRightProgress() * timelineView.getVideoLength()) - Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength()) < 1000) {
            ToastUtils.makeText(requireContext(), getString(R.string.time_fail), 0, 3).show();
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.togglePlayback();
        }
    }

    /**
     * Not cancelable by back or an outside tap, so the Cancel button, which routes to
     * cancelConversion, is the only way to close it early.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setProgress(0);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                (dialog, which) -> cancelConversion());
        progressDialog.show();
    }

    /**
     * Writes the MP3 rate and its label and clears isM4a, so later menu clicks take the MP3
     * branches.
     */
    private void selectMp3Bitrate(int index, PopupMenu popupMenu) {

        bitrate = bitrateValues[index];
        bitrateText.setText(bitrateLabels[index]);
        isM4a = false;
        popupMenu.dismiss();
    }

    /**
     * Builds the bitrate popup for the current format, pre-selects a default rate, and attaches
     * handlers that map menu items to indices in the rate arrays. isMp3Extension pre-selects MP3
     * 128k and shows the menu; otherwise isStartupMenu pre-selects M4A 128k, else MP3 128k,
     * without showing it.
     */
    private void showBitrateMenu(boolean isMp3Extension, boolean isStartupMenu) {
        if (copyAudio) {
            return;
        }

        PopupMenu popupMenu = new PopupMenu(getContext(), bitrateAnchor);

        // The M4A menu is used only when the chosen extension is exactly ".m4a"; a null extension
        // counts as MP3.
        if (outputExtension != null) {
            if (outputExtension.equals(extensions[DEFAULT_M4A_FORMAT])) {
                isM4a = true;
                popupMenu.inflate(R.menu.menu_bitrate_m4a);
            } else {
                isM4a = false;
                popupMenu.inflate(R.menu.menu_bitrate);
            }
        } else {
            isM4a = false;
            popupMenu.inflate(R.menu.menu_bitrate);
        }
        // From onClick (true, true) this resets to MP3 128k and sets isM4a to false even when the
        // M4A menu was inflated, so the listener below then maps 128/192/256 to MP3 indices.
        if (isMp3Extension) {
            selectMp3Bitrate(0, popupMenu);
            popupMenu.show();
        } else if (isStartupMenu) {
            selectM4aBitrate(0, popupMenu);
        } else {
            // Reached from the format menu after AAC, MP3 or WAV is picked: the rate resets to
            // 128k and the menu is not shown.
            selectMp3Bitrate(0, popupMenu);
        }

        // The M4A arrays hold three rates, so 128, 192 and 256 map to indices 0, 1, 2 there but to
        // 0, 2, 3 in the five-entry MP3 arrays.
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_128:
                    if (isM4a) {
                        selectM4aBitrate(0, popupMenu);
                    } else {
                        selectMp3Bitrate(0, popupMenu);
                    }
                    break;
                case R.id.item_160:
                    selectMp3Bitrate(1, popupMenu);
                    break;
                case R.id.item_192:
                    if (isM4a) {
                        selectM4aBitrate(1, popupMenu);
                    } else {
                        selectMp3Bitrate(2, popupMenu);
                    }
                    break;
                case R.id.item_256:
                    if (isM4a) {
                        selectM4aBitrate(2, popupMenu);
                    } else {
                        selectMp3Bitrate(3, popupMenu);
                    }
                    break;
                case R.id.item_320:
                    selectMp3Bitrate(4, popupMenu);
                    break;
            }
            popupMenu.dismiss();
            // Returning false leaves the click unconsumed; dismiss has already closed the menu.
            return false;
        });
    }

    /**
     * Loads the local video file into the player without autoplay, hides the player's own play
     * control and bottom bar, and lets the play icon and the progress callback below drive
     * playback.
     */
    private void setupVideoPlayer() {
        File videoFile = new File(videoModel.getPath());
        Uri fileUri = Uri.fromFile(videoFile);

        videoPlayer = (BetterVideoPlayer) findView(R.id.bvp);
        videoPlayer.setAutoPlay(false);
        videoPlayer.setHideControlPlay(true);
        videoPlayer.setSource(fileUri);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.setBottomProgressBarVisibility(false);
        videoPlayer.setWindow(getActivity().getWindow());

        videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onPlayStateChanged(boolean playing) {
                // The icon shows the action the next tap will do, so it is a pause glyph while
                // playing; playback start arms the auto-hide and a pause brings the icon back.
                playIcon.setImageResource(
                        playing ? R.drawable.ic_pause_video : R.drawable.ic_play_video);
                if (playing) {
                    Logger.log("xxxffff updaeeeeee");
                    scheduleHideControls();
                } else {
                    showControls();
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

            }

            // Sets playbackComplete so a later tap on the control area shows the icon instead of
            // only rescheduling its fade.
            @Override
            public void onCompletion(BetterVideoPlayer player) {
                Logger.log("xxxx complete create: 222222222");
                playbackComplete = true;
                playIcon.setImageResource(R.drawable.ic_play_video);
                showControls();
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
                playbackComplete = false;

            }

            @Override
            public void onPositionChanged(int position, BetterVideoPlayer player) {

            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
                Logger.log("betterVideoplayer Paused");
            }

            @Override
            public void onBuffering(int percent) {
                Logger.log("Buffering " + percent);
            }

            // An unplayable file ends this screen: after the toast the fragment pops itself off
            // the back stack.
            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                Logger.log("Errorxxx " + e.getMessage());
                ToastUtils.makeText(getContext(),getString(R.string.not_support_this_file), ToastUtils.LENGTH_LONG, 3).show();
                getFragmentManager().popBackStack();

            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean controlsVisible) {
            }

        });

        // Keeps the preview inside the trimmed range: once playback reaches the right handle it
        // pauses and rewinds to the left handle, so the next play starts at the range start.
        videoPlayer.setProgressCallback((currentPosition, duration) -> {
            long leftPosition = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength());
            long rightPosition = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength());
            if (currentPosition >= rightPosition) {
                Logger.log("xxxx complete create: 111111");
                try {
                    // Only acts while prepared and playing, so repeat ticks past the end after the
                    // pause do nothing; any player exception is printed and ignored.
                    if (videoPlayer.isPrepared() && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                        videoPlayer.seekTo((int) leftPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads thumbnail frames for the video, and on each handle move pauses playback, warns if the
     * range is under 1000, seeks to the new left edge and shows the icon.
     */
    private void setupTimeline() {
        timelineView.clearFrames();
        timelineView.setVideoPath(videoModel.getPath());
        timelineView.setOnProgressChangeListener((isDragging, leftProgress, rightProgress) -> {
            progressChanging = true;
            if (videoPlayer == null) {
                return;
            }
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
            // The callback's values are compared straight against 1000, while the seek target is
            // worked out from the view's fractional progress times the video length.
            long rightPosition = rightProgress;
            long leftPosition = leftProgress;
            Logger.log("xxx right: "+rightPosition +"___"+leftPosition);

            if ((rightPosition - leftPosition) < 1000 && !durationWarningShown) {
                durationWarningShown = true;
                ToastUtils.makeText(requireContext(),
                        getString(R.string.time_video_failed), 0, 0).show();
            } else if ((rightPosition - leftPosition) >= 1000) {
                durationWarningShown = false;
            }
            videoPlayer.seekTo(Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength()));
            showControls();
        });
        // A length of zero or less means the timeline could not read the video, so the screen
        // closes itself.
        if (timelineView.getVideoLength() <= 0) {
            ToastUtils.makeText(getContext(),getString(R.string.not_support_this_file), ToastUtils.LENGTH_LONG, 3).show();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Only index 2 turns on the M4A rate list; choosing any listed format also cancels stream
     * copy.
     */
    private void selectFormat(int index, PopupMenu popupMenu) {
        if (index == DEFAULT_M4A_FORMAT) {
            isM4a = true;
        } else {
            isM4a = false;
        }
        outputExtension = extensions[index];
        copyAudio = false;
        formatText.setText(formatLabels[index]);
        popupMenu.dismiss();
    }

    /**
     * Same item mapping as showBitrateMenu, but it does not check copyAudio and does not
     * pre-select when isMp3Extension is true. The shown callers pass false, so here it only resets
     * the rate to 128k (M4A when isStartupMenu) and the menu stays hidden.
     */
    private void showBitrateMenuForFormat(boolean isMp3Extension, boolean isStartupMenu) {
        PopupMenu menu = new PopupMenu(getContext(), bitrateAnchor);

        if (outputExtension != null) {
            if (outputExtension.equals(extensions[DEFAULT_M4A_FORMAT])) {
                menu.inflate(R.menu.menu_bitrate_m4a);
                isM4a = true;
            } else {
                menu.inflate(R.menu.menu_bitrate);
                isM4a = false;
            }
        } else {
            menu.inflate(R.menu.menu_bitrate);
            isM4a = false;
        }

        if (isMp3Extension) {
            menu.show();
        } else if (isStartupMenu) {
            selectM4aBitrate(0, menu);
        } else {
            selectMp3Bitrate(0, menu);
        }

        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_128:
                    if (isM4a) {
                        selectM4aBitrate(0, menu);
                    } else {
                        selectMp3Bitrate(0, menu);
                    }
                    break;
                case R.id.item_160:
                    selectMp3Bitrate(1, menu);
                    break;
                case R.id.item_192:
                    if (isM4a) {
                        selectM4aBitrate(1, menu);
                    } else {
                        selectMp3Bitrate(2, menu);
                    }
                    break;
                case R.id.item_256:
                    if (isM4a) {
                        selectM4aBitrate(2, menu);
                    } else {
                        selectMp3Bitrate(3, menu);
                    }
                    break;
                case R.id.item_320:
                    selectMp3Bitrate(4, menu);
                    break;
            }
            menu.dismiss();
            return false;
        });
    }

    /**
     * MP4 input gets an extra fast AAC item that copies the audio stream; other inputs get the
     * plain format list. After a format is picked, the rate resets to its default.
     */
    private void showFormatMenu() {
        if (isMp4Video) {
            PopupMenu popupMenu = new PopupMenu(getContext(), formatAnchor);
            popupMenu.inflate(R.menu.menu_video_convert);

            // The copy item's title is set in code with the localized "fast" word, matching the
            // text initFromArguments shows for MP4 input.
            MenuItem aacCopyItem = popupMenu.getMenu().findItem(R.id.item_aac_copy);
            aacCopyItem.setTitle("AAC (" + getString(R.string.fast) + ")");
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.item_aac:
                        // Index 3 is ".aac" in extensions, encoded at the chosen bitrate, unlike
                        // the copy item below.
                        selectFormat(3, popupMenu);
                        showBitrateMenu(false, false);
                        setBitrateLabelDimmed(false);
                        break;
                    // Leaves outputExtension as it was; startConversion uses ".aac" whenever
                    // copyAudio is set and isM4a is not, and the gray label marks the bitrate as
                    // ignored.
                    case R.id.item_aac_copy:
                        copyAudio = true;
                        isM4a = false;
                        formatText.setText("AAC (" + getString(R.string.fast) + ")");
                        setBitrateLabelDimmed(true);
                        break;
                    case R.id.item_m4a:
                        selectFormat(DEFAULT_M4A_FORMAT, popupMenu);
                        showBitrateMenu(false, true);
                        setBitrateLabelDimmed(false);
                        break;
                    case R.id.item_mp3:
                        selectFormat(FORMAT_MP3, popupMenu);
                        showBitrateMenu(false, false);
                        setBitrateLabelDimmed(false);
                        break;
                    case R.id.item_wav:
                        selectFormat(FORMAT_WAV, popupMenu);
                        showBitrateMenu(false, false);
                        setBitrateLabelDimmed(false);
                        break;
                }
                popupMenu.dismiss();
                return false;
            });
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), formatAnchor);
            popupMenu.inflate(R.menu.menu_format);
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.item_aac:
                        selectFormat(3, popupMenu);
                        showBitrateMenuForFormat(false, false);
                        break;
                    case R.id.item_m4a:
                        selectFormat(DEFAULT_M4A_FORMAT, popupMenu);
                        showBitrateMenuForFormat(false, true);
                        break;
                    case R.id.item_mp3:
                        selectFormat(FORMAT_MP3, popupMenu);
                        showBitrateMenuForFormat(false, false);
                        break;
                    case R.id.item_wav:
                        selectFormat(FORMAT_WAV, popupMenu);
                        showBitrateMenuForFormat(false, false);
                        break;
                }
                popupMenu.dismiss();
                return false;
            });
        }
    }

    /**
     * Stores the rate in m4aBitrate, not bitrate; startConversion copies it into bitrate when
     * isM4a is set.
     */
    private void selectM4aBitrate(int index, PopupMenu popupMenu) {
        m4aBitrate = m4aBitrateValues[index];
        bitrateText.setText(m4aBitrateLabels[index]);
        popupMenu.dismiss();
    }

    /**
     * Resolves the output folder and extension, turns the timeline selection into whole-second
     * start and length, picks an ffmpeg argument list from the input and output paths, and hands
     * everything to ConvertService. Nothing starts when the rounded length is zero.
     */
    private void startConversion(String newName) {

        // The stored folder is joined directly with the file name below, so it needs a trailing
        // separator, as the fallback has, for the file to land inside it.
        outputPath =
                Preferences.getInstance().get("local_save_file", String.class, "");
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "BsVideoEditor" + "/";
        }
        // mkdirs creates missing parents too; its result is not checked, so a failed create shows
        // up only when ffmpeg writes.
        if (!new File(outputPath).exists()) {
            new File(outputPath).mkdirs();
        }
        // isM4a is checked before copyAudio and overrides any earlier extension with .m4a. bitrate
        // takes the M4A rate, because the command builders below pass bitrate to -b:a.
        if (isM4a) {
            outputExtension = ".m4a";
            if (m4aBitrate == null) {
                m4aBitrate = "128k";
            }
            bitrate = m4aBitrate;
        } else if (copyAudio) {
            outputExtension = ".aac";
        } else {
            if (outputExtension == null) {
                outputExtension = mp3Extension;
            }
            if (bitrate == null) {
                bitrate = defaultBitrate;
            }
        }

        outputPath = outputPath + newName + outputExtension;
        // Progress is a fraction of the length in milliseconds, so dividing by 1000 gives seconds.
        // Example: length 10000, left 0.25, right 0.75 gives round(2.5)=3 and round(7.5)=8, so
        // duration is 5.
        int startTime = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength()/1000);
        int endTime = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength()/1000);
        int duration = endTime - startTime;
        if (duration != 0) {
            // Branch choice uses contains on whole paths, so folder names can match as well. Copy
            // keeps the codec. An .avi or .flv source going to .m4a gets -vn and a forced mp4
            // container. Other sources going to non-.m4a outputs get -vn. The last branch, for
            // example .mp4 to .m4a or .avi to .mp3, keeps only audio streams through -map 0:a. -ss
            // after -i seeks in the output.
            if (copyAudio) {
                ffmpegArgs = new String[]{"-i", videoModel.getPath(), "-ss", "" + startTime, "-t", String.valueOf(duration), "-acodec", "copy",
                        "-metadata", "title=" + newName, "-metadata", "artist=<unknown>", "-metadata", "album=<unknown>", outputPath};
            } else if ((videoModel.getPath().contains(".mp4") && outputPath.contains(".mp4")) || (videoModel.getPath().contains(".flv") && outputPath.contains(".aac"))) {
                ffmpegArgs = new String[]{"-i", videoModel.getPath(), "-ss", "" + startTime, "-t", String.valueOf(duration), "-b:a", bitrate, "-metadata", "title=" + newName,
                        "-metadata", "artist=<unknown>", "-metadata", "album=<unknown>", outputPath};
            } else if ((videoModel.getPath().contains(".avi") && outputPath.contains(".m4a")) || (outputPath.contains(".m4a") && videoModel.getPath().contains(".flv"))) {
                // -f mp4 sets the container explicitly, and -vn with -ar 44100 drops video and
                // resamples to 44.1 kHz.
                ffmpegArgs = new String[]{"-i", videoModel.getPath(), "-ss", "" + startTime, "-t", String.valueOf(duration), "-ar", "44100", "-b:a", bitrate, "-metadata", "title=" + newName,
                        "-metadata", "artist=<unknown>", "-metadata", "album=<unknown>", "-vn", "-f", "mp4", outputPath};
            } else if (!videoModel.getPath().contains(".flv") && !outputPath.contains(".m4a") && !videoModel.getPath().contains(".avi")) {
                ffmpegArgs = new String[]{"-i", videoModel.getPath(), "-ss", "" + startTime, "-t", String.valueOf(duration), "-vn", "-ar", "44100", "-b:a", bitrate, "-metadata", "title=" + newName,
                        "-metadata", "artist=<unknown>", "-metadata", "album=<unknown>", outputPath};
            } else {
                ffmpegArgs = new String[]{"-i", videoModel.getPath(), "-ss", "" + startTime, "-t", String.valueOf(duration), "-map", "0:a", "-ar", "44100", "-b:a", bitrate, "-metadata", "title=" + newName,
                        "-metadata", "artist=<unknown>", "-metadata", "album=<unknown>", outputPath};
            }

            Intent serviceIntent = new Intent(getContext(), ConvertService.class);
            // getDuration is a string here and must parse as a long, or NumberFormatException is
            // thrown before the service starts.
            serviceIntent.setAction("action_convert")
                    .putExtra("extra_command_execute", ffmpegArgs)
                    .putExtra("extra_video_path", videoModel.getPath())
                    .putExtra("extra_video_title", newName)
                    .putExtra("extra_new_video_path", outputPath)
                    .putExtra("extra_duration", Long.parseLong(videoModel.getDuration()))
                    .putExtra("extra_type_convert", ConvertService.TYPE_AUDIO)
                    .putExtra("extra_duration_destination_file", duration);

            requireContext().startService(serviceIntent);
        }
    }

    /**
     * Cancels any pending hide and fades the icon in from fully transparent.
     */
    private void showControls() {
        if (hideHandler != null)
            hideHandler.removeCallbacksAndMessages(null);
        controlsVisible = true;
        // The view reuses one animator across animate() calls, so setListener(null) below detaches
        // the FadeOutEndListener from an earlier fade-out, which would otherwise set the icon GONE
        // when this fade-in ends.
        playIcon.animate().cancel();
        playIcon.setAlpha(0f);
        playIcon.setVisibility(View.VISIBLE);
        playIcon.animate()
                .alpha(1f)
                .setListener(null)
                .setInterpolator(new DecelerateInterpolator())
                .start();

    }

    /**
     * Gray marks the bitrate as not applying, which is the case in stream copy mode; the accent
     * colour marks it as active.
     */
    private void setBitrateLabelDimmed(boolean isDimmed) {
        if (isDimmed) {
            bitrateText.setTextColor(Color.GRAY);
        } else {
            bitrateText.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Reads the video model and MP4 flag, binds the main views and sets the starting format:
     * stream-copy AAC for MP4 input, MP3 for the rest.
     */
    private void initFromArguments() {
        if (getArguments() == null) {
            getFragmentManager().popBackStack();
        }
        // Must run before setupVideoPlayer and setupTimeline, which use the views and model
        // assigned here.
        ffmpegRunner = FfmpegRunner.getInstance(getContext());
        videoModel = getArguments().getParcelable("video_model");
        isMp4Video = getArguments().getBoolean("extra_is_mp4_video");
        formatText = (TextView) findView(R.id.tv_show_format);
        bitrateText = (TextView) findView(R.id.tv_show_bitrate);
        timelineView = (VideoTimelineView) findView(R.id.video_timeline);

        playIcon = (ImageView) findView(R.id.iv_play);
        playIcon.setOnClickListener(this);

        View containerView = findView(R.id.view_control);
        containerView.setOnClickListener(this);

        if (isMp4Video) {
            Logger.log("xxx 111111111 : " + videoModel.getPath());
            setBitrateLabelDimmed(true);
            copyAudio = true;
            formatText.setText("AAC (" + getString(R.string.fast) + ")");
        } else {
            Logger.log("xxx 2222222 : " + videoModel.getPath());

            copyAudio = false;
            formatText.setText("MP3");
            setBitrateLabelDimmed(true);
            setBitrateLabelDimmed(false);
        }
    }

    private boolean isVideoPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    private boolean areControlsVisible() {
        return controlsVisible;
    }

    /**
     * Restarts a 2000 ms timer that fades the icon out, and FadeOutEndListener then removes it
     * from layout. The Handler is created on first use and bound to the calling thread's looper.
     */
    private void scheduleHideControls() {
        if (hideHandler == null) {
            hideHandler = new Handler();
        } else {
            hideHandler.removeCallbacksAndMessages(null);
        }
        // controlsVisible turns false when the fade starts, not when it ends, so a tap during the
        // fade counts as hidden and shows the icon again.
        hideHandler.postDelayed(() -> {
            controlsVisible = false;
            playIcon.animate().cancel();
            playIcon.setAlpha(1f);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.animate()
                    .alpha(0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new FadeOutEndListener(this))
                    .start();
        }, 2000);
    }

    /**
     * Pauses playback, checks the trimmed range rounds to at least one second, then opens a rename
     * dialog filled with a timestamped name. It returns true on every path, so the toolbar click
     * is always consumed.
     */
    private boolean saveAudio() {
        pausePlayback();
        // Pan mode keeps the dialog's text field visible above the keyboard without resizing the
        // video layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        int startSecond =  Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength()/1000);
        int endSecond = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength()/1000);
        durationSeconds = endSecond - startSecond;

        // Uses the same second rounding as startConversion, so a range passing here has a nonzero
        // duration there unless the handles move in between.
        if (durationSeconds < 1) {
            ToastUtils.makeText(getContext(),getString(R.string.time_fail), ToastUtils.LENGTH_LONG, 0).show();
            return true;
        }

        String filename = "AC_" + fileNameFormat.format(Long.valueOf(System.currentTimeMillis()));
        // The fragment is passed as the dialog's listener; the callbacks below handle its
        // outcomes.
        saveTask = new RenameFileDialog(getContext(), this, filename, getString(R.string.save));
        saveTask.build();

        return true;
    }

    @Override
    public void onCancel() {
        BaseDialog dialog = saveTask;
        if (dialog == null) {
            return;
        }

        dialog.dismiss();
    }

    @Override
    public void onEmptyName() {
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastUtils.LENGTH_LONG, 3).show();
    }

    @Override
    public void onInvalidName() {
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastUtils.LENGTH_LONG, 3).show();
    }

    /**
     * Only the name is used; the path argument is ignored and startConversion builds its own
     * folder from preferences.
     */
    @Override
    public void onNameConfirmed(String name, String path) {
        startConversion(name);
    }

    public void onSaveStart() {
    }

    public void onSaveFinish() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.videotomp3;
    }

    /**
     * Ends the drag state that the timeline progress listener sets.
     */
    @Override
    public void onChangeFinished() {
        this.progressChanging = false;
    }

    /**
     * Routes taps: the play icon toggles preview, the two anchors open the bitrate and format
     * menus, and the control area shows or hides the icon.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                playPreview();
                break;
            case R.id.view_bitrate:
                // Does nothing in stream copy mode, because showBitrateMenu returns early when
                // copyAudio is set.
                showBitrateMenu(true, true);
                break;
            case R.id.view_format:
                showFormatMenu();
                break;
            case R.id.view_control:
                if (isVideoPlaying()) {
                    // While playing and visible, a tap only restarts the 2000 ms hide timer; once
                    // hidden or after completion, it shows the icon and schedules a new hide.
                    if (areControlsVisible() && !playbackComplete) {
                        Logger.log("xxx 11111");
                        scheduleHideControls();
                    } else {
                        Logger.log("xxx 22222");
                        showControls();
                        scheduleHideControls();
                    }
                } else {
                    Logger.log("xxx 33333");
                    // When paused, the icon stays up with no timer, so a tap only matters if a
                    // fade has hidden it.
                    if (areControlsVisible()) {
                        return;
                    }
                    showControls();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the adjustPan set in saveAudio.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroy();
    }

    /**
     * Pausing here keeps audio from playing while the screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Replaces any toolbar menu with the save item and sets a back arrow that pops this fragment.
     */
    @Override
    public void setupToolbar() {
        super.setupToolbar();
        this.getToolbar().getMenu().clear();
        this.getToolbar().setTitle(this.getString(R.string.video_to_mp3));
        this.getToolbar().setNavigationIcon(R.drawable.ic_back);
        this.getToolbar().setNavigationOnClickListener((v) -> {
            this.getFragmentManager().popBackStack();
        });
        this.getToolbar().inflateMenu(R.menu.menu_save);
        // The boolean from saveAudio is the click's consumed result.
        this.getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener((item) -> {
            return saveAudio();
        });
    }

    /**
     * Order matters: initFromArguments assigns views and the model used by the next calls, and the
     * player exists before the timeline listener checks it.
     */
    @Override
    public void initViews() {
        initFromArguments();
        bindViews();
        setupVideoPlayer();
        setupTimeline();
    }

    /**
     * Shows the icon only when playback was actually running, leaving the visibility state
     * unchanged otherwise.
     */
    public void pausePlayback() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                showControls();
            }

        }
    }
}
