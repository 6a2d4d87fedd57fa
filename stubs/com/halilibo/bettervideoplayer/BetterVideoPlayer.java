/*
 * setSource stores the Uri and posts prepare, which releases any earlier MediaPlayer, wires the
 * new one's listeners to the callbacks and views, and calls prepareAsync. A start() before
 * preparation only sets startWhenPrepared, which the prepared listener honours along with
 * autoPlay. start() posts the ticker, which reports the position and reposts itself every 100 ms
 * while isPlaying holds. showStopped, reached from pause, stop, completion, error and release,
 * removes the ticker and clears the keep-screen-on flag. Detaching the view releases the player
 * and drops all posted work, so a later start() only sets the flag until setSource runs again.
 */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/**
 * Stand-in for the video player library (not served here): a FrameLayout that plays a video
 * through android.media.MediaPlayer on a SurfaceView, with simple controls (play/pause button and
 * seek bar, a thin progress bar while they are hidden; a tap toggles them). Events go to the
 * BetterVideoCallback; the position goes to the ProgressCallback every 100 ms while playing. No
 * gestures, no fullscreen, no subtitles.
 */
public class BetterVideoPlayer extends FrameLayout {
    private static final int TICK_MS = 100;

    /** Hears the position and duration, in ms, while playing. */
    public interface ProgressCallback {
        void onProgressUpdate(int position, int duration);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Uri source;
    private BetterVideoCallback callback;
    private ProgressCallback progressCallback;
    private Window window;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private LinearLayout controls;
    private ImageButton playButton;
    private SeekBar seekBar;
    private ProgressBar bottomBar;
    private boolean prepared;
    private boolean autoPlay;
    private boolean startWhenPrepared;
    private boolean hideControlsOnPlay;
    private boolean bottomBarVisible = true;
    private int videoWidth;
    private int videoHeight;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            int position = getCurrentPosition();
            showProgress(position);
            if (callback != null) {
                callback.onPositionChanged(position, BetterVideoPlayer.this);
            }
            if (progressCallback != null) {
                progressCallback.onProgressUpdate(position, getDuration());
            }
            if (isPlaying()) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public BetterVideoPlayer(Context context) {
        super(context);
        init();
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(getContext()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // Fits the video's aspect ratio inside the space given.
                int width = MeasureSpec.getSize(widthSpec);
                int height = MeasureSpec.getSize(heightSpec);
                if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                    if (width * videoHeight > height * videoWidth) {
                        width = height * videoWidth / videoHeight;
                    } else {
                        height = width * videoHeight / videoWidth;
                    }
                }
                setMeasuredDimension(width, height);
            }
        };
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        playButton = new ImageButton(getContext());
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(v -> togglePlayback());
        seekBar = new SeekBar(getContext());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        controls = new LinearLayout(getContext());
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0x80000000);
        controls.addView(playButton);
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(controls, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        bottomBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        bottomBar.setVisibility(GONE);
        addView(bottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));

        setOnClickListener(v -> setControlsVisible(controls.getVisibility() != VISIBLE));
    }

    /** Loads the source (on the next main-loop turn, so a callback set right after hears it). */
    public void setSource(Uri uri) {
        source = uri;
        handler.post(this::prepare);
    }

    private void prepare() {
        if (player != null) {
            player.release();
        }
        prepared = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            seekBar.setMax(getDuration());
            bottomBar.setMax(getDuration());
            if (callback != null) {
                callback.onPrepared(this);
            }
            if (autoPlay || startWhenPrepared) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> {
            showStopped();
            showProgress(getDuration());
            if (callback != null) {
                callback.onPlayStateChanged(false);
                callback.onCompletion(this);
            }
            setControlsVisible(true);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            showStopped();
            if (callback != null) {
                callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
            }
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (callback != null) {
                callback.onBuffering(percent);
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            surfaceView.requestLayout();
        });
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        if (callback != null) {
            callback.onPreparing(this);
        }
        try {
            player.setDataSource(getContext(), source);
            player.prepareAsync();
        } catch (Exception e) {
            // An unreadable file, or a source the player refuses.
            if (callback != null) {
                callback.onError(this, e);
            }
        }
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /** Starts playing as soon as the source is prepared. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Hides the controls' play/pause button. */
    public void setHideControlPlay(boolean hide) {
        playButton.setVisibility(hide ? GONE : VISIBLE);
    }

    /** Hides the controls when playback starts. */
    public void setHideControlsOnPlay(boolean hide) {
        hideControlsOnPlay = hide;
    }

    /** Whether the thin progress bar shows while the controls are hidden. */
    public void setBottomProgressBarVisibility(boolean visible) {
        bottomBarVisible = visible;
        bottomBar.setVisibility(visible && controls.getVisibility() != VISIBLE ? VISIBLE : GONE);
    }

    /** The window the player runs in: the screen is kept on while playing. */
    public void setWindow(Window window) {
        this.window = window;
    }

    /** Whether the source is prepared. */
    public boolean isPrepared() {
        return prepared;
    }

    /** Toggles play and pause. */
    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /** Plays; before the source is prepared, playback starts once it is. */
    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        startWhenPrepared = false;
        player.start();
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (callback != null) {
            callback.onStarted(this);
            callback.onPlayStateChanged(true);
        }
        if (hideControlsOnPlay) {
            setControlsVisible(false);
        }
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        player.pause();
        showStopped();
        if (callback != null) {
            callback.onPaused(this);
            callback.onPlayStateChanged(false);
        }
        setControlsVisible(true);
    }

    public void stop() {
        if (player == null) {
            return;
        }
        if (prepared) {
            player.stop();
        }
        prepared = false;
        showStopped();
        if (callback != null) {
            callback.onStopped(this);
        }
    }

    public void reset() {
        if (player != null) {
            player.reset();
        }
        prepared = false;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        showStopped();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            showProgress(position);
        }
    }

    /** The position in ms, 0 before the source is prepared. */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** The duration in ms, 0 before the source is prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    private void setControlsVisible(boolean visible) {
        controls.setVisibility(visible ? VISIBLE : GONE);
        bottomBar.setVisibility(!visible && bottomBarVisible ? VISIBLE : GONE);
        if (callback != null) {
            callback.onToggleControls(this, visible);
        }
    }

    private void showProgress(int position) {
        seekBar.setProgress(position);
        bottomBar.setProgress(position);
    }

    private void showStopped() {
        handler.removeCallbacks(ticker);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
