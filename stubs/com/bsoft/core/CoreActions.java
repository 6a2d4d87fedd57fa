package com.bsoft.core;

/**
 * Stand-in for the maker's core library (not served here): the hook run after a save finishes.
 * It shows nothing (no ad, no rating prompt).
 */
public final class CoreActions {
    private CoreActions() {
    }

    public static void onSaveFinished() {
    }
}
