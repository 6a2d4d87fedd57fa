/*
 * Lists storage roots and reports their total and free space through java.io.File.
 */
package app.editor.util;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

public class StorageUtils {

    /**
     * The primary external storage first, then the root of each other mounted volume.
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            // An entry is null for a volume that is not currently mounted.
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // App-specific dirs look like <root>/Android/data/<package>/files, so cutting at that
            // segment gives the volume root, e.g. /storage/sdcard1/Android/data/p/files gives
            // /storage/sdcard1.
            int index = path.indexOf("/Android/data");
            if (index > 0) {
                path = path.substring(0, index);
            }
            // The primary volume's files dir trims to the same root as the first entry, and this
            // check keeps that root only once.
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    public static long getTotalSpace(String path) {
        // Both sizes are 0 when the path names no partition.
        return new File(path).getTotalSpace();
    }

    public static long getFreeSpace(String path) {
        return new File(path).getFreeSpace();
    }
}
