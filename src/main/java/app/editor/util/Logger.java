/*
 * Thin wrappers over Android's Log: info and debug lines go under the fixed tag VideoEditor unless
 * a tag is given.
 */
package app.editor.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "VideoEditor";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
