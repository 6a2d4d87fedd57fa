/*
 * Tests the My studio MP3 tab: row layout, the playback dialog, search, rename, set as ringtone
 * with the write-settings grant, and deleting single rows and a multi-selection. Each test starts
 * on a fresh phone and makes mp3 files with ffmpeg, recording each in both the media index and the
 * studio database before the tab opens. openMp3Tab sets the list field that every row helper uses,
 * and after any action that reloads the list the test must call waitRows, because the rows change
 * only later on the main thread. The tall screen qualifier keeps every row laid out, so each
 * position has a view holder.
 */
package app.editor.fragment;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import add_music_to_video.maker.video.mp3.R;
import app.database.MediaDbHelper;
import app.editor.util.FileUtils;
import dev.video.studio.activity.MainActivity;
import dev.video.studio.testing.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class StudioAudioTest {

    private MainActivity activity;
    /**
     * The MP3 page's list, found after the tab switch; null until openMp3Tab has run.
     */
    private RecyclerView list;

    /** A fresh phone: the studio's database helper is a singleton bound to an earlier test's storage. */
    @Before
    public void freshStudio() throws Exception {
        Phone.freshStudio();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 192 kbps mp3 saved and recorded the way ConvertService does. */
    private static File saveMp3(String name, int seconds) throws Exception {
        File dir = new File(Phone.storage(), "BsVideoEditor/Audio");
        dir.mkdirs();
        File file = new File(dir, name + ".mp3");
        // -y overwrites an older file; the input is a 440 Hz sine lasting the given seconds,
        // encoded at 192k.
        Phone.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=" + seconds, "-b:a", "192k", file.getPath());
        Phone.index(file, false);
        // Stores the name, path, duration in ms rounded from Phone's seconds, and size as a
        // string, then 1, "" and "192", the last showing up in the row as "192kbps".
        MediaDbHelper.getInstance(Phone.app()).insert(name, file.getPath(), Math.round(Phone.duration(file) * 1000),
                String.valueOf(file.length()), 1, "", "192");
        return file;
    }

    /** Home → My studio → MP3 tab, waiting for the rows. */
    private void openMp3Tab(int rows) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.iv_my_studio).performClick();
        idle();
        Fragment studio = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ((TabLayout) studio.getView().findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        idle();
        // The page is a child fragment of the studio; list stays null if no AudioListFragment is
        // found.
        for (Fragment page : studio.getChildFragmentManager().getFragments()) {
            if (page instanceof AudioListFragment) {
                list = page.getView().findViewById(R.id.recycle_view);
            }
        }
        waitRows(rows);
    }

    private void waitRows(int rows) throws Exception {
        // Needs both the count and a bound last row; for zero rows the empty adapter is enough, as
        // no holder can exist.
        Phone.waitUntil(() -> list.getAdapter().getItemCount() == rows
                && (rows == 0 || list.findViewHolderForAdapterPosition(rows - 1) != null), 10_000);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(i), R.id.tv_name));
        }
        return names;
    }

    /** Opens the row's menu and taps one of the sheet's buttons. */
    private void menu(int position, int button) {
        row(position).findViewById(R.id.iv_more).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's title must match the row's name, which proves the sheet belongs to that row.
        assertEquals(text(row(position), R.id.tv_name), text(sheet.getWindow().getDecorView(), R.id.btn_title));
        sheet.findViewById(button).performClick();
        idle();
    }


    /** Taps the action mode's menu button with that title. */
    private void actionButton(int title) {
        assertTrue(clickText(activity.getWindow().getDecorView(), activity.getString(title)));
        idle();
    }

    /**
     * Depth-first over the window's views, clicking the first ActionMenuItemView whose text equals
     * the title; it returns false when none matches, which actionButton asserts against.
     */
    private static boolean clickText(View view, String title) {
        if (view instanceof ActionMenuItemView && title.contentEquals(((ActionMenuItemView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void savedMp3IsListedPlayedRenamedSetAsRingtoneAndDeleted() throws Exception {
        File alpha = saveMp3("alpha", 2);
        File beta = saveMp3("beta", 3);
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer that is created, so the newest one is the player the playback
        // dialog uses.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        openMp3Tab(2);

        // Newest first: beta, then alpha; a date header on the day's first row only.
        assertEquals("[beta, alpha]", names().toString());
        View row = row(1);
        // The detail line joins size, bitrate and duration with two spaces; 2000 ms is the 2 s
        // clip.
        assertEquals(FileUtils.formatSize(alpha.length()) + "  192kbps  " + FileUtils.formatDuration(2000), text(row, R.id.tv_date_time));
        // Both files were made today, so the header shows today's date as yyyy/MM/dd, and only the
        // first row shows it.
        assertEquals(FileUtils.formatDate(String.valueOf(System.currentTimeMillis()), "yyyy/MM/dd"), text(row(0), R.id.tv_first_item));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_first_item).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_first_item).getVisibility());

        // Tap: the playback dialog plays it; play/pause toggles.
        row.performClick();
        idle();
        AudioPlaybackDialog playback = (AudioPlaybackDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_playback");
        Dialog playing = playback.getDialog();
        assertEquals("alpha", text(playing.getWindow().getDecorView(), R.id.file_name_text_view));
        MediaPlayer player = players.get(players.size() - 1);
        // The player was given alpha's path as its data source.
        assertEquals(DataSource.toDataSource(alpha.getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        playing.findViewById(R.id.fab_play).performClick();
        assertFalse(player.isPlaying());
        playing.findViewById(R.id.fab_play).performClick();
        assertTrue(player.isPlaying());
        playback.dismiss();
        idle();

        // Search, then rename the filtered row: that file is renamed (not to a name in use).
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("alp", false);
        waitRows(1);
        menu(0, R.id.btn_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_name_file)).setText("beta");
        rename.findViewById(R.id.btn_local_ok).performClick();
        // A name that is already in use is refused with a toast and nothing is renamed.
        assertEquals(activity.getString(R.string.name_file_exist), ShadowToast.getTextOfLatestToast());
        menu(0, R.id.btn_rename);
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_name_file)).setText("gamma");
        rename.findViewById(R.id.btn_local_ok).performClick();
        File gamma = new File(alpha.getParent(), "gamma.mp3");
        assertTrue(gamma.exists());
        assertFalse(alpha.exists());
        assertTrue(beta.exists());
        waitRows(2);
        assertEquals("[beta, gamma]", names().toString());
        // gamma sorts after beta, so it is at position 1.
        int g = 1;

        // Set as ringtone: no grant → the system screen (back without it: nothing set, the next tap
        // asks again); granted there → the track is inserted and made the default ringtone.
        writeSettings(AppOpsManager.MODE_ERRORED);
        menu(g, R.id.btn_set_ringtone);
        ShadowActivity.IntentForResult request = writeSettingsRequest();
        // The request code the app uses for this screen.
        assertEquals(323, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        // The result was handled and no second request followed, and no default ringtone was set.
        assertEquals(null, writeSettingsRequest());
        menu(g, R.id.btn_set_ringtone);
        request = writeSettingsRequest();
        // Granted while the system screen is open; the result still says cancelled, so the app
        // must check the grant itself and not the result code.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        idle();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone points at a media row whose path is gamma's file and whose
        // is_ringtone flag is 1.
        try (Cursor cursor = activity.getContentResolver().query(ringtone, new String[]{"_data", "is_ringtone"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(gamma.getPath(), cursor.getString(0));
            assertEquals(1, cursor.getInt(1));
        }

        // Delete after confirm: file and row gone.
        menu(g, R.id.btn_delete);
        // The sheet's delete only asks first; the file stays until the confirmation.
        assertTrue(gamma.exists());
        // Confirmed off the main thread, so the file goes at once while the rows update only
        // later.
        Phone.offMain(Phone::confirm);
        assertFalse(gamma.exists());
        // The reload has read the studio; the rows on screen change only on the main thread.
        assertEquals(2, list.getAdapter().getItemCount());
        waitRows(1);
        assertEquals("[beta]", names().toString());

        // A file gone from the disk: its menu action says so and the row goes away.
        assertTrue(beta.delete());
        menu(0, R.id.btn_share);
        assertEquals(activity.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        waitRows(0);
    }

    /** The system write-settings screen the app started for a result, if any. */
    private ShadowActivity.IntentForResult writeSettingsRequest() {
        ShadowActivity.IntentForResult found = null;
        // Drains every request queued for a result and keeps the last write-settings one, or null;
        // the queue is left empty, so a later call sees only new requests.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(next.intent.getAction())) {
                found = next;
            }
        }
        return found;
    }

    /** The write-settings grant (app op 23, OP_WRITE_SETTINGS) as the system screen leaves it. */
    private void writeSettings(int mode) {
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(23, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void longPressSelectsRowsAndDeletesSelectedThenAll() throws Exception {
        // Four 1 s files; their on-screen order is read from the list, not assumed.
        File[] files = {saveMp3("one", 1), saveMp3("two", 1), saveMp3("three", 1), saveMp3("four", 1)};
        openMp3Tab(4);
        List<String> names = names();
        // A long press enters selection mode, shows the checkboxes and selects row 0.
        row(0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.checkbox).getVisibility());
        // A plain tap in selection mode adds row 1 to the selection.
        row(1).performClick();
        actionButton(R.string.delete);
        Phone.confirm();
        waitRows(2);
        // The first two rows are gone, and each file exists exactly when its name is still listed.
        assertEquals(names.subList(2, 4), names());
        for (File file : files) {
            assertEquals(names.subList(2, 4).contains(file.getName().replace(".mp3", "")), file.exists());
        }

        row(0).performLongClick();
        idle();
        row(0).performClick();
        // Select all covers every row, whatever the taps before it left selected.
        actionButton(R.string.select_all);
        actionButton(R.string.delete);
        Phone.confirm();
        waitRows(0);
        // Deleting the whole selection removes every file from the disk.
        for (File file : files) {
            assertFalse(file.exists());
        }
    }
}
