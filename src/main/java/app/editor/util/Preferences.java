/*
 * Wraps the private "settings" SharedPreferences in a process-wide singleton. Integer values are
 * stored as ints and every other value as text, and they are read back by the requested type.
 */
package app.editor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in SharedPreferences. init(Context) must run once before getInstance().
 */
public class Preferences {

    private static Preferences instance;

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context keeps the singleton from holding an activity; a second call
        // replaces the instance.
        instance = new Preferences(context.getApplicationContext());
    }

    public static Preferences getInstance() {
        return instance;
    }

    public <T> T get(String key, Class<T> type, T defaultValue) {
        // Integer reads an int; every other type reads a stored string, which type.cast accepts
        // only when type is String.
        if (type == Integer.class) {
            return type.cast(preferences.getInt(key, (Integer) defaultValue));
        }
        return type.cast(preferences.getString(key, (String) defaultValue));
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Non-Integer values, null included, are stored as their String.valueOf text, so null
            // becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but a get right after already sees the new
        // value.
        editor.apply();
    }
}
