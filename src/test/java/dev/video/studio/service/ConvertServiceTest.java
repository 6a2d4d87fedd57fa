/*
 * Runs ConvertService under Robolectric on real ffmpeg command lines and checks how a run ends.
 * convert builds the start intent with the command and the output path, the service is created and
 * started through a ServiceController, and the test waits through Phone for the started and
 * stopped broadcasts before checking the file, the studio database and the toast.
 */
package dev.video.studio.service;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import add_music_to_video.maker.video.mp3.R;
import app.database.MediaDbHelper;
import dev.video.studio.testing.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConvertServiceTest {

    /**
     * The tests pass the output path both in this extra and as the command's last argument.
     */
    private static Intent convert(File out, String... command) {
        return new Intent(Phone.app(), ConvertService.class).setAction("action_convert")
                .putExtra("extra_command_execute", command)
                .putExtra("extra_type_convert", ConvertService.TYPE_VIDEO)
                .putExtra("extra_video_title", "out")
                .putExtra("extra_new_video_path", out.getPath())
                .putExtra("extra_duration_destination_file", 60);
    }

    @Test
    public void stopKillsTheRunDeletesTheFileAndRecordsNothing() throws Exception {
        Phone.freshStudio();
        File out = new File(Phone.storage(), "long.mp4");
        ServiceController<ConvertService> service = Robolectric.buildService(ConvertService.class,
                convert(out, "-f", "lavfi", "-re", "-i", "testsrc=d=60:s=160x120", out.getPath())).create().startCommand(0, 1);
        Phone.waitForBroadcast("action_convert_started", 10_000);
        // Waiting for the output file as well makes the stop hit a run that has already written
        // something, so the deletion is really exercised.
        Phone.waitUntil(out::exists, 10_000);

        // The stop reaches the same service instance as a second start, with start id 2.
        service.withIntent(new Intent(Phone.app(), ConvertService.class).setAction("action_stop_convert")).startCommand(0, 2);
        Intent end = Phone.waitForBroadcast("acction_convert_stopped", 30_000);
        // The default true makes a missing extra fail the check.
        assertFalse(end.getBooleanExtra("extra_is_success_create_file", true));
        assertFalse(out.exists());
        // Relies on freshStudio above, so the database read is this test's own and empty means
        // this run recorded nothing.
        assertTrue(MediaDbHelper.getInstance(Phone.app()).getVideos().isEmpty());
    }

    @Test
    public void aFailedCommandIsReportedAsNotCreated() throws Exception {
        File out = new File(Phone.storage(), "bad.mp4");
        // A missing input file makes ffmpeg exit with an error.
        Robolectric.buildService(ConvertService.class, convert(out, "-i", "/no/such/file.mp4", out.getPath()))
                .create().startCommand(0, 1);
        Intent end = Phone.waitForBroadcast("acction_convert_stopped", 30_000);
        assertFalse(end.getBooleanExtra("extra_is_success_create_file", true));
        assertEquals(Phone.app().getString(R.string.can_not_convert), ShadowToast.getTextOfLatestToast());
    }
}
