package com.bsoft.core;

/**
 * Stand-in for the maker's core library (not served here): the hooks run after a save finishes
 * and when the video player screen closes. They show nothing (no ad, no rating prompt).
 */
public final class CoreActions {
    private CoreActions() {
    }

    public static void onSaveFinished() {
    }

    public static void onPlayerClosed() {
    }
}
