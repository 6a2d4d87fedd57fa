/*
 * Robolectric tests for the video editor flow, whose static helpers VideoToMp3Test also reuses.
 * start indexes clips and points the save folder at storage/out. openList opens a home list and
 * waits for it to load, and tap opens a clip once its check ends or is refused. range sets the
 * trim range by dragging the timeline with touch events. trim and the GIF dialog start the
 * converter, which Phone.runConvertService runs and which returns an end intent that is checked.
 * Output files are measured through Phone with ffmpeg tools, and their database records through
 * MediaDbHelper.
 */
package app.editor.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import add_music_to_video.maker.video.mp3.R;
import app.database.MediaDbHelper;
import app.editor.util.Preferences;
import dev.video.studio.activity.MainActivity;
import dev.video.studio.model.VideoModel;
import dev.video.studio.testing.Phone;
import dev.video.studio.video.VideoTimelineView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

    private MainActivity activity;

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Package-visible and static so VideoToMp3Test can import it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app with the clips in the phone's index, saving into storage/out. */
    static MainActivity start(File... clips) throws Exception {
        for (File clip : clips) {
            Phone.index(clip, true);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The save folder preference is set after the activity is built but before any save; trim
        // later expects its output at storage/out/<name>.mp4.
        Preferences.getInstance().put("local_save_file", Phone.storage() + "/out/");
        return activity;
    }

    /** Taps the home button; returns the list once it holds that many rows. */
    static RecyclerView openList(MainActivity activity, int button, int rows) throws Exception {
        activity.findViewById(button).performClick();
        idle();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        // Loading is over when the progress bar is gone; for rows > 0, the last expected row must
        // also be bound. With rows 0, only the progress bar counts.
        Phone.waitUntil(() -> screen.findViewById(R.id.progressbar).getVisibility() == View.GONE
                && (rows == 0 || list.findViewHolderForAdapterPosition(rows - 1) != null), 10_000);
        return list;
    }

    /**
     * Holds one entry per adapter item, and null where no view holder is bound, so the result
     * always has the adapter's size.
     */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            names.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Taps the row of that title; returns the screen shown once the probe is over (or refused). */
    static Fragment tap(MainActivity activity, String title) throws Exception {
        // Takes the first recycle_view found in the activity's view tree, which is the list on
        // screen.
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // indexOf gives -1 for a missing title, and the lookup below then throws.
        int row = names(list).indexOf(title);
        // Toasts are cleared so that only a refusal caused by this tap can end the wait early.
        ShadowToast.reset();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Waits until VideoListFragment2 is no longer in the container or a toast has appeared.
        // After a refusal, the returned fragment is still the list.
        Phone.waitUntil(() -> !(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoListFragment2)
                || ShadowToast.getTextOfLatestToast() != null, 10_000);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Drags the timeline's handles with a finger to from..to seconds of the clip. */
    static void range(VideoTimelineView timeline, double from, double to) {
        // The drag track starts 16 dp from the left edge and is the view's width less 46 dp long.
        // A handle at progress p sits at left + width * p. At density 1 on a 366 px view, left is
        // 16 and width 320, so on a 4 s clip to = 3 lands at 16 + 240 = 256.
        float density = timeline.getResources().getDisplayMetrics().density;
        int left = Math.round(16 * density);
        int width = timeline.getWidth() - Math.round(46 * density);
        assertTrue(width > 0);
        // getVideoLength is in milliseconds; dividing by 1000 gives seconds to match from and to.
        double seconds = timeline.getVideoLength() / 1000.0;
        // The order matters: the left handle is first pulled to the start of the track, then the
        // right handle goes to `to`. The last drag starts at `left`, where the first drag put the
        // left handle, and carries it to `from`.
        drag(timeline, left + width * timeline.getLeftProgress(), left);
        drag(timeline, left + width * timeline.getRightProgress(), left + (float) (width * to / seconds));
        drag(timeline, left, left + (float) (width * from / seconds));
    }

    private static void drag(View view, float fromX, float toX) {
        // Down, move and up share one timestamp at half the view's height; idle() then lets the
        // view act on the gesture.
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /** Taps the editor's trim/GIF button; returns the dialog it opened, if any. */
    private AlertDialog trimButton() {
        ShadowToast.reset();
        // A refused tap opens no dialog, so the latest dialog is unchanged and null is returned;
        // the caller then reads the toast.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.tv_trim).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : (AlertDialog) dialog;
    }

    /** Trims with the save dialog under that name; slowSize picks slow mode at that spinner size. */
    private File trim(String name, String slowSize) throws Exception {
        // Assumes the range is accepted; with no dialog, the next access throws.
        AlertDialog dialog = trimButton();
        if (slowSize != null) {
            // Slow mode is switched on, then the spinner item equal to slowSize is selected. If no
            // item matches, the selection stays as it was.
            dialog.findViewById(R.id.view_slow_convert).performClick();
            Spinner spinner = dialog.findViewById(R.id.spinner);
            for (int i = 0; i < spinner.getCount(); i++) {
                if (slowSize.equals(spinner.getItemAtPosition(i))) {
                    spinner.setSelection(i);
                }
            }
            idle();
        }
        ((EditText) dialog.findViewById(R.id.edt_file_name)).setText(name);
        // Earlier broadcast intents are cleared before OK, so later checks see only what this save
        // sends.
        shadowOf(Phone.app()).clearBroadcastIntents();
        dialog.findViewById(R.id.tv_ok).performClick();
        idle();
        Intent end = Phone.runConvertService();
        // The end intent must report that the file was made.
        assertTrue(end.getBooleanExtra("extra_is_success_create_file", false));
        idle();
        // After a successful save, the app shows the studio screen.
        assertTrue(shown() instanceof StudioFragment);
        return new File(Phone.storage(), "out/" + name + ".mp4");
    }

    @Test
    public void trimsTheTappedClipFastAndSlowIntoTheStudio() throws Exception {
        activity = start(Phone.makeVideo("clip.mp4", 4, "640x480", true, "-g", "5"));
        RecyclerView list = openList(activity, R.id.iv_video_editor, 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("clip", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The row shows the duration, spaces and the size in KB or MB, for example "00:04  1.2
        // MB".
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().matches("00:04 +[\\d.,]+ [KM]B"));

        Fragment editor = tap(activity, "clip");
        assertTrue(editor instanceof VideoEditorFragment);
        // The editor receives the clip's resolution as an argument.
        assertEquals("640x480", editor.getArguments().getString("video_resolution"));
        // A range of 1 to 3 s should give a file of about 2 s.
        range(activity.findViewById(R.id.video_timeline), 1, 3);

        File fast = trim("fast", null);
        assertEquals(2.0, Phone.duration(fast), 0.25);
        // Fast mode keeps the 640x480 picture and the audio stream.
        assertTrue(Phone.streams(fast).matches("video,640,480\naudio.*"));
        // The newest record comes first: after the slow save below, index 0 holds the slow file.
        VideoModel saved = MediaDbHelper.getInstance(activity).getVideos().get(0);
        assertEquals(fast.getPath(), saved.getPath());
        assertEquals("640x480", saved.getResolution());

        // Popping the back stack leaves the studio and returns to the editor, where the range must
        // be set again.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        range(activity.findViewById(R.id.video_timeline), 1, 3);
        File slow = trim("slow", "320x240");
        // Slow mode is held to a tighter 0.2 s tolerance and must rescale to the chosen 320x240.
        assertEquals(2.0, Phone.duration(slow), 0.2);
        assertTrue(Phone.streams(slow).startsWith("video,320,240"));
        saved = MediaDbHelper.getInstance(activity).getVideos().get(0);
        assertEquals(slow.getPath(), saved.getPath());
        assertEquals("320x240", saved.getResolution());
    }

    @Test
    public void makesAGifOfOneToTwentySecondsAndRefusesShortRangesAndBadNames() throws Exception {
        // At 22 s, the whole clip is longer than the 20 s limit for a GIF.
        activity = start(Phone.makeVideo("long.mp4", 22, "160x120", false, "-g", "5"));
        openList(activity, R.id.iv_video_editor, 1);
        tap(activity, "long");
        VideoTimelineView timeline = activity.findViewById(R.id.video_timeline);

        // trim tab: under one second
        range(timeline, 1, 1.4);
        assertNull(trimButton());
        assertEquals(activity.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        // save dialog: empty and invalid names keep it open, an existing name is refused
        range(timeline, 1, 3);
        AlertDialog dialog = trimButton();
        EditText name = dialog.findViewById(R.id.edt_file_name);
        // Creates out/taken.mp4 so the name "taken" clashes with an existing file.
        new File(Phone.storage(), "out").mkdirs();
        new File(Phone.storage(), "out/taken.mp4").createNewFile();
        // A single space counts as empty, and "a/b" is refused for its slash.
        Object[][] refusals = {{" ", R.string.name_file_can_not_empty}, {"a/b", R.string.name_file_can_not_contain_character},
                {"taken", R.string.name_file_exist}};
        for (Object[] refusal : refusals) {
            name.setText((String) refusal[0]);
            dialog.findViewById(R.id.tv_ok).performClick();
            idle();
            assertEquals(activity.getString((int) refusal[1]), ShadowToast.getTextOfLatestToast());
        }
        // No refused name may start the converter service.
        assertNull(shadowOf(Phone.app()).getNextStartedService());
        dialog.dismiss();

        // GIF tab: the whole 22 s is too long; 1-3 s gives a GIF
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        range(timeline, 0, 22);
        assertNull(trimButton());
        assertEquals(activity.getString(R.string.not_convert_to_gif), ShadowToast.getTextOfLatestToast());
        range(timeline, 1, 3);
        dialog = trimButton();
        ((EditText) dialog.findViewById(R.id.edt_name_file)).setText("moving");
        dialog.findViewById(R.id.btn_local_ok).performClick();
        Intent end = Phone.runConvertService();
        // The end intent asks the studio to open tab 2, the GIF list used in StudioVideoGifTest.
        assertEquals(2, end.getIntExtra("extra_open_tab_studio", -1));
        File gif = new File(Phone.storage(), "out/moving.gif");
        assertEquals(2.0, Phone.duration(gif), 0.3);
        // The GIF is recorded in the GIF table, newest first.
        assertEquals(gif.getPath(), MediaDbHelper.getInstance(activity).getGifs().get(0).getPath());
    }

    @Test
    public void listSearchesSortsKeepsTheOrderAndRefusesFilesWithoutPicture() throws Exception {
        activity = start();
        openList(activity, R.id.iv_video_editor, 0);
        // With no clips indexed, the empty-list text is shown.
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.tv_no_video).getVisibility());
        activity.getSupportFragmentManager().popBackStack();
        idle();

        String[] byDate = {"banana", "apple", "cherry", "voice"};
        for (int i = 0; i < byDate.length; i++) {
            File clip = Phone.makeVideo(byDate[i] + ".mp4", 1, "160x120", false);
            // Modification times are one minute apart in array order, so from oldest to newest the
            // clips run banana, apple, cherry, voice.
            clip.setLastModified(1_600_000_000_000L + i * 60_000L);
            Phone.index(clip, true);
        }
        // the indexed "voice" clip is now a file with sound only
        Phone.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=1", "-c:a", "aac",
                new File(Phone.storage(), "voice.mp4").getPath());
        RecyclerView list = openList(activity, R.id.iv_video_editor, 4);
        assertEquals(View.GONE, shown().getView().findViewById(R.id.tv_no_video).getVisibility());
        // The default order is newest first.
        assertEquals(List.of("voice", "cherry", "apple", "banana"), names(list));

        Toolbar toolbar = shown().getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_z_a, 0);
        Phone.waitUntil(() -> names(list).equals(List.of("voice", "cherry", "banana", "apple")), 10_000);
        toolbar.getMenu().performIdentifierAction(R.id.item_date_ascending, 0);
        Phone.waitUntil(() -> names(list).equals(List.of("banana", "apple", "cherry", "voice")), 10_000);
        toolbar.getMenu().performIdentifierAction(R.id.item_a_z, 0);
        Phone.waitUntil(() -> names(list).equals(List.of("apple", "banana", "cherry", "voice")), 10_000);
        // After A to Z, the saved sort preference is 0; 3 is only the fallback when nothing is
        // stored.
        assertEquals(0, (int) Preferences.getInstance().get("choose_sort_order", Integer.class, 3));

        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("AN", false);
        idle();
        assertEquals(List.of("banana"), names(list));

        activity.getSupportFragmentManager().popBackStack();
        idle();
        // Reopening the list keeps the A to Z order and its checked menu item.
        RecyclerView again = openList(activity, R.id.iv_video_editor, 4);
        assertEquals(List.of("apple", "banana", "cherry", "voice"), names(again));
        assertTrue(((Toolbar) shown().getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_a_z).isChecked());

        // A file with no picture is refused with a toast, and the list stays on screen.
        assertTrue(tap(activity, "voice") instanceof VideoListFragment2);
        assertEquals(activity.getString(R.string.not_support_this_file), ShadowToast.getTextOfLatestToast());

        // a second row tapped while the first one's probe runs: the first one opens
        again.findViewHolderForAdapterPosition(0).itemView.performClick();
        again.findViewHolderForAdapterPosition(1).itemView.performClick();
        Phone.waitUntil(() -> shown() instanceof VideoEditorFragment, 10_000);
        assertEquals(new File(Phone.storage(), "apple.mp4").getPath(), shown().getArguments().getString("path_video"));
    }
}
