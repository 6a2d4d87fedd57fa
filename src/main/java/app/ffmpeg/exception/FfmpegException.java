/*
 * A checked exception for an ffmpeg command that could not start, either because one is already
 * running or because the process failed to launch.
 */
package app.ffmpeg.exception;

/**
 * Thrown by FfmpegRunner.execute when the command cannot be started.
 */
public class FfmpegException extends Exception {

    public FfmpegException(String message) {
        super(message);
    }

    public FfmpegException(String message, Throwable cause) {
        super(message, cause);
    }
}
