/*
 * Test helpers that give Robolectric a working media side: they run ffmpeg and ffprobe on the host
 * to make and measure real files, record each file in an in-memory MediaStore provider and in the
 * shadow MediaMetadataRetriever and MediaPlayer, and start ConvertService for real. index installs
 * the provider, inserts the row and then registers the durations through knowMedia, so a test
 * calls it once for each file after making it. The wait helpers poll in 20 ms steps, idling the
 * main looper each time so callbacks and broadcasts posted from background threads get handled.
 */
package dev.video.studio.testing;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dev.video.studio.service.ConvertService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone holds and Robolectric does not: the MediaStore index (a provider over SQLite), the
 * media's durations and frames, and a started ConvertService that really runs. Media is made with
 * Debian's ffmpeg at run time.
 */
public final class Phone {

    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates the external storage folder when it is absent; mkdirs returns false when it already
     * exists, which is ignored, so every call returns the same folder.
     */
    public static File storage() {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        return dir;
    }

    /** Runs a command line (ffmpeg, ffprobe) and returns its output; fails on a non-zero exit. */
    public static String run(String... command) throws Exception {
        // Standard error is merged into standard output so one reader drains both; reading to the
        // end of the stream before waitFor keeps the child from blocking on a full pipe, and the
        // collected text goes into the failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        // A non-zero exit becomes an AssertionError carrying the command line and all of its
        // output, so a test fails at the ffmpeg step with the tool's own message.
        if (process.waitFor() != 0) {
            throw new AssertionError(String.join(" ", command) + "\n" + out);
        }
        return out.toString();
    }

