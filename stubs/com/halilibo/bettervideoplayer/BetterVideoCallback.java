package com.halilibo.bettervideoplayer;

/**
 * Stand-in for the video player library (not served here): the player's callback, as the app
 * calls it. Every event of BetterVideoPlayer is reported here on the main thread.
 */
public interface BetterVideoCallback {
    /** The play state changed: true when playback starts, false on pause or completion. */
    void onPlayStateChanged(boolean playing);

    /** Prepared: duration and position can be read. */
    void onPrepared(BetterVideoPlayer player);

    /** Preparing the source. */
    void onPreparing(BetterVideoPlayer player);

    /** Stopped (stop()). */
    void onStopped(BetterVideoPlayer player);

    /** Playback reached the end. */
    void onCompletion(BetterVideoPlayer player);

    /** Playback started. */
    void onStarted(BetterVideoPlayer player);

    /** Playback paused. */
    void onPaused(BetterVideoPlayer player);

    /** Buffering, in percent. */
    void onBuffering(int percent);

    /** The source could not be loaded or played. */
    void onError(BetterVideoPlayer player, Exception e);

    /** Playback position in ms, reported while playing. */
    void onPositionChanged(int position, BetterVideoPlayer player);

    /** The controls were shown (true) or hidden (false). */
    void onToggleControls(BetterVideoPlayer player, boolean controlsVisible);
}
