/*
 * Draws a progress value clamped to 0..100 as a white ring with a lighter filled sector inside it.
 * setProgress stores the clamped value and invalidates, and onDraw works out the geometry again
 * from the current size and padding on each pass.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress of a material item as a pie: a ring, and a sector that grows from the top
 * clockwise with the progress (0 to 100).
 */
public class ProgressPieView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is scaled by density so the ring is 2 dp thick on any screen.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.WHITE);
        piePaint.setStyle(Paint.Style.FILL);
        piePaint.setColor(0xCCFFFFFF);
    }

    public void setProgress(int progress) {
        // Clamped so that 150 draws a full disc and -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval, so moving the edges in by its full width keeps the
        // ring inside the padding.
        float inset = ringPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, ringPaint);
        // A second inset of one stroke width leaves a gap between the ring and the sector.
        bounds.inset(inset, inset);
        // -90 degrees is the top; for example, progress 25 sweeps 360 * 25 / 100 = 90 degrees,
        // from the top to the right, and useCenter draws it as a wedge.
        canvas.drawArc(bounds, -90, 360f * progress / 100, true, piePaint);
    }
}