    /** A test clip: testsrc video of the given size, with a tone when withSound; options go to the output (e.g. "-g", "5"). */
    public static File makeVideo(String name, double seconds, String size, boolean withSound, String... options) throws Exception {
        File file = new File(storage(), name);
        // For makeVideo("a.mp4", 2, "320x240", true, "-g", "5") the command is ffmpeg -y -v error
        // -f lavfi -i testsrc=d=2.0:s=320x240:r=25 -f lavfi -i sine=f=440:d=2.0 -c:a aac -c:v
        // libx264 -pix_fmt yuv420p -shortest -g 5 followed by the path; the double prints as 2.0,
        // and -y overwrites an earlier file of that name.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi",
                "-i", "testsrc=d=" + seconds + ":s=" + size + ":r=25"));
        if (withSound) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=f=440:d=" + seconds, "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-shortest"));
        // The options go after the codec flags and before the path, so ffmpeg applies them to the
        // output file.
        cmd.addAll(Arrays.asList(options));
        cmd.add(file.getPath());
        run(cmd.toArray(new String[0]));
        return file;
    }

    public static File makeAudio(String name, double seconds, int frequency) throws Exception {
        File file = new File(storage(), name);
        // No codec is given, so ffmpeg picks the container and codec from the name's extension; -y
        // overwrites an existing file.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=" + frequency + ":d=" + seconds, file.getPath());
        return file;
    }

    public static double duration(File file) throws Exception {
        // With csv=p=0 ffprobe prints only the number, for example 2.000000, which parses to 2.0
        // seconds after trim.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    /** Stream types and sizes, one line a stream, e.g. "video,320,240" and "audio". */
    public static String streams(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "csv=p=0", file.getPath()).trim();
    }

    /** Indexes the file as the phone's MediaStore would, and lets the players read its length. */
    public static long index(File file, boolean video) throws Exception {
        // Installs the provider first, so the insert below reaches this provider's table.
        MediaStoreProvider.install();
        // Seconds from ffprobe become whole milliseconds: 2.04 gives 2040.
        long ms = Math.round(duration(file) * 1000);
        ContentValues values = new ContentValues();
        String name = file.getName();
        // The title is the name up to its last dot: clip.mp4 gives clip, a.b.mp4 gives a.b, and a
        // name without a dot is kept whole.
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("_data", file.getPath());
        values.put("duration", ms);
        values.put("_size", file.length());
        // date_added is stored in seconds, while lastModified gives milliseconds.
        values.put("date_added", file.lastModified() / 1000);
        if (video) {
            // Width and height are fields 1 and 2 of the first stream line, so "video,320,240"
            // gives 320 and 240; a first line without those fields throws here.
            String[] size = streams(file).split("\n")[0].split(",");
            values.put("width", Integer.parseInt(size[1]));
            values.put("height", Integer.parseInt(size[2]));
        }
        // The URI picks the kind, video or audio, which the provider stores in the row's media
        // column; the row id is then parsed back off the returned URI.
        Uri uri = app().getContentResolver().insert(Uri.parse("content://media/external/"
                + (video ? "video" : "audio") + "/media"), values);
        knowMedia(file);
        return ContentUris.parseId(uri);
    }

    /** MediaMetadataRetriever and MediaPlayer data for a file, read from the real file. */
    public static void knowMedia(File file) throws Exception {
        long ms = Math.round(duration(file) * 1000);
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
    }

    /**
     * Runs the ConvertService start that the app asked for (Robolectric only records it) until
     * its end broadcast, and returns that broadcast.
     */
    public static Intent runConvertService() throws Exception {
        // Takes the next recorded service start and removes it from Robolectric's record; the
        // app's startService call only records the intent.
        Intent start = shadowOf(app()).getNextStartedService();
        if (start == null) {
            throw new AssertionError("no ConvertService start");
        }
        // Builds and starts the service from the app's own intent with start id 1, then waits up
        // to two minutes for the end broadcast.
        Robolectric.buildService(ConvertService.class, start).create().startCommand(0, 1);
        return waitForBroadcast("acction_convert_stopped", 120_000);
    }

    public static Intent waitForBroadcast(String action, long timeoutMs) throws Exception {
        // getBroadcastIntents holds every broadcast sent since the test began, so a matching one
        // sent before this call is returned at once; the looper is idled on each pass so work
        // posted from background threads can send its broadcast.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no broadcast " + action);
    }

    /** MediaDbHelper stays open on an earlier test's storage; the next getInstance opens this test's. */
    public static void freshStudio() throws Exception {
        // Clears the private static field by reflection so the next getInstance builds a new
        // helper; getDeclaredField throws NoSuchFieldException if MediaDbHelper has no field named
        // instance.
        java.lang.reflect.Field instance = app.database.MediaDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Says yes to the showing confirm dialog. */
    public static void confirm() {
        List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Scans from the newest dialog backwards, so the most recent androidx AlertDialog that is
        // still showing is the one confirmed; other dialog classes are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof androidx.appcompat.app.AlertDialog && dialogs.get(i).isShowing()) {
                ((androidx.appcompat.app.AlertDialog) dialogs.get(i)).getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
                // Idles so the click's listener, and whatever it posts, runs before confirm
                // returns.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no confirm dialog");
    }

    /** Does the step with the app's background tasks held, then runs them on a thread of their own. */
    public static void offMain(Runnable step) throws InterruptedException {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work started during step is put into tasks instead of being run, because the
        // executor is swapped for tasks::add.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        step.run();
        // Reset before the tasks run, so tasks that they start themselves no longer go into the
        // list.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // All held tasks run in order on one new thread, and join makes offMain return only after
        // the last one has finished; anything they post to the main looper is not run by this
        // call.
        Thread thread = new Thread(() -> tasks.forEach(Runnable::run));
        thread.start();
        thread.join();
    }

    /** Idles the main looper until the condition holds (background work such as ffmpeg runs). */
    public static void waitUntil(java.util.function.BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the clock, so one that already holds returns at once
        // without idling; otherwise the looper is idled every 20 ms until the condition holds or
        // the time runs out.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The phone's media index: video, audio and files rows in SQLite, queried like MediaStore. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        /**
         * Registers the provider for the media authority only when the registered one is not
         * already this class, so repeated index calls within a test share one database.
         */
        static void install() {
            if (!(org.robolectric.shadows.ShadowContentResolver.getProvider(Uri.parse("content://media")) instanceof MediaStoreProvider)) {
                Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            }
        }

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so the rows last only as long as this
            // provider instance.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media TEXT, title TEXT,"
                    + " _display_name TEXT, _data TEXT, duration INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " width INTEGER, height INTEGER, mime_type TEXT, is_ringtone INTEGER, artist TEXT, album TEXT)");
            return true;
        }

        private static String media(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.size() > 1 && !segments.get(1).equals("file") ? segments.get(1) : null;
        }

        private static String where(Uri uri, String selection) {
            String media = media(uri);
            String own = media == null ? "1" : "media = '" + media + "'";
            if (uri.getPathSegments().size() > 3) {
                own += " AND _id = " + ContentUris.parseId(uri);
            }
            return selection == null ? own : own + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the values so the caller's object is left unchanged; a URI that carries no
            // kind is stored as audio.
            ContentValues row = new ContentValues(values);
            row.put("media", media(uri) == null ? "audio" : media(uri));
            return ContentUris.withAppendedId(uri, db.insert("files", null, row));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("files", where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("files", values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
