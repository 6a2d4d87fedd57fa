package com.bsoft.core;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for the maker's core library (not served here): "more apps" and the app dialog.
 * Both are harmless no-ops: nothing is opened or shown.
 */
public final class MoreApps {
    private MoreApps() {
    }

    /** Opens the maker's other apps: does nothing. */
    public static void open(Context context, String packageName) {
    }

    /** Shows the maker's app dialog: does nothing. */
    public static void showDialog(FragmentManager fragmentManager) {
    }
}
