/*
 * A stateless holder for PlayerStateListener, which reports track time and duration, and playback
 * start, pause and completion.
 */
package dev.video.studio.custom.nicevideoplayer;

/**
 * Holds the listener for the player's playback state and track position.
 */
public class NiceVideoPlayerControls {

    public interface PlayerStateListener {
        void onTrackTimeChanged(long time);

        void onTrackDurationChanged(long duration);

        void onPlayStarted();

        void onPlayPaused();

        void onPlayCompleted();
    }
}
