/*
 * Robolectric tests that drive the My studio screen from end to end. Each test makes real media
 * files through Phone and records them in MediaDbHelper the way a finished save would. It then
 * opens a studio tab with openTab and checks the rows, the per-row sheet (rename, details, share,
 * open with, delete), multi-select and GIF previews. openTab sets the activity and tabPage fields
 * that the other helpers read, so it must run first in every test. List reloads are asynchronous
 * and are awaited by polling with Phone.waitUntil, and idle() flushes posted main-thread work
 * after each tap.
 */
package app.editor.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import add_music_to_video.maker.video.mp3.R;
import app.database.MediaDbHelper;
import app.editor.util.FileUtils;
import dev.video.studio.activity.MainActivity;
import dev.video.studio.testing.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StudioVideoGifTest {

    /**
     * Prefix that the shared and opened content URIs must start with; it is compared as a plain
     * string.
     */
    private static final String PROVIDER = "content://add_music_to_video.maker.video.mp3.provider/";
    private MainActivity activity;
    /**
     * Child page of the selected studio tab, kept so a test can read that page's own fields, such
     * as allSelected.
     */
    private Fragment tabPage;

    /** A new phone each test: the studio database helper is a singleton opened on the old storage. */
    @Before
    public void freshStudio() throws Exception {
        Phone.freshStudio();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so the fragment transactions and dialogs that
        // a click posts exist before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // The top-level screen is whatever fragment sits in R.id.container; the studio tabs are
        // child fragments inside it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Records a file the way ConvertService does after a save. */
    private static void record(File file, long ms, int section, String resolution) {
        // The stored name is the file name with everything from its first dot removed: "trip.mp4"
        // gives "trip", and "a.b.mp4" would give "a". The size is stored as the decimal text of
        // the byte length.
        MediaDbHelper.getInstance(Phone.app()).insert(file.getName().replaceAll("\\..*", ""), file.getPath(), ms,
                String.valueOf(file.length()), section, resolution, "");
    }

    /** Home > My studio, then the page of that tab, with `rows` rows on screen. */
    private RecyclerView openTab(int tab, int rows) throws Exception {
        // setup() takes the activity through create, start and resume before the home button is
        // tapped.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.iv_my_studio).performClick();
        idle();
        StudioFragment studio = (StudioFragment) shown();
        ((TabLayout) studio.getView().findViewById(R.id.tabLayout)).getTabAt(tab).select();
        idle();
        // Tab 0 maps to VideoListFragment and any other index to GifListFragment; the tests use 0
        // and 2.
        Class<?> page = tab == 0 ? VideoListFragment.class : GifListFragment.class;
        Fragment fragment = null;
        // Keeps the last matching child fragment; if none matches, fragment stays null and the
        // next line throws.
        for (Fragment f : studio.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) fragment = f;
        }
        tabPage = fragment;
        RecyclerView list = fragment.getView().findViewById(R.id.recycle_view);
        waitRows(list, rows);
        return list;
    }

    private static void waitRows(RecyclerView list, int rows) throws Exception {
        // Ready means the adapter holds exactly `rows` items and the last one is bound to a view
        // holder; when rows is 0, only the count is checked.
        Phone.waitUntil(() -> list.getAdapter().getItemCount() == rows
                && (rows == 0 || list.findViewHolderForAdapterPosition(rows - 1) != null), 10_000);
    }

    private static void waitName(RecyclerView list, String name) throws Exception {
        // A rename reloads the list asynchronously, so the test waits for row 0 to show the new
        // name rather than reading it at once.
        Phone.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && name.equals(text(row(list, 0), R.id.tv_name)), 10_000);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Throws if the position has no bound view holder, so callers first wait for the rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row's menu, then that button of the sheet; returns the sheet. */
    /**
     * Deletes the list's only row after confirm, with the reload run off the main thread: it has
     * read the studio, and the row goes only when the main thread takes the result.
     */
    private static void deleteOnlyRow(RecyclerView list) throws Exception {
        Phone.offMain(() -> {
            menu(list, 0, R.id.btn_delete);
            Phone.confirm();
        });
        // Right after the confirm the row is still listed; only the wait below sees the count drop
        // to 0.
        assertEquals(1, list.getAdapter().getItemCount());
        waitRows(list, 0);
    }

    /**
     * Opens the row's sheet and taps `button` in it; 0 only opens the sheet. Toast history is
     * cleared before the button is tapped, so a later toast check sees only what that button
     * caused.
     */
    private static Dialog menu(RecyclerView list, int position, int button) {
        row(list, position).findViewById(R.id.iv_more).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        if (button != 0) sheet.findViewById(button).performClick();
        idle();
        return sheet;
    }

    /**
     * Always renames row 0: the sheet's rename button opens a second dialog whose name field and
     * OK button are then used.
     */
    private static void rename(RecyclerView list, String name) {
        menu(list, 0, R.id.btn_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name_file)).setText(name);
        dialog.findViewById(R.id.btn_local_ok).performClick();
        idle();
    }


    /**
     * Depth-first search that returns the first view of `type`. When itemId is not 0, a match is
     * cast to ActionMenuItemView and compared by menu item id, so a nonzero id only works with
     * that type. Returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type, int itemId) {
        if (type.isInstance(view) && (itemId == 0 || ((ActionMenuItemView) view).getItemData().getItemId() == itemId)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String actionModeTitle() {
        // The action-mode bar's title shows how many rows are selected, for example "2".
        return find(activity.getWindow().getDecorView(), ActionBarContextView.class, 0).getTitle().toString();
    }

    private void actionItem(int id) {
        find(activity.getWindow().getDecorView(), ActionMenuItemView.class, id).performClick();
        idle();
    }

    @Test
    public void videoTabListsPlaysRenamesSharesAndDeletesASavedVideo() throws Exception {
        // taken.mp4 exists only on disk and is never recorded, so renaming to "taken" clashes with
        // a real file.
        File clip = Phone.makeVideo("trip.mp4", 3, "160x120", false);
        Phone.makeVideo("taken.mp4", 1, "160x120", false);
        // Seconds are turned into milliseconds, rounded: a 3.0 s clip gives 3000, which the row
        // shows as "00:03".
        record(clip, Math.round(Phone.duration(clip) * 1000), 0, "160x120");
        RecyclerView list = openTab(0, 1);
        View row = row(list, 0);
        assertEquals("trip", text(row, R.id.tv_name));
        // The row's text views hold other content than their ids suggest: tv_time shows the
        // resolution, tv_date_time the duration and tv_time1 the size.
        assertEquals("160x120", text(row, R.id.tv_time));
        assertEquals("00:03", text(row, R.id.tv_date_time));
        assertEquals(FileUtils.formatSize(clip.length()), text(row, R.id.tv_time1));
        // Only the first row shows tv_first_item; the multi-select test checks that row 1 hides
        // it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_first_item).getVisibility());

        row.performClick();
        idle();
        assertTrue(shown() instanceof VideoPlayFragment);
        assertEquals("trip", ((Toolbar) shown().getView().findViewById(R.id.toolbar)).getTitle().toString());
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof StudioFragment);

        // Rename: empty, invalid and existing names are refused; a good one renames file and row.
        String[][] refused = {{"", activity.getString(R.string.name_file_can_not_empty)},
                {"a:b", activity.getString(R.string.name_file_can_not_contain_character)},
                {"taken", activity.getString(R.string.name_file_exist)}};
        // Each refused name must raise its own toast and leave the original file in place; "a:b"
        // is refused for its colon.
        for (String[] name : refused) {
            rename(list, name[0]);
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
            assertTrue(clip.exists());
        }
        // Button 0 opens the sheet without acting, so its title can be read before it is
        // dismissed.
        Dialog sheet = menu(list, 0, 0);
        assertEquals("trip", text(sheet.getWindow().getDecorView(), R.id.btn_title));
        sheet.dismiss();
        rename(list, "holiday");
        // The rename keeps the extension, so "holiday" becomes holiday.mp4 in the same folder.
        File renamed = new File(clip.getParent(), "holiday.mp4");
        waitName(list, "holiday");
        assertFalse(clip.exists());
        assertTrue(renamed.exists());

        menu(list, 0, R.id.btn_detail);
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Detail lines read "label: value", so only the suffix after ": " is checked; the date is
        // expected as dd/dd/dddd dd:dd:dd.
        assertTrue(text(detail, R.id.tvTitle).endsWith(": holiday"));
        assertTrue(text(detail, R.id.tvSize).endsWith(": " + FileUtils.formatSize(renamed.length())));
        assertTrue(text(detail, R.id.tvFilePath).endsWith(": " + renamed.getPath()));
        assertTrue(text(detail, R.id.tvDuaration).endsWith(": 00:03"));
        assertTrue(text(detail, R.id.tvDateTime).matches(".*: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        menu(list, 0, R.id.btn_share);
        // Share starts a chooser that wraps the real send intent, and the file's URI is that inner
        // intent's EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.toString(), shared.toString().startsWith(PROVIDER) && shared.toString().endsWith("/holiday.mp4"));
        // Open with: a view intent the system resolves (its own "open with" list), reading through the provider.
        menu(list, 0, R.id.btn_open_file);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(shared, open.getData());
        assertEquals("video/*", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        deleteOnlyRow(list);
        assertFalse(renamed.exists());
        // Deleting removes both the file and its database record.
        assertTrue(MediaDbHelper.getInstance(activity).getVideos().isEmpty());
    }

    @Test
    public void videoTabMultiSelectDeletesAllAndAMissingFileIsReported() throws Exception {
        File[] clips = {Phone.makeVideo("a.mp4", 1, "160x120", false), Phone.makeVideo("b.mp4", 1, "160x120", false),
                Phone.makeVideo("c.mp4", 1, "160x120", false)};
        for (File clip : clips) {
            // All three clips are recorded as 1000 ms long.
            record(clip, 1000, 0, "160x120");
        }
        RecyclerView list = openTab(0, 3);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_first_item).getVisibility());

        // c is gone from disk: its menu reports it and the list reloads without it.
        assertTrue(clips[2].delete());
        // Share on row 0 runs while a listed file is missing; the toast is read right away,
        // because menu cleared the toast history just before the tap.
        menu(list, 0, R.id.btn_share);
        assertEquals(activity.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        waitRows(list, 2);

        // A long click starts action mode with that row selected, so the title reads "1".
        assertTrue(row(list, 1).performLongClick());
        idle();
        assertEquals("1", actionModeTitle());
        // Tapping the other row selects them all, and the fragment knows it; tapping again does not.
        row(list, 0).performClick();
        assertEquals("2", actionModeTitle());
        assertTrue(((VideoListFragment) tabPage).allSelected);
        row(list, 0).performClick();
        assertEquals("1", actionModeTitle());
        assertFalse(((VideoListFragment) tabPage).allSelected);
        // Check-all selects every row again, then delete and confirm empty the list and remove
        // both remaining files.
        actionItem(R.id.item_check_all);
        assertEquals("2", actionModeTitle());
        actionItem(R.id.item_delete);
        Phone.confirm();
        waitRows(list, 0);
        assertFalse(clips[0].exists() || clips[1].exists());
    }

    @Test
    public void gifTabShowsPreviewsRenamesAndDeletesASavedGif() throws Exception {
        File gif = new File(Phone.storage(), "party.gif");
        // Makes a real 1-second 80x60 GIF with ffmpeg's test source at 5 frames a second.
        Phone.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=1:s=80x60", "-r", "5", gif.getPath());
        File gone = new File(Phone.storage(), "gone.gif");
        Files.copy(gif.toPath(), gone.toPath());
        // GIFs are recorded in section 2 with no duration and an empty resolution, unlike the
        // videos in section 0.
        record(gif, 0, 2, "");
        record(gone, 0, 2, "");
        // Tab 2 maps to GifListFragment in openTab.
        RecyclerView list = openTab(2, 2);

        // gone.gif leaves the disk after listing: tapping its row says so and the list reloads without it.
        assertTrue(gone.delete());
        // Row order is not fixed here, so the row to tap is chosen by name: row 0 if it reads
        // "gone", else row 1.
        row(list, "gone".equals(text(row(list, 0), R.id.tv_name)) ? 0 : 1).performClick();
        idle();
        assertEquals(activity.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        waitRows(list, 1);
        View row = row(list, 0);
        assertEquals("party", text(row, R.id.tv_name));
        // tv_date_time holds the formatted size, two spaces and the full file name; tv_time holds
        // a date as dddd/dd/dd dd:dd:dd.
        assertEquals(FileUtils.formatSize(gif.length()) + "  party.gif", text(row, R.id.tv_date_time));
        assertTrue(text(row, R.id.tv_time).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The preview drawable is as wide as the 80-pixel source frames.
        assertEquals(80, ((ImageView) row.findViewById(R.id.iv_thumb)).getDrawable().getIntrinsicWidth());

        row.performClick();
        idle();
        assertTrue(shown() instanceof GifPlayFragment);
        assertEquals("party", ((Toolbar) shown().getView().findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(((ImageView) shown().getView().findViewById(R.id.iv_gif)).getDrawable());
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof StudioFragment);

        // The rename keeps the .gif extension.
        rename(list, "dance");
        File renamed = new File(gif.getParent(), "dance.gif");
        waitName(list, "dance");
        assertTrue(renamed.exists() && !gif.exists());

        deleteOnlyRow(list);
        assertFalse(renamed.exists());
    }
}
