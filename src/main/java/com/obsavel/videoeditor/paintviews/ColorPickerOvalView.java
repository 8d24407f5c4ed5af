/*
 * A round colour swatch whose fill starts white and changes only through setColor, which redraws
 * it. Each draw fits one oval inside the padding and uses it for both the fill and the outline.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Swatch of the picked colour: a filled oval with a thin light border.
 */
public class ColorPickerOvalView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ColorPickerOvalView(Context context) {
        this(context, null);
    }

    public ColorPickerOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The outline is 1 dp wide in pixels; at density 3 that is 3 px.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.LTGRAY);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by the stroke width so the stroke, which straddles the oval's edge,
        // stays inside the view. A 100 px view with no padding and a 3 px stroke gives an oval
        // from 3 to 97.
        float inset = borderPaint.getStrokeWidth();
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The fill is drawn first so the outline lands on top of it.
        canvas.drawOval(oval, fillPaint);
        canvas.drawOval(oval, borderPaint);
    }
}
