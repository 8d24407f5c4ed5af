/*
 * Draws one evenly spaced stop per adapter item on a line and keeps the chosen index in position.
 * Drawing and hit testing both place stops with stopX, so a touch lands on the stop drawn under
 * it. Each touch event moves the selection to the nearest stop and redraws, but only the release
 * calls the PositionListener; setPosition changes the selection without calling it.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.videoeditor.adapter.SpeedAdapter;

/**
 * Slide bar with a fixed number of stops taken from a SpeedAdapter. A line joins the stops, each
 * stop shows its drawable (selected at the chosen stop) with its text underneath. Touching or
 * dragging picks the nearest stop; on release the choice goes to the PositionListener.
 */
public class GBSlideBar extends View {

    public interface PositionListener {
        void onPositionSelected(int position);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SpeedAdapter adapter;
    private Drawable[] drawables = new Drawable[0];
    private PositionListener positionListener;
    private int position;

    public GBSlideBar(Context context) {
        this(context, null);
    }

    public GBSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width and text size are in dp scaled by density, so 2 dp is 6 px at density 3.
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF9E9E9E);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setAdapter(SpeedAdapter adapter) {
        this.adapter = adapter;
        // The adapter is read only here; changes to its items show after setAdapter is called
        // again.
        drawables = new Drawable[adapter.getCount()];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = adapter.getDrawable(i);
        }
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Each stop is the centre of an equal slice of the width, the outer ones inset by half a slice
     * plus padding. With width 600, no padding and 3 stops, half a slice is 100, so the stops fall
     * at 100, 300 and 500; a single stop is centred.
     */
    private float stopX(int index) {
        int count = drawables.length;
        float start = getPaddingLeft() + getWidth() / (2f * Math.max(count, 1));
        float end = getWidth() - getPaddingRight() - getWidth() / (2f * Math.max(count, 1));
        return count <= 1 ? getWidth() / 2f : start + (end - start) * index / (count - 1);
    }

    private int nearestStop(float x) {
        int nearest = 0;
        for (int i = 1; i < drawables.length; i++) {
            // Only a strictly closer stop replaces the current one, so a tie keeps the lower
            // index: with stops at 100 and 300, x 200 picks stop 0.
            if (Math.abs(stopX(i) - x) < Math.abs(stopX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || drawables.length == 0) {
            return;
        }
        float textHeight = textPaint.getFontSpacing();
        // The line and icons are centred in the height left after one line of text is reserved
        // below.
        float centerY = (getHeight() - textHeight) / 2f;
        canvas.drawLine(stopX(0), centerY, stopX(drawables.length - 1), centerY, linePaint);
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];
            // A drawable without an intrinsic size is drawn as a square as wide as the text line
            // height.
            int halfWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() / 2 : (int) textHeight / 2;
            int halfHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() / 2 : (int) textHeight / 2;
            int x = (int) stopX(i);
            drawable.setState(i == position ? new int[]{android.R.attr.state_selected} : new int[0]);
            drawable.setBounds(x - halfWidth, (int) centerY - halfHeight, x + halfWidth, (int) centerY + halfHeight);
            drawable.draw(canvas);
            textPaint.setColor(adapter.getTextColor(i));
            canvas.drawText(adapter.getText(i), x, centerY + halfHeight + textHeight, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawables.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setPosition(nearestStop(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setPosition(nearestStop(event.getX()));
                if (positionListener != null) {
                    positionListener.onPositionSelected(position);
                }
                return true;
            default:
                return true;
        }
    }
}
