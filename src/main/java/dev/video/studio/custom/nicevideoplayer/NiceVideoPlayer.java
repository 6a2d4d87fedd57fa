/*
 * Only a container for the PlayerCallback interface; the class has no state or behaviour.
 */
package dev.video.studio.custom.nicevideoplayer;

/**
 * Holds the callback a screen hosting the player implements.
 */
public class NiceVideoPlayer {

    public interface PlayerCallback {
        void onPlayerReleased();

        void onFullscreenChanged();

        void onBackPressed();
    }
}
