/*
 * A Robolectric end-to-end test of adding music to a video. It puts generated clips and songs on
 * the phone through Phone, then drives MainActivity from home through the video editor's music tab
 * into the music picker. It checks what the picker, the preview and the save produce. A create
 * listener collects every shadow MediaPlayer so that playing() can tell which file is started.
 * ffmpeg runs both the app's commands and the test's own checks of duration, level and video
 * hashes. openEditor must run first, because it sets the activity every other helper uses.
 */
package app.editor.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import add_music_to_video.maker.video.mp3.R;
import app.database.MediaDbHelper;
import app.editor.config.AppConstants;
import app.editor.util.FileUtils;
import app.editor.util.Preferences;
import app.ffmpeg.FfmpegRunner;
import dev.video.studio.activity.MainActivity;
import dev.video.studio.testing.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddMusicTest {

    private MainActivity activity;
    /**
     * Every MediaPlayer created during a test, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void watchPlayers() {
        // Set before each test, so players made while the activity starts are also counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private Fragment shown() {
        // The fragment now in the activity's container, which is the screen shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as FfmpegRunner's callbacks and fragment
        // transactions, which the test must run explicitly.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean playing(File file) {
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            // A file counts only while a player has that path as its data source and is in
            // STARTED; a paused or completed player does not count.
            if (DataSource.toDataSource(file.getPath()).equals(shadow.getDataSource())
                    && shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    private static RecyclerView list(Fragment picker) {
        return picker.getView().findViewById(R.id.rvMusicList);
    }

    private static void menu(Fragment screen, int item) {
        ((Toolbar) screen.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Home > Video editor > the clip, on the music tab. */
    private Fragment openEditor(File clip, File... music) throws Exception {
        Phone.index(clip, true);
        for (File track : music) {
            Phone.index(track, false);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Saved files go to out/ under the test storage; addMusicAndSave later expects
        // out/mix.mp4.
        Preferences.getInstance().put("local_save_file", Phone.storage() + "/out/");
        activity.findViewById(R.id.iv_video_editor).performClick();
        idle();
        RecyclerView videos = activity.findViewById(R.id.recycle_view);
        // The video list fills asynchronously, so the first row is polled for up to ten seconds.
        Phone.waitUntil(() -> videos.findViewHolderForAdapterPosition(0) != null, 10_000);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Phone.waitUntil(() -> shown() instanceof VideoEditorFragment, 10_000);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();
        return shown();
    }

    /** The editor's "Choose music", once the music list is shown. */
    private Fragment chooseMusic(int tracks) throws Exception {
        activity.findViewById(R.id.view_choose_music).performClick();
        idle();
        Fragment picker = shown();
        assertTrue(picker instanceof ChooseMusicFragment);
        // Waits until the row at position tracks - 1 is bound, so at least that many tracks are
        // listed; e.g. 3 tracks waits for position 2.
        Phone.waitUntil(() -> list(picker).findViewHolderForAdapterPosition(tracks - 1) != null, 10_000);
        return picker;
    }

    private static void tap(Fragment picker, int position) {
        list(picker).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static RangeSeekBar<Integer> range(Fragment picker, int fromMs, int toMs) {
        RangeSeekBar<Integer> range = picker.getView().findViewById(R.id.rangeSeekbar);
        // Values are in milliseconds, so 1000 to 3000 selects a 2 s piece.
        range.setSelectedMinValue(fromMs);
        range.setSelectedMaxValue(toMs);
        return range;
    }

    /**
     * Adds 1-3 s of the song, at the music slider's volume, to the clip and saves it as "mix"
     * into the studio; returns the file.
     */
    private File addMusicAndSave(File clip, File song, int musicVolume) throws Exception {
        Fragment editor = openEditor(clip, song);
        Fragment picker = chooseMusic(1);
        tap(picker, 0);
        assertTrue(playing(song));
        // The slider's maximum is the song's length in ms, e.g. a 4.0 s song gives 4000.
        assertEquals(Math.round(Phone.duration(song) * 1000), (int) range(picker, 1000, 3000).getAbsoluteMaxValue());
        // the cut the phone will be asked to play in the editor's preview
        File cut = new File(AppConstants.OUTPUT_FOLDER, "temp1.mp3");
        // Gives the shadow player a 2000 ms duration for the cut's path; without media info the
        // cut cannot be prepared, and the last test relies on that.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cut.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        menu(picker, R.id.item_done);
        assertEquals(editor, shown());
        // The editor receives the cut through the choose_music broadcast, whose path_music extra
        // names the cut file.
        assertEquals(cut.getPath(), Phone.waitForBroadcast("choose_music", 5_000).getStringExtra("path_music"));
        // ffmpeg makes the cut in the background, so the test waits for the runner to go idle
        // before checking the file.
        Phone.waitUntil(() -> !FfmpegRunner.getInstance(activity).isRunning(), 20_000);
        idle();
        // Cutting 1000 to 3000 ms gives 2.0 s, within 0.1 s.
        assertEquals(2.0, Phone.duration(cut), 0.1);
        // The cut's first half second comes from second 1 of the song, just after its silent first
        // second, so it must be audible; a cut taken from 0 would be silent there.
        assertTrue(level(cut, "atrim=0:0.5") > -30);
        // the preview plays the video with the cut music
        assertTrue(playing(cut));
        assertTrue(((BetterVideoPlayer) activity.findViewById(R.id.bvp)).isPlaying());
        ((SeekBar) activity.findViewById(R.id.seekbar_music)).setProgress(musicVolume);

        menu(editor, R.id.item_save);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name_file)).setText("mix");
        // Confirming starts the conversion; the Intent runConvertService returns carries the same
        // success extra that MainActivity reads.
        dialog.findViewById(R.id.btn_local_ok).performClick();
        Intent end = Phone.runConvertService();
        assertTrue(end.getBooleanExtra("extra_is_success_create_file", false));
        idle();
        // A successful save makes MainActivity replace the screen with the studio.
        assertTrue(shown() instanceof StudioFragment);
        File out = new File(Phone.storage(), "out/mix.mp4");
        // With one save made, the database's first video must be the new file.
        assertEquals(out.getPath(), MediaDbHelper.getInstance(activity).getVideos().get(0).getPath());
        assertEquals("video,160,120\naudio", Phone.streams(out));
        // Equal MD5s of the copied video packets show the clip's video went into the output
        // unchanged.
        assertEquals(videoStream(clip), videoStream(out));
        return out;
    }

    /** Peak level in dB of the file's sound through the filter. */
    private static double level(File file, String filter) throws Exception {
        // volumedetect writes max_volume to ffmpeg's log, and decoding to the null muxer just runs
        // the filters.
        String out = Phone.run("ffmpeg", "-i", file.getPath(), "-af", filter + ",volumedetect", "-f", "null", "-");
        // 11 is the length of "max_volume:", so the substring starts just after that label.
        String peak = out.substring(out.indexOf("max_volume:") + 11);
        // The number ends at "dB", e.g. " -3.2 dB" parses to -3.2.
        return Double.parseDouble(peak.substring(0, peak.indexOf("dB")).trim());
    }

    private static String videoStream(File file) throws Exception {
        // The md5 muxer hashes the copied packets, so two video streams compare bit for bit
        // without decoding.
        return Phone.run("ffmpeg", "-v", "error", "-i", file.getPath(), "-map", "0:v", "-c", "copy", "-f", "md5", "-");
    }

    /** A 4 s tone of 3000 Hz, silent in its first second. */
    private static File song() throws Exception {
        File file = new File(Phone.storage(), "song.mp3");
        // lavfi's sine source makes the tone, and the volume filter sets it to 0 while t < 1 s.
        Phone.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=3000:d=4",
                "-af", "volume=enable='lt(t,1)':volume=0", file.getPath());
        return file;
    }

    /**
     * Two 1000 Hz lowpasses strongly cut the 3000 Hz music, so a level above -30 dB through them
     * shows the clip's own sound.
     */
    private static final String CLIP_TONE = "lowpass=f=1000,lowpass=f=1000";
    /**
     * Two 2000 Hz highpasses keep the 3000 Hz music and drop lower sound, which isolates the added
     * track.
     */
    private static final String MUSIC_TONE = "highpass=f=2000,highpass=f=2000";

    @Test
    public void mixesACutTrackWithTheClipsSoundAndCopiesTheVideo() throws Exception {
        File out = addMusicAndSave(Phone.makeVideo("clip.mp4", 4, "160x120", true), song(), 100);
        // The output keeps the clip's 4 s length even though the music cut is 2 s.
        assertEquals(4.0, Phone.duration(out), 0.2);
        assertTrue(level(out, CLIP_TONE) > -30);
        assertTrue(level(out, MUSIC_TONE) > -30);
    }

    @Test
    public void aSilentClipGetsTheCutMusicAtTheSlidersVolumeAsItsOnlySound() throws Exception {
        File out = addMusicAndSave(Phone.makeVideo("silent.mp4", 4, "160x120", false), song(), 10);
        double music = level(out, MUSIC_TONE);
        // At slider 10 the music must be quieter than -30 dB yet louder than -50 dB, so it is
        // lowered but still present.
        assertTrue(music < -30 && music > -50);
    }

    @Test
    public void refusesNoTrackAndRangesUnderOneSecond() throws Exception {
        Fragment editor = openEditor(Phone.makeVideo("clip.mp4", 1, "160x120", true), Phone.makeAudio("song.mp3", 2, 3000));
        // Saving before any music is picked shows a toast and opens no dialog.
        menu(editor, R.id.item_save);
        assertEquals(activity.getString(R.string.you_not_add_music), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Fragment picker = chooseMusic(1);
        // Done with no track tapped gives the same toast.
        menu(picker, R.id.item_done);
        assertEquals(activity.getString(R.string.you_not_add_music), ShadowToast.getTextOfLatestToast());
        tap(picker, 0);
        // 1000 to 1900 ms is 900 ms, under one second, so done is refused with time_fail.
        range(picker, 1000, 1900);
        menu(picker, R.id.item_done);
        assertEquals(activity.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        // A refusal keeps the picker shown and sends no choose_music broadcast, checked over every
        // broadcast sent so far.
        assertEquals(picker, shown());
        for (Intent sent : shadowOf(Phone.app()).getBroadcastIntents()) {
            assertFalse("choose_music".equals(sent.getAction()));
        }
    }

    @Test
    public void searchFiltersAndNextPreviousMoveTheSelection() throws Exception {
        File alpha = Phone.makeAudio("alpha.mp3", 1, 3000);
        File beta = Phone.makeAudio("beta.mp3", 1, 3000);
        File gamma = Phone.makeAudio("gamma.mp3", 1, 3000);
        openEditor(Phone.makeVideo("clip.mp4", 1, "160x120", true), alpha, beta, gamma);
        Fragment picker = chooseMusic(3);
        // Row 1 is beta, so the three tracks are listed as alpha, beta, gamma.
        android.view.View row = list(picker).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("beta", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(FileUtils.formatDuration(Math.round(Phone.duration(beta) * 1000)),
                ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        TextView song = picker.getView().findViewById(R.id.tv_name_song);
        tap(picker, 0);
        assertEquals("alpha", song.getText().toString());
        // The first press pauses the track the tap started, and the second press resumes it.
        picker.getView().findViewById(R.id.iv_play).performClick();
        assertFalse(playing(alpha));
        picker.getView().findViewById(R.id.iv_play).performClick();
        assertTrue(playing(alpha));
        // previous stops at the first track; next goes on and wraps from the last to the first
        String[] expected = {"alpha", "beta", "gamma", "alpha"};
        // Previous at alpha stays on alpha, so the loop starts there.
        picker.getView().findViewById(R.id.iv_previous).performClick();
        for (String title : expected) {
            assertEquals(title, song.getText().toString());
            picker.getView().findViewById(R.id.iv_next).performClick();
            idle();
        }
        // Four nexts from alpha go to beta, gamma, alpha and then beta, so beta is playing.
        assertTrue(playing(beta));
        picker.getView().findViewById(R.id.iv_previous).performClick();
        idle();
        assertEquals("alpha", song.getText().toString());

        ((SearchView) ((Toolbar) picker.getView().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.item_search).getActionView()).setQuery("MM", false);
        idle();
        // "MM" matches only gamma, so the search ignores case.
        assertEquals(1, list(picker).getAdapter().getItemCount());
        // Position 0 of the filtered list is gamma, so taps follow the filtered rows.
        tap(picker, 0);
        assertEquals("gamma", song.getText().toString());
        assertTrue(playing(gamma));

        // the track ends, then a search finds nothing: play has no track to load and does nothing
        shadowOf(players.get(players.size() - 1)).invokeCompletionListener();
        ((SearchView) ((Toolbar) picker.getView().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.item_search).getActionView()).setQuery("zz", false);
        idle();
        assertEquals(0, list(picker).getAdapter().getItemCount());
        picker.getView().findViewById(R.id.iv_play).performClick();
        assertEquals("gamma", song.getText().toString());
    }

    @Test
    public void aCutThePhoneCannotPlayIsDroppedSoTheNextCutAndLeavingWork() throws Exception {
        File song = Phone.makeAudio("song.mp3", 3, 3000);
        Fragment editor = openEditor(Phone.makeVideo("clip.mp4", 2, "160x120", true), song);
        File cut = new File(AppConstants.OUTPUT_FOLDER, "temp1.mp3");
        // the first cut can't be read (the phone knows no media info for it), the second can
        for (int round = 0; round < 2; round++) {
            Fragment picker = chooseMusic(1);
            tap(picker, 0);
            range(picker, 1000, 3000);
            // the editor's music player refuses calls out of its state, as a phone's does
            ShadowMediaPlayer.setCreateListener((player, shadow) -> {
                players.add(player);
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            });
            // Cleared so that this round's wait can only match a choose_music sent in this round.
            shadowOf(Phone.app()).clearBroadcastIntents();
            menu(picker, R.id.item_done);
            Phone.waitForBroadcast("choose_music", 5_000);
            Phone.waitUntil(() -> !FfmpegRunner.getInstance(activity).isRunning(), 20_000);
            idle();
            // Restores the plain listener, so players created outside this window are not under
            // ASSERT.
            watchPlayers();
            // Media info is added only after round one, so only the second cut can be prepared.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cut.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // After round two, the preview plays the cut.
        assertTrue(playing(cut));
        // Leaving the editor must still work after the first cut failed.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        assertFalse(editor.isAdded());
    }
}
