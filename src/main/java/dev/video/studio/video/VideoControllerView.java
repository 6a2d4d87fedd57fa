/*
 * A stateless holder for one listener interface with a single callback.
 */
package dev.video.studio.video;

/**
 * Holds the listener that screens with a range timeline implement.
 */
public class VideoControllerView {

    public interface ControllerListener {
        /**
         * A drag of the range handles has ended.
         */
        void onChangeFinished();
    }
}
