/*
 * Holds the default output folder under external storage, both as a path string and as a File, and
 * a thin wrapper that reports whether File.delete succeeded.
 */
package app.editor.config;

import android.os.Environment;

import java.io.File;

public class AppConstants {

    /**
     * The default save folder, "BsVideoEditor" on external storage.
     */
    public static final String DEFAULT_SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor";

    public static final File OUTPUT_FOLDER = new File(DEFAULT_SAVE_DIR);

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
