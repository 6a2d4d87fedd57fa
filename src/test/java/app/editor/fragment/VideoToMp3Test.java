/*
 * Robolectric tests for the screen that saves a clip's sound as an audio file, built on the
 * VideoEditorTest helpers. open starts the app with one clip, opens it from the MP3 list and sets
 * its range. save taps the toolbar Save and fills in the name dialog. pick chooses a popup-menu
 * item by id from the newest window. Phone.runConvertService runs the converter, and the tests
 * check its end intent, the file made and the MediaDbHelper music records.
 */
package app.editor.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import add_music_to_video.maker.video.mp3.R;
import app.database.MediaDbHelper;
import dev.video.studio.activity.MainActivity;
import dev.video.studio.model.MusicModel;
import dev.video.studio.testing.Phone;

import static app.editor.fragment.VideoEditorTest.idle;
import static app.editor.fragment.VideoEditorTest.range;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoToMp3Test {

    private MainActivity activity;

    /** Home > MP3 convert > the clip; the screen with its range set to from..to seconds. */
    private Fragment open(File clip, double from, double to) throws Exception {
        activity = VideoEditorTest.start(clip);
        VideoEditorTest.openList(activity, R.id.iv_mp3_convert, 1);
        // The clip's file name must start with "clip", because tap looks for the row titled
        // "clip".
        Fragment screen = VideoEditorTest.tap(activity, "clip");
        assertTrue(screen instanceof VideoToMp3Fragment);
        range(screen.getView().findViewById(R.id.video_timeline), from, to);
        return screen;
    }

    /** Taps Save, and OK in the name dialog with that name; returns the name dialog (null if none opened). */
    private Dialog save(Fragment screen, String name) {
        ShadowToast.reset();
        // If the latest dialog is unchanged after Save, the screen refused to open one, and null
        // is returned.
        Dialog before = ShadowDialog.getLatestDialog();
        ((Toolbar) screen.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_save, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == before) {
            return null;
        }
        ((EditText) dialog.findViewById(R.id.edt_name_file)).setText(name);
        // Earlier broadcast intents are cleared before OK, so later checks see only this save.
        shadowOf(Phone.app()).clearBroadcastIntents();
        dialog.findViewById(R.id.btn_local_ok).performClick();
        idle();
        return dialog;
    }

    /** Taps the item in the popup menu on show. */
    private static void pick(int itemId) {
        // The popup's list lives in the most recently added window, and its adapter items are the
        // MenuItems themselves.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The ViewGroup check comes before the cast, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void extractsTheRangeAsAacCopyByDefaultAndAsMp3At192k() throws Exception {
        Fragment screen = open(Phone.makeVideo("clip.mp4", 4, "320x240", true), 1, 3);
        // The default format is AAC in fast mode.
        assertEquals("AAC (" + activity.getString(R.string.fast) + ")",
                ((TextView) screen.getView().findViewById(R.id.tv_show_format)).getText().toString());
        save(screen, "copy");
        Intent end = Phone.runConvertService();
        assertTrue(end.getBooleanExtra("extra_is_success_create_file", false));
        // Audio saves ask the studio to open tab 1.
        assertEquals(1, end.getIntExtra("extra_open_tab_studio", -1));
        File copy = new File(Phone.storage(), "out/copy.aac");
        assertEquals(2.0, Phone.duration(copy), 0.2);

        // Popping back returns to this same screen object, so its timeline is reused and its range
        // set again.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        range(screen.getView().findViewById(R.id.video_timeline), 1, 3);
        screen.getView().findViewById(R.id.view_format).performClick();
        pick(R.id.item_mp3);
        screen.getView().findViewById(R.id.view_bitrate).performClick();
        pick(R.id.item_192);
        assertEquals("192kbps", ((TextView) screen.getView().findViewById(R.id.tv_show_bitrate)).getText().toString());
        save(screen, "song");
        assertTrue(Phone.runConvertService().getBooleanExtra("extra_is_success_create_file", false));
        File song = new File(Phone.storage(), "out/song.mp3");
        assertEquals(2.0, Phone.duration(song), 0.2);
        assertEquals("audio", Phone.streams(song));
        // The MP3 must be handed to the media scanner and recorded with bitrate "192".
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getPath()));
        MusicModel saved = MediaDbHelper.getInstance(activity).getMusics().get(0);
        assertEquals(song.getPath(), saved.getPath());
        assertEquals("192", saved.getBitrate());
        // The earlier AAC copy is now second, since music records list the newest first.
        assertEquals(copy.getPath(), MediaDbHelper.getInstance(activity).getMusics().get(1).getPath());
    }

    @Test
    public void m4aFromAnAviIsAacInAnMp4File() throws Exception {
        Fragment screen = open(Phone.makeVideo("clip.avi", 3, "160x120", true), 1, 2);
        screen.getView().findViewById(R.id.view_format).performClick();
        pick(R.id.item_m4a);
        save(screen, "tune");
        assertTrue(Phone.runConvertService().getBooleanExtra("extra_is_success_create_file", false));
        File tune = new File(Phone.storage(), "out/tune.m4a");
        // M4A output from an AVI source must hold an AAC stream.
        assertEquals("aac", Phone.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", tune.getPath()).trim());
    }

    @Test
    public void refusesRangesUnderOneSecondAndEmptyOrInvalidNames() throws Exception {
        // 1 to 1.4 s is only 0.4 s, so Save opens no name dialog.
        Fragment screen = open(Phone.makeVideo("clip.mp4", 3, "160x120", true), 1, 1.4);
        assertNull(save(screen, "short"));
        assertEquals(activity.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());

        range(screen.getView().findViewById(R.id.video_timeline), 1, 2);
        Object[][] refusals = {{" ", R.string.name_file_can_not_empty}, {"a:b", R.string.name_file_can_not_contain_character}};
        for (Object[] refusal : refusals) {
            Dialog dialog = save(screen, (String) refusal[0]);
            // After each refused name the dialog is closed, so every pass opens a new one through
            // save.
            assertTrue(dialog != null && !dialog.isShowing());
            assertEquals(activity.getString((int) refusal[1]), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(Phone.app()).getNextStartedService());
        assertSame(screen, activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
