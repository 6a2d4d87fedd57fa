package com.bsoft.core;

/**
 * Stand-in for the maker's core library (not served here): the hook run when the video player
 * screen closes. Does nothing.
 */
public final class t {
    private t() {
    }

    public static void b() {
    }
}
