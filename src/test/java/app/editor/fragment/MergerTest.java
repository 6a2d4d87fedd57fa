/*
 * Drives the video merger end to end: it indexes test clips, opens the merger from home, moves
 * clips between the chooser's two lists, orders them and saves through the naming dialog and the
 * conversion service. Every helper reads the shared activity field that openMerger sets, and it
 * looks up whatever fragment the container holds at that moment, so openMerger must run first and
 * the helpers must follow the screen order. Each test ends by checking the output's duration, and
 * its streams or its place in the studio database, as Phone reports them.
 */
package app.editor.fragment;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import add_music_to_video.maker.video.mp3.R;
import app.database.MediaDbHelper;
import app.editor.util.Preferences;
import app.studio.adapter.SortAudioAdapter;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import dev.video.studio.activity.MainActivity;
import dev.video.studio.model.VideoModel;
import dev.video.studio.testing.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MergerTest {

    private MainActivity activity;

    /**
     * Looked up on every call because navigation replaces the fragment, so a kept reference would
     * point at a screen that is gone.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Advances simulated time by 300 ms instead of running only due tasks, so work posted with a
     * short delay also runs before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void openMerger(File... clips) throws Exception {
        for (File clip : clips) {
            // Clips are indexed before the activity is built, so they are already in place when
            // the merger is opened.
            Phone.index(clip, true);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Points the save folder at out/ under the test storage, which save() relies on when it
        // expects out/joined.mp4.
        Preferences.getInstance().put("local_save_file", Phone.storage() + "/out/");
        activity.findViewById(R.id.iv_merger).performClick();
        idle();
    }

    /** The multi-selection's lists in the chooser: 0 all videos, 1 the chosen ones. */
    private RecyclerView list(int which) {
        // Depends on the widget's nesting: the details view's first child is a row whose children
        // are the two lists, so a layout change there breaks these casts.
        ViewGroup row = (ViewGroup) ((ViewGroup) shown().getView().findViewById(R.id.viewDetailsSelectFolder)).getChildAt(0);
        return (RecyclerView) row.getChildAt(which);
    }

    private List<String> titles(int which) {
        List<String> titles = new ArrayList<>();
        // Both lists are read through BaseLeftAdapter.getItemAt, and titles come from
        // VideoModel.getTitle, so a clip made as "a.mp4" is listed as "a".
        BaseLeftAdapter<VideoModel, ?> adapter = (BaseLeftAdapter<VideoModel, ?>) list(which).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItemAt(i).getTitle());
        }
        return titles;
    }

    private void tap(int which, String title) {
        // A title that is absent gives index -1 and a null holder, so the click throws and fails
        // the test; only rows that are laid out have holders.
        list(which).findViewHolderForAdapterPosition(titles(which).indexOf(title)).itemView.performClick();
        idle();
    }

    private void menu(int id) {
        ((Toolbar) shown().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Saves the merge as out/joined.mp4 (slow or fast) and runs the conversion. */
    private File save(boolean slow) throws Exception {
        menu(R.id.item_save);
        // The save menu is expected to have opened a dialog, taken as the most recent one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_file_name)).setText("joined");
        if (slow) {
            dialog.findViewById(R.id.view_slow_convert).performClick();
        }
        dialog.findViewById(R.id.tv_ok).performClick();
        // Waits up to 20 s for the conversion service to be requested, then Phone runs it, and its
        // result intent must report success.
        Phone.waitUntil(() -> shadowOf(Phone.app()).peekNextStartedService() != null, 20_000);
        assertTrue(Phone.runConvertService().getBooleanExtra("extra_is_success_create_file", false));
        return new File(Phone.storage(), "out/joined.mp4");
    }

    @Test
    public void mergesTwoChosenVideosIntoOneOfTheirLength() throws Exception {
        openMerger(Phone.makeVideo("a.mp4", 2, "160x120", true), Phone.makeVideo("b.mp4", 3, "160x120", true));
        // Tapping a row of the left list copies that clip into the chosen list.
        tap(0, "a");
        assertEquals(List.of("a"), titles(1));
        menu(R.id.action_select_file);
        // With a single clip chosen, the next step is refused with a toast and the chooser stays
        // on screen.
        assertEquals(activity.getString(R.string.you_need_to_have), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof ChooseVideoFragment);
        // Tapping a clip in the chosen list takes it back out; it is then chosen again for the
        // rest of the test.
        tap(1, "a");
        assertEquals(List.of(), titles(1));
        tap(0, "a");

        menu(R.id.item_search);
        RecyclerView found = shown().getView().findViewById(R.id.rv_audio);
        // The search screen lists one clip, and tapping it appends b after a, so that one row is
        // b.
        assertEquals(1, found.getAdapter().getItemCount());
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(List.of("a", "b"), titles(1));

        menu(R.id.action_select_file);
        assertTrue(shown() instanceof VideoMergerFragment);
        File out = save(false);
        // The 2 s and 3 s clips join into 5 s, with 0.3 s allowed for encoding.
        assertEquals(5.0, Phone.duration(out), 0.3);
        assertEquals(out.getPath(), MediaDbHelper.getInstance(activity).getVideos().get(0).getPath());
    }

    @Test
    public void dragPutsTheSecondVideoFirstInSlowMode() throws Exception {
        // The clips differ: b is 320x240 and has no audio, a is 160x120 with audio.
        openMerger(Phone.makeVideo("a.mp4", 2, "160x120", true), Phone.makeVideo("b.mp4", 3, "320x240", false));
        tap(0, "a");
        tap(0, "b");
        menu(R.id.action_select_file);
        RecyclerView order = shown().getView().findViewById(R.id.rv_video_merger);
        ((SortAudioAdapter) order.getAdapter()).onItemMove(1, 0);
        File out = save(true);
        assertEquals(5.0, Phone.duration(out), 0.3);
        // The slow save takes the size of the first clip, now b's 320x240, and still writes an
        // audio stream even though b has none.
        assertEquals("video,320,240\naudio", Phone.streams(out));
    }
}
