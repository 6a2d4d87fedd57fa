/*
 * Queries MediaStore's external audio table into MusicModel objects. The results can be filtered
 * by a path substring and are ordered by the clause FileUtils.getSortOrder returns. The date is
 * converted to milliseconds and an average bitrate is derived from size and duration.
 */
package app.media.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import app.editor.util.FileUtils;
import dev.video.studio.model.MusicModel;

/**
 * Reads the phone's music from MediaStore.
 */
public class MusicLoader {

    private static MusicLoader instance;

    public static synchronized MusicLoader getInstance() {
        if (instance == null) {
            instance = new MusicLoader();
        }
        return instance;
    }

    /**
     * The music whose path contains folder (all music when folder is null), in the sort order of
     * FileUtils.getSortOrder.
     */
    public List<MusicModel> searchMusic(Context context, String folder, int sortOrder) {
        List<MusicModel> musics = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED};
        // The folder goes in as a bound argument rather than spliced into the SQL, but any % or _
        // in it still act as LIKE wildcards.
        String selection = folder == null ? null : MediaStore.Audio.Media.DATA + " LIKE ?";
        // The surrounding % signs match the folder anywhere in the path, e.g. "Music" matches
        // /sdcard/Music/a.mp3 and also /sdcard/MyMusic/b.mp3.
        String[] selectionArgs = folder == null ? null : new String[]{"%" + folder + "%"};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, FileUtils.getSortOrder(sortOrder));
        // The resolver returns null when the query cannot run, and the caller then gets an empty
        // list.
        if (cursor == null) {
            return musics;
        }
        while (cursor.moveToNext()) {
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            MusicModel music = new MusicModel(
                    String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                    duration);
            music.setFileSize(size);
            // DATE_ADDED is in seconds since the epoch; multiplying by 1000 gives milliseconds,
            // which are stored as text.
            music.setDate(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)) * 1000));
            // Average bitrate in kbps: bits per millisecond.
            music.setBitrate(String.valueOf(duration > 0 ? size * 8 / duration : 0));
            musics.add(music);
        }
        cursor.close();
        return musics;
    }
}
