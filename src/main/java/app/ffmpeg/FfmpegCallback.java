/*
 * The contract FfmpegRunner uses to report one command's life cycle, with every call posted to the
 * main looper.
 */
package app.ffmpeg;

/**
 * Called on the main thread: onStart, then onProgress for each output line, then onSuccess (exit
 * code 0) or onFailure with the whole output, then onFinish.
 */
public interface FfmpegCallback {

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
