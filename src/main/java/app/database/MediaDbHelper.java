/*
 * Keeps a history of produced media files in one SQLite table on external storage. A section
 * number tells the kinds apart: videos are 0, music is 1 and GIFs are 2. getInstance makes the
 * folder and hands out a shared helper, and insert adds a row stamped with the current time. The
 * three getters each read one section newest first, build model objects, and delete rows whose
 * file has gone from disk. Rows are addressed by their autoincrement id, which the models carry as
 * a string and which the update and delete methods take back as an int.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import dev.video.studio.model.GifModel;
import dev.video.studio.model.MusicModel;
import dev.video.studio.model.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 2;
    /**
     * Relative folder under the external storage root; both the constructor and getInstance join
     * it to that root, and the database file itself is DB_NAME inside it.
     */
    private static final String DB_PATH = "BsVideoEditor" + File.separator + ".db";
    private static final String TABLE_NAME = "Model";
    private static final String DB_NAME = "DbConvert";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TITLE = "Title";
    private static final String COLUMN_PATH = "Path";
    private static final String COLUMN_DURATION = "Duration";
    private static final String COLUMN_SIZE = "Size";
    private static final String COLUMN_DATE_TIME = "DateTime";
    private static final String COLUMN_SECTION = "section";

    private static final String COLUMN_RESOLUTION = "Resolution";

    private static final String COLUMN_BITRATE = "Bitrate";
    /**
     * Positions of the columns as SELECT * returns them, which follows the column order in
     * CREATE_TABLE_SQL: _id is 0, Title is 1, Path is 2, and so on up to Bitrate at 8. Reordering
     * or adding columns in the table text means updating these.
     */
    private static int INDEX_ID = 0;
    private static int INDEX_TITLE = 1;
    private static int INDEX_PATH = 2;
    private static int INDEX_DURATION = 3;
    private static int INDEX_SIZE = 4;
    private static int INDEX_DATE_TIME = 5;
    private static int INDEX_SECTION = 6;
    private static int INDEX_RESOLUTION = 7;
    private static int INDEX_BITRATE = 8;
    private static MediaDbHelper instance;
    /**
     * Size is kept as TEXT and each getter parses it back into a long, so the size string given to
     * insert must be a decimal number or reading that row throws NumberFormatException.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS  "
            + TABLE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_TITLE + " TEXT, " +
            COLUMN_PATH + " TEXT, " +
            COLUMN_DURATION + " LONG, " +
            COLUMN_SIZE + " TEXT, " +
            COLUMN_DATE_TIME + " LONG, " +
            COLUMN_SECTION + " INTEGER," +
            COLUMN_RESOLUTION + " TEXT," + COLUMN_BITRATE + " STRING" + ")";


    public MediaDbHelper(Context context) {
        // Passing a full path instead of a bare name makes SQLiteOpenHelper open the file at that
        // location rather than in the app's private database folder.
        super(context, Environment.getExternalStorageDirectory() + File.separator + DB_PATH + File.separator + DB_NAME, null, DB_VERSION);
    }

    public static synchronized MediaDbHelper getInstance(Context context) {
        // The parent folder is made before the helper is first built because the database file
        // can't be created in a missing folder; the check runs on every call, so a folder removed
        // later is made again.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + DB_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (instance == null) {
            // The application context is kept so the shared helper doesn't hold on to the activity
            // that first asked for it.
            instance = new MediaDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Rows whose file no longer exists are removed while reading.
    public List<GifModel> getGifs() {
        List<GifModel> gifModels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Section 2 selects GIF rows, and DateTime DESC returns the newest first: rows stamped
        // 2000 and 1000 come back in that order.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE section = 2 ORDER BY DateTime DESC", null);
        if (cursor.moveToFirst()) {
            do {
                GifModel m = new GifModel();
                // The integer id becomes a string here and is parsed back for deleteById when the
                // file is missing.
                m.setId(String.valueOf(cursor.getInt(INDEX_ID)));
                m.setTitle(cursor.getString(INDEX_TITLE));
                m.setPath(cursor.getString(INDEX_PATH));
                m.setSize(Long.parseLong(cursor.getString(INDEX_SIZE)));
                m.setDate(String.valueOf(cursor.getLong(INDEX_DATE_TIME)));
                if (new File(m.getPath()).exists()) {
                    gifModels.add(m);
                } else {
                    deleteById(Integer.parseInt(m.getId()));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return gifModels;
    }

    /**
     * Same read-and-prune loop as getGifs, but for section 1 rows, also filling duration and
     * bitrate; duration stays a long here, while getVideos turns it into a string.
     */
    public List<MusicModel> getMusics() {
        List<MusicModel> musicModels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE section = 1 ORDER BY DateTime DESC", null);
        if (cursor.moveToFirst()) {
            do {
                MusicModel musicModel = new MusicModel();
                musicModel.setId(String.valueOf(cursor.getInt(INDEX_ID)));
                musicModel.setTitle(cursor.getString(INDEX_TITLE));
                musicModel.setPath(cursor.getString(INDEX_PATH));
                musicModel.setDuration(cursor.getLong(INDEX_DURATION));
                musicModel.setFileSize(Long.parseLong(cursor.getString(INDEX_SIZE)));
                musicModel.setDate(String.valueOf(cursor.getLong(INDEX_DATE_TIME)));
                musicModel.setBitrate(String.valueOf(cursor.getLong(INDEX_BITRATE)));
                if (new File(musicModel.getPath()).exists()) {
                    musicModels.add(musicModel);
                } else {
                    deleteById(Integer.parseInt(musicModel.getId()));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return musicModels;
    }

    /**
     * Section 0 rows, with the resolution text filled in place of bitrate.
     */
    public List<VideoModel> getVideos() {
        List<VideoModel> videoModels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE section = 0 ORDER BY DateTime DESC", null);
        if (cursor.moveToFirst()) {
            do {
                VideoModel videoModel = new VideoModel();
                videoModel.setId(String.valueOf(cursor.getInt(INDEX_ID)));
                videoModel.setTitle(cursor.getString(INDEX_TITLE));
                videoModel.setPath(cursor.getString(INDEX_PATH));
                videoModel.setDuration(String.valueOf(cursor.getLong(INDEX_DURATION)));
                videoModel.setSize(Long.parseLong(cursor.getString(INDEX_SIZE)));
                videoModel.setDate(String.valueOf(cursor.getLong(INDEX_DATE_TIME)));
                videoModel.setResolution(cursor.getString(INDEX_RESOLUTION));
                if (new File(videoModel.getPath()).exists()) {
                    videoModels.add(videoModel);
                } else {
                    deleteById(Integer.parseInt(videoModel.getId()));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return videoModels;
    }

    /**
     * DateTime is the current time in milliseconds, which is what the getters sort by. The row
     * appears in getVideos, getMusics or getGifs only when section is 0, 1 or 2 respectively.
     */
    public void insert(String title, String path, Long duration, String size, int section, String resolution, String bitrate) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TITLE, title);
        cv.put(COLUMN_PATH, path);
        cv.put(COLUMN_DURATION, duration);
        cv.put(COLUMN_SIZE, size);
        cv.put(COLUMN_DATE_TIME, System.currentTimeMillis());
        cv.put(COLUMN_SECTION, section);
        cv.put(COLUMN_RESOLUTION, resolution);
        cv.put(COLUMN_BITRATE, bitrate);
        db.insert(TABLE_NAME, null, cv);
        db.close();
    }

    /**
     * Removes the row with that id, and an id that matches no row deletes nothing; the getters
     * call it from inside their loops for rows whose file is gone.
     */
    public void deleteById(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + " = " + id, null);
    }

    /**
     * Changes only the Title column of that row; the stored path and the file on disk are left as
     * they are.
     */
    public void updateTitle(String title, int id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TITLE, title);
        db.update(TABLE_NAME, cv, COLUMN_ID + " = " + id, null);
    }

    /**
     * Sets path and title together for one row, so that later reads and existence checks find a
     * file that was moved or renamed on disk.
     */
    public void updatePaths(String path, String title, int id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PATH, path);
        cv.put(COLUMN_TITLE, title);
        db.update(TABLE_NAME, cv, COLUMN_ID + " = " + id, null);
    }
}
