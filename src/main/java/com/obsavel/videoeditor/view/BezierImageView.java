package com.obsavel.videoeditor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

/**
 * Image that flies from a start point to an end point along a quadratic Bezier curve (the export
 * screen sends its pictures into the progress wave this way). The start point is the view's left
 * edge and vertical centre, the end point where its top-left corner arrives; at the end the view
 * is hidden and put back.
 */
public class BezierImageView extends ImageView {

    private Point startPosition;
    private Point endPosition;

    public BezierImageView(Context context) {
        this(context, null);
    }

    public BezierImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartPosition(Point startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(Point endPosition) {
        this.endPosition = endPosition;
    }

    /**
     * Runs the flight over duration milliseconds. The control point lies above the middle of the
     * start and end points, so the path arcs upwards.
     */
    public void startBezier(int duration) {
        if (startPosition == null || endPosition == null) {
            return;
        }
        final float left = getLeft();
        final float top = getTop();
        final float startX = startPosition.x;
        final float startY = startPosition.y - getHeight() / 2f;
        final float endX = endPosition.x;
        final float endY = endPosition.y;
        final float controlX = (startX + endX) / 2;
        final float controlY = Math.min(startY, endY) - Math.abs(endX - startX) / 2;
        setVisibility(VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float u = 1 - t;
                float x = u * u * startX + 2 * u * t * controlX + t * t * endX;
                float y = u * u * startY + 2 * u * t * controlY + t * t * endY;
                setTranslationX(x - left);
                setTranslationY(y - top);
                setScaleX(1 - 0.5f * t);
                setScaleY(1 - 0.5f * t);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                setTranslationX(0);
                setTranslationY(0);
                setScaleX(1);
                setScaleY(1);
            }
        });
        animator.start();
    }
}
