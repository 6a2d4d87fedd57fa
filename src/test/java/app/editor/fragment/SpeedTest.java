/*
 * Covers the speed screen: it indexes clips, opens Speed from home, taps a clip and saves it at a
 * chosen rate through the naming dialog and the conversion service. tap returns whichever screen
 * the tap leads to, the AudioTrimFragment editor for a supported clip or VideoListFragment2 with a
 * refusal toast for an unsupported one. Output durations are checked as the clip length divided by
 * the rate, and the audio stream is checked to follow the input.
 */
package app.editor.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import add_music_to_video.maker.video.mp3.R;
import app.database.MediaDbHelper;
import app.editor.util.Preferences;
import dev.video.studio.activity.MainActivity;
import dev.video.studio.testing.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    private MainActivity activity;

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Home > Speed with the clips in the phone's index. */
    private void openSpeed(File... clips) throws Exception {
        for (File clip : clips) {
            Phone.index(clip, true);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Preferences.getInstance().put("local_save_file", Phone.storage() + "/out/");
        activity.findViewById(R.id.iv_speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // The list fills asynchronously; a holder for the last position means every row has been
        // bound.
        Phone.waitUntil(() -> list.findViewHolderForAdapterPosition(clips.length - 1) != null, 10_000);
    }

    /** Taps the row of that title; returns the screen shown once the probe is over. */
    private Fragment tap(String title) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only rows that are laid out have holders; the short lists in these tests all fit on
            // screen.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                // Cleared just before the click, so the wait below reacts only to a toast caused
                // by this tap.
                ShadowToast.reset();
                row.performClick();
            }
        }
        // Stops as soon as the screen leaves the list or a toast appears, whichever comes first,
        // so both outcomes return within 10 s.
        Phone.waitUntil(() -> !(shown() instanceof VideoListFragment2) || ShadowToast.getTextOfLatestToast() != null, 10_000);
        return shown();
    }

    /** Picks the speed, saves under the dialog's name and runs the conversion; returns the file. */
    private File save(AudioTrimFragment screen, String speed) throws Exception {
        Spinner spinner = screen.getView().findViewById(R.id.spinner_speed);
        // Chooses the rate by its label; getPosition gives -1 for a label the spinner lacks.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(speed));
        Toolbar toolbar = screen.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name_file)).setText("fast");
        dialog.findViewById(R.id.btn_local_ok).performClick();
        assertTrue(Phone.runConvertService().getBooleanExtra("extra_is_success_create_file", false));
        // The dialog name "fast" and the out/ folder set in openSpeed give this path, for every
        // rate.
        return new File(Phone.storage(), "out/fast.mp4");
    }

    @Test
    public void savesAClipAtTwiceTheSpeedIntoTheStudio() throws Exception {
        openSpeed(Phone.makeVideo("clip.mp4", 4, "160x120", true));
        File out = save((AudioTrimFragment) tap("clip"), "2x");
        // A 4 s clip at 2x lasts 2 s, within 0.3 s.
        assertEquals(2.0, Phone.duration(out), 0.3);
        assertTrue(Phone.streams(out).contains("audio"));
        assertEquals(out.getPath(), MediaDbHelper.getInstance(activity).getVideos().get(0).getPath());
    }

    @Test
    public void savesASilentClipAtHalfSpeed() throws Exception {
        openSpeed(Phone.makeVideo("silent.mp4", 4, "160x120", false));
        File out = save((AudioTrimFragment) tap("silent"), "0.5x");
        // A 4 s clip at 0.5x lasts 8 s, and with no audio in, none comes out.
        assertEquals(8.0, Phone.duration(out), 0.3);
        assertFalse(Phone.streams(out).contains("audio"));
    }

    @Test
    public void refusesAviAndH263Files() throws Exception {
        File h263 = new File(Phone.storage(), "old.3gp");
        // Makes a 1 s H.263 clip from ffmpeg's test source at 176x144, one of the sizes that H.263
        // accepts.
        Phone.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=1:s=176x144", "-c:v", "h263", h263.getPath());
        openSpeed(Phone.makeVideo("clip.avi", 1, "160x120", false), h263);
        for (String title : new String[]{"clip", "old"}) {
            // Both files are refused with the same toast, and the list stays on screen.
            assertTrue(tap(title) instanceof VideoListFragment2);
            assertEquals(activity.getString(R.string.not_support_this_file), ShadowToast.getTextOfLatestToast());
        }
    }
}
