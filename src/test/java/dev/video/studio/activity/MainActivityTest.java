/*
 * Robolectric tests of MainActivity's home screen and of how it reacts to the conversion
 * broadcasts. start builds the activity through setup and idles the main looper so the fragment
 * placed in R.id.container is committed, and shown reads that fragment back. Each test then sends
 * a broadcast or clicks a view, idles again so the receiver or click listener has run, and checks
 * the dialog, the shown fragment or the service start that Robolectric recorded.
 */
package dev.video.studio.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import add_music_to_video.maker.video.mp3.R;
import app.editor.fragment.HomeFragment;
import app.editor.fragment.SettingFragment;
import app.editor.fragment.StudioFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this idle, posted fragment transactions would not have run yet and shown could
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startsOnHomeWithSixButtonsAndSettingsOpensSettings() {
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof HomeFragment);
        for (int id : new int[]{R.id.iv_video_editor, R.id.iv_my_studio, R.id.iv_speed, R.id.iv_merger,
                R.id.iv_more_app, R.id.iv_mp3_convert}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        activity.findViewById(R.id.item_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof SettingFragment);
    }

    @Test
    public void convertBroadcastsShowProgressCancelAndOpenStudio() {
        MainActivity activity = start();
        activity.sendBroadcast(new Intent("action_convert_started"));
        shadowOf(Looper.getMainLooper()).idle();
        // The cast expects the started broadcast to have made a ProgressDialog the newest dialog.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // A message with what 1 and the Integer 42 as obj is expected to set the dialog's progress
        // to 42; progressHandler is static, so the test reaches it without going through the
        // activity instance.
        MainActivity.progressHandler.sendMessage(MainActivity.progressHandler.obtainMessage(1, 42));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, dialog.getProgress());

        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService also removes that recorded start, so a second call would return
        // the one after it.
        assertEquals("action_stop_convert", shadowOf(activity).getNextStartedService().getAction());

        // A success with tab 1 is expected to close the dialog and show a StudioFragment whose
        // open_fragment argument carries that same 1.
        activity.sendBroadcast(new Intent("acction_convert_stopped")
                .putExtra("extra_open_tab_studio", 1).putExtra("extra_is_success_create_file", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shown(activity) instanceof StudioFragment);
        assertEquals(1, shown(activity).getArguments().getInt("open_fragment"));
    }

    @Test
    public void failedConvertStaysOnScreen() {
        MainActivity activity = start();
        // A failure leaves HomeFragment in the container even though a tab value is given.
        activity.sendBroadcast(new Intent("acction_convert_stopped")
                .putExtra("extra_open_tab_studio", 0).putExtra("extra_is_success_create_file", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof HomeFragment);
    }
}
