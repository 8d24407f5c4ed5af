package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Trim bar over a strip of video frames: two thumbs choose the start and end (as fractions of
 * the duration), the part outside them is dimmed, and while not trimming a line shows the play
 * progress. Frames are read on a worker thread; each finished frame sends message 10 to the
 * handler so the screen redraws the bar. Touches on a thumb move it (thumb 0 start, 1 end, -1
 * none) and are reported with onTrimChanged; dragging between the thumbs seeks (onSeekProgress).
 */
public class TrimToolSeekBar extends View {

    private static final int FRAME_COUNT = 10;
    private static final int MESSAGE_REDRAW = 10;

    public interface SeekBarListener {
        /** The progress line was dragged to progress (fraction of the chosen range). */
        void onSeekProgress(TrimToolSeekBar bar, float progress);

        /** A touch on the bar; thumb is the thumb it moves (0, 1) or -1. */
        void onTrimChanged(TrimToolSeekBar bar, float minValue, float maxValue, int thumb, MotionEvent event);
    }

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Rect frameRect = new Rect();
    private final float thumbWidth;
    protected final Bitmap[] frames = new Bitmap[FRAME_COUNT];
    private Thread frameLoader;
    private volatile boolean released;

    private SeekBarListener seekBarListener;
    private String videoPath;
    protected float minValue = 0;
    protected float maxValue = 1;
    protected float progress;
    private boolean triming = true;
    private int touchedThumb = -1;

    public TrimToolSeekBar(Context context) {
        this(context, null);
    }

    public TrimToolSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbWidth = 12 * density;
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFFFF5722);
        thumbPaint.setColor(0xFFFF5722);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(2 * density);
    }

    public void setSeekBarListener(SeekBarListener listener) {
        seekBarListener = listener;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Learns the duration (ms) and starts reading the frames of the video. */
    public void initDuration(final int duration, final Handler handler) {
        loadFrameStrip(handler, new FrameSource() {
            @Override
            public Bitmap frameAt(int index, int count) {
                return videoFrame(videoPath, (long) duration * index / count);
            }
        });
    }

    /** Sets the thumbs to start and end (ms) of a video of the given duration. */
    public void setTrimRange(int start, int end, int duration) {
        if (duration <= 0) {
            return;
        }
        minValue = Math.max(0, Math.min(1, (float) start / duration));
        maxValue = Math.max(minValue, Math.min(1, (float) end / duration));
        invalidate();
    }

    /** Play progress as a fraction of the chosen range. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    /** true while the user trims (thumbs only), false while playing (progress line shown). */
    public void setTriming(boolean triming) {
        this.triming = triming;
        invalidate();
    }

    /** Stops reading frames and frees them. */
    public void release() {
        released = true;
        if (frameLoader != null) {
            frameLoader.interrupt();
        }
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null) {
                frames[i].recycle();
                frames[i] = null;
            }
        }
    }

    protected interface FrameSource {
        Bitmap frameAt(int index, int count);
    }

    /** Reads the frames on a worker thread, asking the handler to redraw after each one. */
    protected void loadFrameStrip(final Handler handler, final FrameSource source) {
        if (frameLoader != null) {
            frameLoader.interrupt();
        }
        released = false;
        frameLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < FRAME_COUNT && !released && !Thread.currentThread().isInterrupted(); i++) {
                    Bitmap frame = source.frameAt(i, FRAME_COUNT);
                    if (frame != null && !released) {
                        frames[i] = frame;
                        if (handler != null) {
                            handler.sendEmptyMessage(MESSAGE_REDRAW);
                        }
                    }
                }
            }
        });
        frameLoader.start();
    }

    /** The frame of the video at the time (ms), or null when it cannot be read. */
    protected static Bitmap videoFrame(String path, long timeMs) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }

    /** Where the progress line stands, as a fraction of the whole bar. */
    protected float progressPosition() {
        return minValue + (maxValue - minValue) * progress;
    }

    private float left() {
        return getPaddingLeft() + thumbWidth;
    }

    private float barWidth() {
        return getWidth() - getPaddingRight() - thumbWidth - left();
    }

    private float xOf(float fraction) {
        return left() + barWidth() * fraction;
    }

    private float fractionOf(float x) {
        return barWidth() <= 0 ? 0 : Math.max(0, Math.min(1, (x - left()) / barWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float frameWidth = barWidth() / FRAME_COUNT;
        for (int i = 0; i < FRAME_COUNT; i++) {
            Bitmap frame = frames[i];
            if (frame != null && !frame.isRecycled()) {
                frameRect.set((int) (left() + i * frameWidth), (int) top,
                        (int) (left() + (i + 1) * frameWidth), (int) bottom);
                canvas.drawBitmap(frame, null, frameRect, null);
            }
        }
        float start = xOf(minValue);
        float end = xOf(maxValue);
        canvas.drawRect(left(), top, start, bottom, dimPaint);
        canvas.drawRect(end, top, left() + barWidth(), bottom, dimPaint);
        rect.set(start, top, end, bottom);
        canvas.drawRect(rect, framePaint);
        canvas.drawRect(start - thumbWidth, top, start, bottom, thumbPaint);
        canvas.drawRect(end, top, end + thumbWidth, bottom, thumbPaint);
        if (!triming) {
            float x = xOf(progressPosition());
            canvas.drawLine(x, top, x, bottom, progressPaint);
        }
    }

    private int thumbAt(float x) {
        float start = xOf(minValue);
        float end = xOf(maxValue);
        float reach = thumbWidth * 2;
        if (Math.abs(x - (start - thumbWidth / 2)) <= reach && Math.abs(x - start) <= Math.abs(x - end)) {
            return 0;
        }
        if (Math.abs(x - (end + thumbWidth / 2)) <= reach) {
            return 1;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedThumb = thumbAt(x);
                onThumbTouch(touchedThumb, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedThumb == 0) {
                    minValue = Math.min(fractionOf(x), maxValue);
                    onThumbTouch(0, event);
                } else if (touchedThumb == 1) {
                    maxValue = Math.max(fractionOf(x), minValue);
                    onThumbTouch(1, event);
                } else {
                    onProgressTouch(fractionOf(x), false);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedThumb == -1) {
                    onProgressTouch(fractionOf(x), true);
                }
                onThumbTouch(touchedThumb, event);
                touchedThumb = -1;
                return true;
            default:
                return true;
        }
    }

    /** A touch event for the thumb (or -1). */
    protected void onThumbTouch(int thumb, MotionEvent event) {
        if (seekBarListener != null) {
            seekBarListener.onTrimChanged(this, minValue, maxValue, thumb, event);
        }
    }

    /** A drag of the progress line to position (fraction of the bar); finished on release. */
    protected void onProgressTouch(float position, boolean finished) {
        if (maxValue <= minValue) {
            return;
        }
        setProgress((position - minValue) / (maxValue - minValue));
        if (!finished && seekBarListener != null) {
            seekBarListener.onSeekProgress(this, progress);
        }
    }
}
