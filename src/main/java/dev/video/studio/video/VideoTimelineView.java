/*
 * A trim bar that draws a strip of thumbnails taken from a video file, two draggable handles and
 * three time labels. setVideoPath opens a MediaMetadataRetriever and reads the duration in
 * milliseconds. The first onDraw with no frames and no pending task starts loadFrame(0), which
 * chains background tasks that each decode one thumbnail, append it on the main thread and request
 * the next. Handle positions are fractions from 0 to 1 of a track that starts 16dp from the left
 * edge and is the measured width minus 46dp wide. Touch drags update those fractions and report
 * times to the listener, while release and clearFrames recycle the bitmaps and cancel the chain.
 */
package dev.video.studio.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import add_music_to_video.maker.video.mp3.R;
import app.editor.util.Logger;
import app.core.common.util.TimeFormatter;
import dev.video.studio.view.DimensUtil;

import java.util.ArrayList;

public class VideoTimelineView extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(boolean isLeft, long time, long duration);
    }

    Drawable startHandle;
    Drawable endHandle;
    Rect bounds = new Rect();
    private Context context;
    private int top;
    private int bottom;
    private Paint handlePaint;
    private Paint whitePaint;
    private long videoLength = 0;
    /**
     * Fraction of the track where the left handle sits; with a 354px track and 0.25, the handle is
     * drawn at 88 + 16dp.
     */
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    /**
     * Distance between the finger and the handle at touch-down, subtracted on each move so the
     * handle does not jump to the finger.
     */
    private float dragOffset = 0;
    private MediaMetadataRetriever retriever = null;
    private OnProgressChangeListener progressListener = null;
    /**
     * Thumbnails in frame-number order. Failed decodes are stored as null, so each bitmap's list
     * index still matches its slot on the strip.
     */
    private ArrayList<Bitmap> frames = new ArrayList<>();
    private AsyncTask<Integer, Integer, Bitmap> frameTask = null;
    private long frameInterval = 0;
    /**
     * Cell size and count are set when loading frame 0. frameWidth is used by both the decoding
     * task and onDraw, so cells line up with where they are drawn.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int frameCount = 0;
    /**
     * Static, so it is shared by every instance; held around every use and release of a retriever.
     */
    private static final Object lock = new Object();
    boolean dirty;
    private Paint timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    private Paint accentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    private int textY;

    public VideoTimelineView(Context context) {
        super(context);
        init(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public long getVideoLength() {
        return videoLength;
    }

    private void init(Context context) {
        this.context = context;
        startHandle = getResources().getDrawable(R.drawable.a);
        endHandle = getResources().getDrawable(R.drawable.a);
        handlePaint = new Paint();
        handlePaint.setColor(getResources().getColor(R.color.colorAccent));
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        accentTextPaint.setColor(context.getResources().getColor(R.color.colorAccent));
        accentTextPaint.setAntiAlias(true);
        accentTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        accentTextPaint.setTextAlign(Paint.Align.CENTER);
        int textSize1 = getResources().getDimensionPixelSize(R.dimen._10ssp);
        accentTextPaint.setTextSize(textSize1);

        timeTextPaint.setColor(Color.WHITE);
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        int textSize = getResources().getDimensionPixelSize(R.dimen._10ssp);
        timeTextPaint.setTextSize(textSize);
        // The labels sit in a band above the strip, and the strip starts at textY. Its height
        // equals the thumbnail height, so a thumbnail fills the strip vertically.
        textY = textSize + DimensUtil.dp(getContext(), 10);
        top = textY;
        bottom = top + getResources().getDimensionPixelOffset(R.dimen._45sdp);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Same track geometry as onTouchEvent, so the handles are drawn exactly where touches hit
        // them.
        int width = getMeasuredWidth() - DimensUtil.dp(getContext(), 46);
        Logger.debug("ccccccc " + width);
        int startX = (int) (width * leftProgress) + DimensUtil.dp(getContext(), 16);
        int endX = (int) (width * rightProgress) + DimensUtil.dp(getContext(), 16);

        canvas.save();
        // Clips the thumbnails and the selection outline to the track area, so cells that run past
        // its right end are cut off.
        canvas.clipRect(DimensUtil.dp(getContext(), 16), top, width + DimensUtil.dp(getContext(), 20), bottom + DimensUtil.dp(getContext(), 2));
        // An empty strip with no task running is the trigger for loading. After clearFrames this
        // happens on the next draw.
        if (frames.isEmpty() && frameTask == null) {
            loadFrame(0);
        } else {
            int offset = 0;
            for (Bitmap frame : frames) {
                if (frame != null) {
                    canvas.drawBitmap(frame, DimensUtil.dp(getContext(), 16) + offset * frameWidth, top, null);
                }
                // Advances even for null frames, leaving a gap instead of shifting later
                // thumbnails left.
                offset++;
            }
        }
        // Four bars form the selection outline: left bar, right bar, and top and bottom edges
        // spanning from handle to handle.
        canvas.drawRect(startX, top, startX + DimensUtil.dp(getContext(), 5), bottom + DimensUtil.dp(getContext(), 2), handlePaint);
        canvas.drawRect(endX - DimensUtil.dp(getContext(), 1), top, endX + DimensUtil.dp(getContext(), 4), bottom + DimensUtil.dp(getContext(), 2), handlePaint);
        canvas.drawRect(startX + DimensUtil.dp(getContext(), 2), top, endX + DimensUtil.dp(getContext(), 4), top + DimensUtil.dp(getContext(), 2), handlePaint);
        canvas.drawRect(startX + DimensUtil.dp(getContext(), 2), bottom, endX + DimensUtil.dp(getContext(), 4), bottom + DimensUtil.dp(getContext(), 2), handlePaint);
        // The handle drawables are drawn after restore, so they can extend past the clip, from 9dp
        // left of the handle to 13dp right of it.
        canvas.restore();
        startHandle.setBounds(startX - DimensUtil.dp(getContext(), 9), top, startX + DimensUtil.dp(getContext(), 13), bottom + DimensUtil.dp(getContext(), 2));
        startHandle.draw(canvas);
        endHandle.setBounds(endX - DimensUtil.dp(getContext(), 9), top, endX + DimensUtil.dp(getContext(), 13), bottom + DimensUtil.dp(getContext(), 2));
        endHandle.draw(canvas);
        Log.d("xxxxxxx", " " + DimensUtil.dp(getContext(), 40) + "__" + width + DimensUtil.dp(getContext(), 20));
        // Start time, end time and selected length, each computed as fraction × videoLength in
        // milliseconds. All three are drawn half a text height above textY.
        canvas.drawText(TimeFormatter.format((long) (leftProgress * videoLength)), DimensUtil.dp(getContext(), 30), textY - timeTextPaint.getTextSize() / 2, timeTextPaint);
        canvas.drawText(TimeFormatter.format((long) (rightProgress * videoLength)), width + DimensUtil.dp(getContext(), 16), textY - timeTextPaint.getTextSize() / 2, timeTextPaint);
        canvas.drawText(TimeFormatter.format((long) ((rightProgress - leftProgress) * videoLength)), getWidth() / 2, textY - timeTextPaint.getTextSize() / 2, timeTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height covers the label band and strip plus a margin of one text size. It is capped by
        // the parent's limit unless the spec is UNSPECIFIED; the width is whatever super measured.
        int height = bottom + getResources().getDimensionPixelSize(R.dimen._10ssp);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        int width = getMeasuredWidth() - DimensUtil.dp(getContext(), 46);
        int startX = (int) (width * leftProgress) + DimensUtil.dp(getContext(), 16);
        int endX = (int) (width * rightProgress) + DimensUtil.dp(getContext(), 16);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Hit zones reach 20dp outward from each handle but only 5dp inward. When the handles
            // coincide, the left one is tested first and wins the overlap.
            int additionWidth = DimensUtil.dp(getContext(), 20);
            if (startX - additionWidth <= x && x <= startX + additionWidth / 4 && y >= 0 && y <= getMeasuredHeight()) {
                draggingLeft = true;
                dragOffset = (int) (x - startX);
                // Keeps a scrolling parent from taking over the gesture while a handle is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            } else if (endX - additionWidth / 4 <= x && x <= endX + additionWidth && y >= 0 && y <= getMeasuredHeight()) {
                draggingRight = true;
                dragOffset = (int) (x - endX);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Ends whichever drag is active. An up event with no drag falls through and returns
            // false.
            if (draggingLeft) {
                draggingLeft = false;
                return true;
            } else if (draggingRight) {
                draggingRight = false;
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (draggingLeft) {
                // keep the left handle between the view's left edge and the right handle
                startX = (int) (x - dragOffset);
                // Example with a 354px track: x=150 and dragOffset=-3 give startX=153, so
                // leftProgress=(153-16)/354≈0.387.
                if (startX < DimensUtil.dp(getContext(), 16)) {
                    startX = DimensUtil.dp(getContext(), 16);
                } else if (startX > endX) {
                    startX = endX;
                }
                leftProgress = (float) (startX - DimensUtil.dp(getContext(), 16)) / (float) width;
                if (progressListener != null) {
                    // The first time is the left handle's position and the second is the right
                    // handle's, both in milliseconds.
                    progressListener.onProgressChanged(true, (long) (leftProgress * videoLength), (long) (rightProgress * videoLength));
                }
                invalidate();
                return true;
            } else if (draggingRight) {
                // keep the right handle between the left handle and the track's end
                endX = (int) (x - dragOffset);
                if (endX < startX) {
                    endX = startX;
                } else if (endX > width + DimensUtil.dp(getContext(), 16)) {
                    endX = width + DimensUtil.dp(getContext(), 16);
                }
                rightProgress = (float) (endX - DimensUtil.dp(getContext(), 16)) / (float) width;
                if (progressListener != null) {
                    progressListener.onProgressChanged(false, (long) (leftProgress * videoLength), (long) (rightProgress * videoLength));
                }
                invalidate();
                return true;
            }
        }
        return false;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressListener = listener;
    }

    public void setVideoPath(String path) {
        // The old retriever is released under the shared lock, so a background getFrameAtTime
        // cannot run on it while it is released.
        synchronized (lock) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retriever = null;
            }
        }
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration value is in milliseconds. If opening or parsing fails, the error is
            // logged and videoLength keeps its previous value.
            videoLength = Long.parseLong(duration);
        } catch (Exception e) {
            Log.e("tmessages", e.toString());
        }
        // Existing frames are left in place, and the handles reset without a redraw request.
        resetProgress();
    }

    /**
     * After this, loadFrame returns at once because the retriever is null, so onDraw no longer
     * starts decoding.
     */
    public void release() {
        synchronized (lock) {
            try {
                if (retriever != null) {
                    retriever.release();
                    retriever = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Bitmap bitmap : frames) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        frames.clear();
        if (frameTask != null) {
            frameTask.cancel(true);
            frameTask = null;
        }
    }

    /**
     * Selects the whole video. There is no invalidate here, so the bar updates on the next draw.
     */
    public void resetProgress() {
        leftProgress = 0;
        rightProgress = 1f;
    }

    /**
     * Loads one frame and, on success, schedules the next. Only frame 0 computes the layout, which
     * later frames reuse.
     */
    private void loadFrame(int frameNumber) {
        if (retriever == null) {
            return;
        }
        if (frameNumber == 0) {
            frameHeight = getResources().getDimensionPixelOffset(R.dimen._45sdp);
            // Example: 384px available and a 90px cell give frameCount=4 and frameWidth=96
            // (rounded up so the cells cover the span). A 20000 ms video then gives
            // frameInterval=5000 ms.
            frameCount = (getMeasuredWidth() - DimensUtil.dp(getContext(), 16)) / frameHeight;
            frameWidth = (int) Math.ceil((float) (getMeasuredWidth() - DimensUtil.dp(getContext(), 16)) / (float) frameCount);
            frameInterval = videoLength / frameCount;
        }

        frameTask = new AsyncTask<Integer, Integer, Bitmap>() {
            private int frameNum = 0;

            @Override
            protected Bitmap doInBackground(Integer... objects) {
                frameNum = objects[0];
                if (isCancelled()) {
                    return null;
                }
                Bitmap bitmap = null;
                try {
                    synchronized (lock) {
                        // getFrameAtTime takes microseconds, hence ×1000. OPTION_NEXT_SYNC returns
                        // a sync frame at or after that time.
                        bitmap = retriever.getFrameAtTime(frameInterval * frameNum * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    if (bitmap != null) {
                        Bitmap result = Bitmap.createBitmap(frameWidth, frameHeight, bitmap.getConfig());
                        Canvas canvas = new Canvas(result);
                        float scaleX = (float) frameWidth / (float) bitmap.getWidth();
                        float scaleY = (float) frameHeight / (float) bitmap.getHeight();
                        // The larger scale makes the image cover the whole cell (centre crop).
                        // Example: 1280×720 into 96×90 uses 0.125, giving 160×90 placed at x=-32,
                        // so the middle 96 columns show.
                        float scale = scaleX > scaleY ? scaleX : scaleY;
                        int w = (int) (bitmap.getWidth() * scale);
                        int h = (int) (bitmap.getHeight() * scale);
                        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        Rect destRect = new Rect((frameWidth - w) / 2, (frameHeight - h) / 2, (frameWidth - w) / 2 + w, (frameHeight - h) / 2 + h);
                        canvas.drawBitmap(bitmap, srcRect, destRect, null);
                        bitmap.recycle();
                        bitmap = result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (!isCancelled()) {
                    // Runs on the main thread, so the list is only changed there. A null result is
                    // still appended to keep slots aligned.
                    frames.add(bitmap);
                    invalidate();
                    // Requests continue while frameNum < frameCount, so frames 0 through
                    // frameCount are decoded. Each step replaces frameTask, so a cancel always
                    // targets the latest task.
                    if (frameNum < frameCount) {
                        loadFrame(frameNum + 1);
                    }
                }
            }
        };
        // Only the first argument is read, as the frame number.
        frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, frameNumber, null, null);
    }

    /**
     * Unlike release, this keeps the retriever and redraws. That redraw finds frames empty and
     * frameTask null, so the strip reloads from frame 0 with fresh layout values.
     */
    public void clearFrames() {
        for (Bitmap bitmap : frames) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        frames.clear();
        if (frameTask != null) {
            frameTask.cancel(true);
            frameTask = null;
        }
        invalidate();
    }
}
