/*
 * Plays one MusicModel's audio file in a dialog with a MediaPlayer, showing its title, total
 * length, elapsed time and a seek bar. The model comes from the arguments bundle read in onCreate.
 * onCreateDialog builds the views and starts playback at once through togglePlayback. While a
 * player exists, a Handler re-posts progressUpdater every 500 ms to move the seek bar and the
 * elapsed text. A null mediaPlayer means no player is prepared, and togglePlayback and the seek
 * listener branch on that. onPause pauses playback and onDestroy stops it.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import app.editor.util.FileUtils;

import com.melnykov.fab.FloatingActionButton;

import dev.video.studio.activity.MainActivity;
import dev.video.studio.model.MusicModel;

import java.io.IOException;

public class AudioPlaybackDialog extends DialogFragment {
    private static final String TAG = "PlaybackFragment";

    /**
     * Bundle key that newInstance writes the MusicModel under and onCreate reads it back from.
     */
    public static final String RECORDING_ITEM_KEY = "recording_item";
    public AudioPlaybackDialog() {
    }

    private MusicModel music;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * progressUpdater runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Null whenever no prepared player exists; stopPlayback and both failure paths reset it to
     * null so the next play tap builds a fresh player.
     */
    private MediaPlayer mediaPlayer = null;

    private SeekBar seekBar = null;
    private FloatingActionButton playButton = null;
    private TextView currentTimeText = null;

    /**
     * Passed to togglePlayback by the play button, so it must match what the player is doing for a
     * tap to pick pause versus start or resume.
     */
    private boolean isPlaying = false;
    private TextView fileNameText = null;
    private TextView lengthText = null;

    private CardView cardView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that hold RECORDING_ITEM_KEY; if there are no arguments,
        // getArguments() returns null and this line throws.
        music = this.getArguments().getParcelable(RECORDING_ITEM_KEY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is kept, not released, so the next play tap goes through resumePlayback and
        // continues from the paused position.
        this.pausePlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background lets the card view's own colour and shape show instead
        // of the default dialog frame.
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Disable the dialog's buttons
        AlertDialog dialog = (AlertDialog) this.getDialog();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setEnabled(false);
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setEnabled(false);
    }

    /**
     * Used by playButton OnClickListener to toggle between playing/pausing states.
     */
    private void togglePlayback(boolean mIsPlaying) {
        // Example: the first tap has no player, so startPlayback runs. A tap after a pause finds a
        // player, so resumePlayback runs. A tap while playing calls pausePlayback.
        if (!mIsPlaying) {
            if (mediaPlayer == null) {
                startPlayback();
            } else {
                resumePlayback();
            }
        } else {
            pausePlayback();
        }
    }

    /**
     * Called upon media completion, a failed start, or when the dialog is destroyed.
     */
    private void stopPlayback() {
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        // Pending updates are cancelled before the player is released, so a queued progressUpdater
        // does not run against the player being torn down.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null){
            // stop, reset and release free the native player; clearing the field afterwards makes
            // the next play tap create a new one.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The seek bar and elapsed text are set to the end, to the full length, rather than back
        // to zero, so a finished track shows as complete.
        seekBar.setProgress(seekBar.getMax());

        isPlaying = false;
        currentTimeText.setText(lengthText.getText());
        seekBar.setProgress(seekBar.getMax());
        // Removes the keep-screen-on flag that startPlayback and startPlaybackAt add.
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Pauses playback and stops the progress updates.
     */
    private void pausePlayback() {
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        handler.removeCallbacks(progressUpdater);
        // Only a player that is actually playing is paused. With no player, or a player that is
        // not playing, isPlaying keeps its value.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPlaying = false;
        }
    }

    /**
     * Resumes an already created player.
     */
    private void resumePlayback() {

        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        // Pending updates are removed before scheduling again, so repeated resumes do not stack
        // several update chains.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        isPlaying = true;
        scheduleProgressUpdate();
    }

    private void startPlayback() {

        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        try {
            // isPlaying is set before prepare; if prepare fails, stopPlayback sets it back to
            // false.
            isPlaying = true;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(music.getPath());
            // prepare() is synchronous and blocks this thread until the file is ready; getDuration
            // is only meaningful after it.
            mediaPlayer.prepare();
            // The seek bar range is the duration in milliseconds, so progress values go straight
            // to seekTo; for example, a three-minute track gives a max of 180000.
            seekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.start();

            // On completion the dialog resets through stopPlayback and then calls the host's
            // showInterstitialAd(true); the cast requires the host activity to be a MainActivity.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    stopPlayback();
                    ((MainActivity) getActivity()).showInterstitialAd(true);
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            // Nothing plays: the unprepared player is dropped and the dialog shows stopped.
            mediaPlayer.release();
            mediaPlayer = null;
            stopPlayback();
            return;
        }
        // The first progress update comes 500 ms after the start.
        scheduleProgressUpdate();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /* Creates a new player positioned at the given offset; used when the
     * seekBar is moved while nothing is playing.
     */
    private void startPlaybackAt(int pos) {

        // Unlike startPlayback, this only prepares the player and seeks it; it does not start it
        // and leaves isPlaying and the icon unchanged. The next play tap finds a player and
        // resumes it from pos.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(music.getPath());
            mediaPlayer.prepare();
            seekBar.setMax(mediaPlayer.getDuration());
            // pos is the seek bar value, which is in milliseconds once a player has set the max to
            // its duration.
            mediaPlayer.seekTo(pos);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    stopPlayback();
                    ((MainActivity)getActivity()).showInterstitialAd(true);

                }
            });
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            // Nothing to resume: the unprepared player is dropped and the screen is not kept on.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        //keep screen on while playing
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    //updating seekBar
    private Runnable progressUpdater = () -> {
        // The chain stops re-posting once mediaPlayer is null, so it ends after stopPlayback or a
        // failed start.
        if (mediaPlayer != null) {
            int mCurrentPosition = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(mCurrentPosition);
            currentTimeText.setText(FileUtils.formatDuration(mediaPlayer.getCurrentPosition()));
            scheduleProgressUpdate();
        }
    };

    private void scheduleProgressUpdate() {

        // A 500 ms delay gives two seek bar and elapsed-time updates per second.
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Called on an existing instance but returns a separate new dialog, with item stored under
     * RECORDING_ITEM_KEY; the receiver is left unchanged.
     */
    public AudioPlaybackDialog newInstance(MusicModel item) {

        AudioPlaybackDialog dialog = new AudioPlaybackDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(RECORDING_ITEM_KEY, item);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // This dialog is used only to request FEATURE_NO_TITLE below; the dialog actually returned
        // is the one built by builder.
        Dialog retDialog = super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies the container when setView
        // is applied.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_media_playback, null);

        fileNameText = view.findViewById(R.id.file_name_text_view);
        lengthText = view.findViewById(R.id.file_length_text_view);
        currentTimeText = view.findViewById(R.id.current_progress_text_view);
        cardView = view.findViewById(R.id.card_view);
        cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
        seekBar = view.findViewById(R.id.seekbar);
        // Using the accent colour as both the multiply and the add value tints the progress
        // drawable and the thumb toward the accent.
        final LightingColorFilter filter = new LightingColorFilter(
                getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        seekBar.getProgressDrawable().setColorFilter(filter);
        seekBar.getThumb().setColorFilter(filter);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek. progressUpdater's own setProgress calls arrive with
                // fromUser false and are ignored, so the player is not sought to where it already
                // is.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress);
                    handler.removeCallbacks(progressUpdater);
                    currentTimeText.setText(FileUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    scheduleProgressUpdate();
                } else if (mediaPlayer == null && fromUser) {
                    // With no player, a drag creates one positioned at the drag point and starts
                    // updates; later drag events take the first branch because a player now
                    // exists.
                    startPlaybackAt(progress);
                    scheduleProgressUpdate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Updates pause while the thumb is held, so progressUpdater does not move it under
                // the finger.
                if (mediaPlayer != null) {
                    handler.removeCallbacks(progressUpdater);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (mediaPlayer != null) {
                    handler.removeCallbacks(progressUpdater);
                    // A final seek to the release point, then the update chain restarts from
                    // there.
                    mediaPlayer.seekTo(seekBar.getProgress());

                    currentTimeText.setText(FileUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    scheduleProgressUpdate();
                }
            }
        });

        playButton = view.findViewById(R.id.fab_play);
        playButton.setOnClickListener(v -> {
            // isPlaying is read at click time, not when the listener is created.
            togglePlayback(isPlaying);
        });

        fileNameText.setText(music.getTitle());
        // stopPlayback later copies this total-length text into the elapsed-time text.
        lengthText.setText(FileUtils.formatDuration(music.getDuration()));

        builder.setView(view);

        // request a window without the title
        retDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Playback begins as soon as the dialog is built: isPlaying is false and mediaPlayer is
        // null, so startPlayback runs, using the views assigned above.
        togglePlayback(isPlaying);
        return builder.create();
    }
}
