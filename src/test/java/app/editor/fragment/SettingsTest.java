/*
 * Exercises the settings screen: picking the save folder in a folder tree, the default folder,
 * creating a folder with its input checks, and the version, rate, feedback, more-apps and ads
 * entries. start() builds the activity and throws away the storage permission request it launches,
 * so later checks of started activities see only what the test triggered. Navigation helpers
 * assert each expected fragment along the way. The chosen folder is checked in three places: the
 * "local_save_file" preference, the path line in settings and, in the first test, the folder a
 * later trim save writes into.
 */
package app.editor.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import app.editor.util.Preferences;
import dev.video.studio.activity.MainActivity;
import dev.video.studio.testing.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity activity;

    private static void idle() {
        // Runs only the tasks that are already due, without advancing the clock as the merger
        // tests do.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Consumed here so that it cannot be mistaken for an activity started by a later click.
        shadowOf(activity).getNextStartedActivity(); // the storage permission request
    }

    /** Home → settings. */
    private void openSettings() {
        start();
        click(R.id.item_setting);
        assertTrue(shown() instanceof SettingFragment);
    }

    /** Settings → the save folder row: the folder screen. */
    private View openFolderScreen() {
        click(R.id.view_path);
        assertTrue(shown() instanceof SelectFolderFragment);
        return shown().getView();
    }

    /** Taps the tree row that shows text, as a finger on it would. */
    private static void tapRow(View view, String text) {
        // find returns the first label that starts with the text, so the prefix must single out
        // one row.
        TextView label = find(view, text);
        View row = label;
        // Labels are usually not clickable themselves, so the walk climbs to the nearest ancestor
        // with a click listener; if none has one, the walk leaves the view tree and the cast
        // fails.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text starts with
     * prefix, or null when none does; as a prefix match, "Movies" would also match "Movies2".
     */
    private static TextView find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String pathShown() {
        return ((TextView) activity.findViewById(R.id.tv_show_path)).getText().toString();
    }

    @Test
    public void folderPickedInTheTreeIsStoredShownAndTakesTheNextSave() throws Exception {
        File clip = Phone.makeVideo("clip.mp4", 3, "320x240", true);
        Phone.index(clip, true);
        File movies = new File(Phone.storage(), "Movies");
        movies.mkdirs();
        openSettings();
        View screen = openFolderScreen();
        String storageLine = activity.getString(R.string.internal_storage) + "(";
        // The storage row reads as the internal storage label, then a path in brackets that holds
        // at least one slash.
        assertTrue(find(screen, storageLine).getText().toString().matches(".*\\(.+/.+\\)"));
        // Expanding storage and then tapping Movies selects that folder, and the preview shows its
        // path with a trailing slash.
        tapRow(screen, storageLine);
        tapRow(screen, "Movies");
        assertEquals(movies.getPath() + "/", ((TextView) screen.findViewById(R.id.tv_preview_folder)).getText().toString());
        screen.findViewById(R.id.tv_select).performClick();
        idle();
        // Select stores the folder with its trailing slash and returns to settings, which shows
        // the same path.
        assertEquals(movies.getPath() + "/", Preferences.getInstance().get("local_save_file", String.class, ""));
        assertTrue(shown() instanceof SettingFragment);
        assertEquals(movies.getPath() + "/", pathShown());

        // The next save: home → video editor → the clip → trim → save.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        click(R.id.iv_video_editor);
        // The video list fills asynchronously, so the test waits for a row before tapping it.
        Phone.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.recycle_view)).getChildCount() > 0, 10_000);
        ((RecyclerView) activity.findViewById(R.id.recycle_view)).getChildAt(0).performClick();
        Phone.waitUntil(() -> shown() instanceof VideoEditorFragment, 20_000);
        click(R.id.tv_trim);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Phone.runConvertService().getBooleanExtra("extra_is_success_create_file", false));
        // Trim output is named VC_ followed by the rest and ending in .mp4, and exactly one such
        // file must land in the chosen folder.
        String[] saved = movies.list((dir, name) -> name.startsWith("VC_") && name.endsWith(".mp4"));
        assertEquals(1, saved.length);
    }

    @Test
    public void defaultFolderAndCreateFolderWithItsRefusals() {
        openSettings();
        // With nothing chosen yet, settings shows BsVideoEditor under the storage root.
        assertEquals(Phone.storage().getAbsolutePath() + "/BsVideoEditor/", pathShown());
        openFolderScreen();
        // The default button creates that folder on disk and stores it as the save folder.
        click(R.id.tv_default);
        File bs = new File(Phone.storage(), "BsVideoEditor");
        assertTrue(bs.isDirectory());
        assertEquals(bs.getPath() + "/", Preferences.getInstance().get("local_save_file", String.class, ""));
        assertEquals(bs.getPath() + "/", pathShown());

        View screen = openFolderScreen();
        tapRow(screen, activity.getString(R.string.internal_storage) + "(");
        tapRow(screen, "BsVideoEditor");
        click(R.id.item_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_name_file);
        // A name made only of spaces is refused with a toast.
        name.setText("  ");
        dialog.findViewById(R.id.btn_local_ok).performClick();
        assertEquals(activity.getString(R.string.input_name_folder), ShadowToast.getTextOfLatestToast());
        // A name that contains a slash is refused with its own toast, the dialog stays open and no
        // folder "a" is made.
        name.setText("a/b");
        dialog.findViewById(R.id.btn_local_ok).performClick();
        assertEquals(activity.getString(R.string.name_file_can_not_contain_character), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(new File(bs, "a").exists());
        name.setText("Clips");
        // A valid name creates the folder inside the folder open in the tree, stores it at once
        // and closes back to settings.
        dialog.findViewById(R.id.btn_local_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(new File(bs, "Clips").isDirectory());
        assertEquals(bs.getPath() + "/Clips/", Preferences.getInstance().get("local_save_file", String.class, ""));
        assertTrue(shown() instanceof SettingFragment);
        assertEquals(bs.getPath() + "/Clips/", pathShown());
    }

    @Test
    public void aboutRateFeedbackMoreAppsAndAds() {
        start();
        click(R.id.iv_more_app);
        // More apps and ads leave home on screen, open no dialog and start no activity.
        click(R.id.item_ads);
        assertTrue(shown() instanceof HomeFragment);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.item_setting);
        click(R.id.view_version);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.tv_version);
        // The version dialog's text ends with the version name the test expects.
        assertTrue(version.getText().toString().endsWith(": 1.2.0"));

        click(R.id.view_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens a market details link built from the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());

        click(R.id.view_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Feedback starts a chooser that wraps a SENDTO intent with a mailto address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
