/*
 * Runs ffmpeg as a child process and sends its merged output to a callback through a main-thread
 * Handler. It keeps the live Process in a shared field so that only one command runs at a time.
 * execute starts the process under the instance lock, and a reader thread then drains the output,
 * waits for the exit and clears the field before posting the result. isRunning and stop use the
 * same lock and the same field.
 */
package app.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ffmpeg.exception.FfmpegException;

/**
 * Runs the system's ffmpeg binary with the given arguments, one command at a time, on a background
 * thread. Output lines (stdout and stderr) are passed to the callback on the main thread.
 */
public class FfmpegRunner {

    private static FfmpegRunner instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Process process;

    private FfmpegRunner() {
    }

    public static synchronized FfmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegRunner();
        }
        return instance;
    }

    public synchronized void execute(String[] cmd, FfmpegCallback callback) throws FfmpegException {
        // The check and the later assignment of process happen under one lock, so two callers
        // cannot both start a command.
        if (isRunning()) {
            throw new FfmpegException("FFmpeg command is already running");
        }
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        // Keeps ffmpeg from reading the (unused) standard input.
        command.add("-nostdin");
        command.addAll(Arrays.asList(cmd));
        final Process started;
        try {
            // Merging stderr into stdout lets one reader see ffmpeg's log, which it writes to
            // stderr, and keeps the child from blocking on a second pipe that nobody reads.
            started = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new FfmpegException("Can not run ffmpeg", e);
        }
        process = started;
        // Posted before the reader thread starts, so onStart is queued ahead of every onProgress.
        mainHandler.post(callback::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exitCode;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    // Copied to a final local because the lambda cannot capture the reassigned
                    // loop variable.
                    final String progress = line;
                    mainHandler.post(() -> callback.onProgress(progress));
                }
                // Reached once the stream ends, which happens when the process exits or is killed
                // by stop.
                exitCode = started.waitFor();
            } catch (IOException | InterruptedException e) {
                output.append(e.getMessage());
                // -1 sends the result down the failure path, with the exception message added
                // after the output so far.
                exitCode = -1;
            }
            synchronized (FfmpegRunner.this) {
                // Cleared before the result is posted, so isRunning is already false when
                // onSuccess or onFailure runs.
                if (process == started) {
                    process = null;
                }
            }
            final String result = output.toString();
            final boolean success = exitCode == 0;
            mainHandler.post(() -> {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
                callback.onFinish();
            });
        }, "ffmpeg").start();
    }

    public synchronized boolean isRunning() {
        return process != null;
    }

    /**
     * Kills the running command; its callback then reports the failure and the finish.
     */
    public synchronized void stop() {
        if (process != null) {
            // Destroying the child ends its output stream, so the reader thread finishes and gets
            // a nonzero exit code.
            process.destroy();
        }
    }
}
