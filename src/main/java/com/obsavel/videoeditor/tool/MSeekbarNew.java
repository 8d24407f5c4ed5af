/*
 * Draws a horizontal track and maps touches on it to a value in the range 0 to max. setMax,
 * setProgress and setList store state and invalidate. onDraw turns values into x positions with
 * xOf, and onTouchEvent turns the touch x back into a value with valueAt, sets it as progress and
 * then tells the listener. Both mappings use the same inset span, so a drawn value and a touched
 * value line up. Touches are refused while the bar is not touchable, disabled, or has a max that
 * is not positive.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's playback seek bar: a track from 0 to max (seconds) with the played part highlighted, a thumb at the
 * progress, and a small mark where each clip of the project begins. Dragging it reports start, moves and end to
 * the listener while it is touchable.
 */
public class MSeekbarNew extends View {

    public interface OnSeekBarChangeListener {
        /** The finger went up at this value. */
        void onSeekEnd(float value);

        /** The finger went down at this value. */
        void onSeekStart(float value);

        /** The finger moved to this value. */
        void onSeekMove(float value);
    }

    /**
     * The track is translucent white, progress and thumb opaque white, and clip marks black; the
     * constructor scales stroke widths by density.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Start times in seconds of every clip after the first, since the first starts at 0 and gets
     * no mark.
     */
    private final List<Float> clipStarts = new ArrayList<Float>();
    /**
     * At zero or less, xOf puts every value at the left end and onTouchEvent refuses touches.
     */
    private float max;
    private float progress;
    private boolean touchable = true;
    private OnSeekBarChangeListener listener;

    public MSeekbarNew(Context context) {
        this(context, null);
    }

    public MSeekbarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x66FFFFFF);
        trackPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setStrokeWidth(3 * density);
        markPaint.setColor(0xFF000000);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setmOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Takes the places (in seconds) where the project's clips begin, for the marks. */
    public void setList(MediaDatabase database) {
        clipStarts.clear();
        if (database != null && database.getClipArray() != null) {
            // Running sum of clip durations, divided by 1000 to give seconds. For clips of 2000
            // and 3000, the first adds no mark because start is 0, and the second adds 2.0. The
            // total after the last clip is never added, so there is no mark at the end.
            int start = 0;
            for (MediaClip clip : database.getClipArray()) {
                if (start > 0) {
                    clipStarts.add(start / 1000f);
                }
                start += clip.getClipDuration();
            }
        }
        invalidate();
    }

    /**
     * Thumb radius, 7 times density. The track is inset by it on both sides, so the thumb stays
     * inside the view at 0 and at max.
     */
    private float radius() {
        return 7 * density;
    }

    /**
     * Maps a value to x by its clamped fraction of max over the inset span. For width 200, no
     * padding and density 1: left is 7, span is 186, and value 5 of max 10 gives 7 + 93 = 100.
     */
    private float xOf(float value) {
        float left = getPaddingLeft() + radius();
        float width = getWidth() - getPaddingRight() - radius() - left;
        return max <= 0 ? left : left + width * Math.min(Math.max(value / max, 0), 1);
    }

    /**
     * Inverse of xOf over the same span, clamped so a finger past either end gives 0 or max; a
     * view with no usable width gives 0.
     */
    private float valueAt(float x) {
        float left = getPaddingLeft() + radius();
        float width = getWidth() - getPaddingRight() - radius() - left;
        return width <= 0 ? 0 : max * Math.min(Math.max((x - left) / width, 0), 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(xOf(0), y, xOf(max), y, trackPaint);
        canvas.drawLine(xOf(0), y, xOf(progress), y, progressPaint);
        for (Float start : clipStarts) {
            float x = xOf(start);
            canvas.drawLine(x, y - 3 * density, x, y + 3 * density, markPaint);
        }
        // The thumb is drawn last, so it covers the progress line and any mark beneath it.
        canvas.drawCircle(xOf(progress), y, radius(), progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !isEnabled() || max <= 0) {
            return false;
        }
        float value = valueAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parent views such as scroll containers from taking over the gesture once
                // it starts on the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Progress is set before each listener call, so the listener sees the bar already
                // at the reported value.
                setProgress(value);
                if (listener != null) {
                    listener.onSeekStart(value);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value);
                if (listener != null) {
                    listener.onSeekMove(value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel is reported as a seek end at the last touch x, so a drag that the system
            // aborts still ends.
            case MotionEvent.ACTION_CANCEL:
                setProgress(value);
                if (listener != null) {
                    listener.onSeekEnd(value);
                }
                return true;
            default:
                // Other actions are consumed without changing progress.
                return true;
        }
    }
}
