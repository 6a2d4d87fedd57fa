package com.halilibo.bettervideoplayer;

/**
 * Stand-in for the video player library (not served here): the player's callback, as the app
 * calls it. Every event of BetterVideoPlayer is reported here on the main thread.
 */
public interface a_2 {
    /** The play state changed: true when playback starts, false on pause or completion. */
    void a(boolean playing);

    /** Prepared: duration and position can be read. */
    void b(BetterVideoPlayer player);

    /** Preparing the source. */
    void c(BetterVideoPlayer player);

    /** Stopped (stop()). */
    void d(BetterVideoPlayer player);

    /** Playback reached the end. */
    void e(BetterVideoPlayer player);

    /** Playback started. */
    void f(BetterVideoPlayer player);

    /** Playback paused. */
    void a(BetterVideoPlayer player);

    /** Buffering, in percent. */
    void a(int percent);

    /** The source could not be loaded or played. */
    void a(BetterVideoPlayer player, Exception e);

    /** Playback position in ms, reported while playing. */
    void a(int position, BetterVideoPlayer player);

    /** The controls were shown (true) or hidden (false). */
    void a(BetterVideoPlayer player, boolean controlsVisible);
}
