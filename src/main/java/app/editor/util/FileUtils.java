/*
 * Static helpers used across the editor, in two groups. The first group reads MediaStore video and
 * music lists, sorts and filters them, resolves the save folder and formats sizes, dates and
 * durations. The second group parses ffmpeg's text output. getStream picks the first or last
 * "Stream #" line that has a Video: or Audio: marker, and the public parsers apply a pattern to it
 * or take its codec token. When nothing matches they return an empty string, so callers test
 * isEmpty() rather than null.
 */
package app.editor.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.common.util.TimeFormatter;
import app.editor.config.AppConstants;
import app.media.query.MusicLoader;
import dev.video.studio.model.AbsModel;
import dev.video.studio.model.MusicModel;
import dev.video.studio.model.VideoModel;

public class FileUtils {

    /**
     * The leading ", " keeps the match away from hex codec tags such as 0x31637661, which follow
     * "/ " rather than ", ".
     */
    private static final Pattern RESOLUTION = Pattern.compile(", \\d+x\\d+");
    private static final Pattern ASPECT_RATIO = Pattern.compile("DAR (\\d+:\\d+)");
    private static final Pattern AUDIO_BITRATE = Pattern.compile(", \\d+ kb/s");
    /**
     * Hours and minutes are whole numbers, while the seconds in group 3 may carry a fraction.
     */
    private static final Pattern PROGRESS_TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    /**
     * The phone's videos from MediaStore in the given sort order (0 title A-Z, 1 title Z-A, 2 oldest
     * first, 3 newest first): all of them, or with allFolders false only those whose path contains
     * folder.
     */
    public static List<VideoModel> getVideos(Context context, int sortOrder, String folder, boolean allFolders) {
        List<VideoModel> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED};
        // LIKE %folder% matches the text anywhere in the path, so subfolders and any other path
        // that contains it are included. The value is bound as an argument, not built into the
        // SQL.
        String selection = allFolders ? null : MediaStore.Video.Media.DATA + " LIKE ?";
        String[] selectionArgs = allFolders ? null : new String[]{"%" + folder + "%"};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, getSortOrder(sortOrder));
        // A null cursor gives an empty list.
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            // The id, duration and date are stored as strings. DATE_ADDED is in seconds, so
            // multiplying by 1000 gives the milliseconds that formatDate and localDay expect. The
            // size string takes the form WIDTHxHEIGHT, for example 1920x1080.
            videos.add(new VideoModel(
                    String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)),
                    String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)) + "x"
                            + cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)),
                    String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)) * 1000)));
        }
        cursor.close();
        return videos;
    }

    /**
     * The phone's music from MediaStore, by title A-Z.
     */
    public static List<MusicModel> getMusicList(Context context) {
        return MusicLoader.getInstance().searchMusic(context, null, 0);
    }

    /**
     * MediaStore order for a sort order of the lists: 0 title A-Z, 1 title Z-A, 2 oldest first,
     * 3 newest first.
     */
    public static String getSortOrder(int sortOrder) {
        // Any value outside 0 to 2, such as -1 or 4, falls through to newest first. COLLATE NOCASE
        // puts "apple" before "Banana".
        switch (sortOrder) {
            case 0:
                return MediaStore.MediaColumns.TITLE + " COLLATE NOCASE ASC";
            case 1:
                return MediaStore.MediaColumns.TITLE + " COLLATE NOCASE DESC";
            case 2:
                return MediaStore.MediaColumns.DATE_ADDED + " ASC";
            default:
                return MediaStore.MediaColumns.DATE_ADDED + " DESC";
        }
    }

    /**
     * The models whose title contains the query, ignoring case.
     */
    public static <T extends AbsModel> List<T> filter(List<T> models, String query) {
        List<T> result = new ArrayList<>();
        // A null query becomes "", which every non-null title contains. The whole list then comes
        // back, minus any models with a null title.
        String text = query == null ? "" : query.toLowerCase(Locale.getDefault());
        for (T model : models) {
            if (model.getTitle() != null && model.getTitle().toLowerCase(Locale.getDefault()).contains(text)) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * The folder saves go to, ending with "/": the chosen one (local_save_file), else the default
     * BsVideoEditor; created when missing.
     */
    public static String getSaveFolder() {
        // The stored folder is returned unchanged, so it must already end with '/', because
        // callers append the file name directly.
        String folder = Preferences.getInstance().get("local_save_file", String.class, "");
        if (folder.isEmpty()) {
            folder = AppConstants.DEFAULT_SAVE_DIR + "/";
        }
        // mkdirs leaves an existing folder as it is, so calling this before every save is enough.
        new File(folder).mkdirs();
        return folder;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * File names may not contain \ / : * ? " < > |
     */
    public static boolean hasInvalidChars(String name) {
        // The pattern allows any text around one forbidden character, so "a/b" is rejected and
        // "a-b" passes.
        return name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /**
     * The extension with its dot, for example ".mp4"; empty when the name has none.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder: "/sd/v.1/clip" gives "" and
        // "/sd/a.tar.gz" gives ".gz".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot);
    }

    /**
     * The text after the last '/', for a path the file name.
     */
    public static String describeFile(String path) {
        // With no '/', lastIndexOf returns -1 and the whole string comes back.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // group is the floor of log base 1024 of bytes, capped at TB: 1536 gives group 1 and "1.5
        // KB", and 1023 gives group 0 and "1,023 B".
        int group = Math.min((int) (Math.log10(bytes) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * An epoch time in milliseconds, given as a decimal string, in the given pattern.
     */
    public static String formatDate(String millis, String pattern) {
        // A new formatter is built on each call because the pattern changes from call to call.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    /**
     * The local day (the one formatDate shows) of an epoch time in milliseconds, given as a decimal
     * string, counted in days since the epoch.
     */
    public static long localDay(String millis) {
        long time = Long.parseLong(millis);
        // Adding the zone offset before dividing moves the day boundary to local midnight. At
        // UTC+7, 20:00 UTC counts as the next day.
        return (time + TimeZone.getDefault().getOffset(time)) / (24 * 60 * 60 * 1000);
    }

    public static String formatDuration(long millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * The media file's duration in milliseconds, 0 when it can not be read.
     */
    public static long getFileDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // extractMetadata can return null, which makes parseLong throw. That case, like an
            // unreadable file, lands in the catch and gives 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // release is guarded on its own so that a failure there cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Deletes the MediaStore row of the file at path.
     */
    public static void removeFromMediaStore(Context context, String path) {
        // DATA must match exactly, so the path has to be spelled the way MediaStore stored it.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
    }

    // ffmpeg output parsers. "ffmpeg -i file" describes each stream on a line such as
    // "Stream #0:0(und): Video: h264 (High) (avc1 / 0x31637661), yuv420p, 320x240 [SAR 1:1 DAR 4:3], 25 fps"
    // or "Stream #0:1(und): Audio: aac (LC) (mp4a / 0x6134706D), 44100 Hz, mono, fltp, 69 kb/s".

    /**
     * The first video stream's size with its leading ", ", for example ", 320x240"; empty when
     * there is none.
     */
    public static String getVideoResolution(String message) {
        Matcher matcher = RESOLUTION.matcher(getStream(message, "Video: ", false));
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * The first video stream's display aspect ratio, for example "4:3"; empty when unknown.
     */
    public static String getVideoScope(String message) {
        Matcher matcher = ASPECT_RATIO.matcher(getStream(message, "Video: ", false));
        return matcher.find() ? matcher.group(1) : "";
    }

    public static String getVideoCodec(String message) {
        return getCodec(getStream(message, "Video: ", false));
    }

    /**
     * The first audio stream's description, for example "aac (LC) (mp4a / 0x6134706D), 44100 Hz,
     * mono, fltp, 69 kb/s"; empty when the media has no audio.
     */
    public static String getAudioStream(String message) {
        return getStream(message, "Audio: ", false);
    }

    public static String getAudioCodec(String message) {
        return getCodec(getAudioStream(message));
    }

    /**
     * The last audio stream's bitrate (of a conversion, the output's) with its leading ", ", for
     * example ", 128 kb/s"; empty when not given.
     */
    public static String getAudioInfo(String message) {
        // In a conversion log, the output's streams are listed after the input's, which is why the
        // last Audio line is used.
        Matcher matcher = AUDIO_BITRATE.matcher(getStream(message, "Audio: ", true));
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * The position of an ffmpeg progress line ("... time=00:01:02.50 ...") in seconds, at most
     * maxSeconds; 0 when the line has none.
     */
    public static double parseProgressTime(String message, long maxSeconds) {
        Matcher matcher = PROGRESS_TIME.matcher(message);
        if (!matcher.find()) {
            return 0;
        }
        // time=00:01:02.50 gives 0*3600 + 1*60 + 2.5 = 62.5 seconds.
        double seconds = Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
        // A time past maxSeconds still reports maxSeconds.
        return Math.min(seconds, maxSeconds);
    }

    /**
     * The text after the marker on the first (or last) stream line that has it.
     */
    private static String getStream(String message, String marker, boolean last) {
        String stream = "";
        for (String line : message.split("\n")) {
            int index = line.indexOf(marker);
            // A line needs both the "Stream #" prefix and the marker, so other lines that contain
            // the marker text are skipped.
            if (line.contains("Stream #") && index >= 0) {
                // Takes everything after the marker, trimmed, for example "h264 (High) (avc1 /
                // 0x31637661), yuv420p, 320x240 ...".
                stream = line.substring(index + marker.length()).trim();
                // With last false the first match wins; with last true the loop keeps going and
                // later lines overwrite the earlier match.
                if (!last) {
                    break;
                }
            }
        }
        return stream;
    }

    private static String getCodec(String stream) {
        // Takes the first token before a space or comma: "h264 (High)..." gives "h264", and an
        // empty stream gives "".
        return stream.split("[ ,]")[0];
    }
}
