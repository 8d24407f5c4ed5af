/*
 * A custom View that draws a faint full ring and, on top of it, a white quarter arc. The arc's
 * position is taken from the wall clock, so it makes one turn every TURN_MILLIS whatever the frame
 * rate. onSizeChanged fits a square ring into the padded area and stores it in bounds, which
 * onDraw uses. Each draw schedules the next frame while the view is visible.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate circular progress indicator: an arc turning around a faint ring while the view is shown.
 */
public class ProgressWheel extends View {

    /**
     * One full revolution takes this many milliseconds.
     */
    private static final long TURN_MILLIS = 1000;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is 3 times the screen density, so a density of 2 gives 6 px.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting by half the stroke keeps the stroke inside the square. For example, w=100,
        // h=60, no padding and a 6 px stroke give size 60, left 20, top 0 and bounds (23, 3, 77,
        // 57).
        float half = barPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // At 250 ms into a turn, start is 90. Subtracting 90 is needed because canvas angles begin
        // at three o'clock, so an angle of 0 here starts the arc at twelve o'clock.
        float start = 360f * (System.currentTimeMillis() % TURN_MILLIS) / TURN_MILLIS;
        canvas.drawArc(bounds, start - 90, 90, false, barPaint);
        // Frames stop being scheduled once the view's own visibility is not VISIBLE; any later
        // draw restarts the loop.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
