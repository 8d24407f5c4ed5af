package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.xvideo.videoeditor.database.MediaClip;

/**
 * Frame of a clip inside the preview area, which the user can zoom (two fingers) and pan (one
 * finger) while zoom touching is on, and turn by quarter turns. The picture starts fitted into the
 * view size; a clip that was zoomed before gets its saved matrix back. The transform is written
 * into a clip with applyZoom: matrix, rotation, shown size and top-left corner.
 */
public class ZoomImageView extends ImageView {

    public interface OnZoomTouchListener {
        /** The user zoomed or moved the picture. */
        void onZoomTouch();
    }

    private final Matrix imageMatrix = new Matrix();
    private MediaClip mediaClip;
    private OnZoomTouchListener onZoomTouchListener;
    private boolean zoomTouch;
    private int viewWidth;
    private int viewHeight;
    private int rotation;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnZoomTouchListener(OnZoomTouchListener listener) {
        onZoomTouchListener = listener;
    }

    public void setMediaClip(MediaClip mediaClip) {
        this.mediaClip = mediaClip;
    }

    public MediaClip getMediaClip() {
        return mediaClip;
    }

    /** Whether touches zoom and pan the picture. */
    public void setIsZommTouch(boolean zoomTouch) {
        this.zoomTouch = zoomTouch;
    }

    /** Size of the preview area the picture is fitted into. */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        rotation = 0;
        if (bitmap == null) {
            return;
        }
        if (mediaClip != null && mediaClip.isZoomClip && mediaClip.lastMatrixValue != null
                && mediaClip.lastMatrixValue[Matrix.MSCALE_X] + mediaClip.lastMatrixValue[Matrix.MSKEW_Y] != 0) {
            imageMatrix.setValues(mediaClip.lastMatrixValue);
            rotation = mediaClip.lastRotation;
        } else {
            fit(bitmap.getWidth(), bitmap.getHeight());
        }
        setImageMatrix(imageMatrix);
    }

    private void fit(int width, int height) {
        float areaWidth = viewWidth > 0 ? viewWidth : getWidth();
        float areaHeight = viewHeight > 0 ? viewHeight : getHeight();
        imageMatrix.reset();
        if (width <= 0 || height <= 0 || areaWidth <= 0 || areaHeight <= 0) {
            return;
        }
        float scale = Math.min(areaWidth / width, areaHeight / height);
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((areaWidth - width * scale) / 2, (areaHeight - height * scale) / 2);
    }

    /** Turns the picture a quarter turn clockwise about the middle of the view. */
    public void rotate() {
        float areaWidth = viewWidth > 0 ? viewWidth : getWidth();
        float areaHeight = viewHeight > 0 ? viewHeight : getHeight();
        imageMatrix.postRotate(90, areaWidth / 2, areaHeight / 2);
        rotation = (rotation + 90) % 360;
        setImageMatrix(imageMatrix);
    }

    /** Quarter turns made since the picture was set, in degrees (0, 90, 180, 270). */
    public int getRotate() {
        return rotation;
    }

    /**
     * Writes the current transform into the clip: matrix values, rotation, the picture's size,
     * the size it is shown at and its top-left corner in the view. With refit the view then shows
     * the picture fitted again.
     */
    public MediaClip applyZoom(MediaClip clip, boolean refit) {
        if (clip == null || getDrawable() == null) {
            return clip;
        }
        int width = getDrawable().getIntrinsicWidth();
        int height = getDrawable().getIntrinsicHeight();
        RectF shown = new RectF(0, 0, width, height);
        imageMatrix.mapRect(shown);
        clip.lastMatrixValue = new float[9];
        imageMatrix.getValues(clip.lastMatrixValue);
        clip.lastRotation = rotation;
        clip.picWidth = width;
        clip.picHeight = height;
        clip.adjustWidth = (int) shown.width();
        clip.adjustHeight = (int) shown.height();
        clip.topleftXLoc = (int) shown.left;
        clip.topleftYLoc = (int) shown.top;
        if (refit) {
            fit(width, height);
            rotation = 0;
            setImageMatrix(imageMatrix);
        }
        return clip;
    }

    public MediaClip applyTransform(MediaClip clip, boolean refit) {
        return applyZoom(clip, refit);
    }

    public MediaClip applyZoomToClip(MediaClip clip, boolean refit) {
        return applyZoom(clip, refit);
    }

    public MediaClip saveTransform(MediaClip clip, boolean refit) {
        return applyZoom(clip, refit);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomTouch || getDrawable() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on panning with the finger that stays.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (lastSpan > 0 && span > 0) {
                        float scale = span / lastSpan;
                        imageMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastSpan = span;
                } else {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                setImageMatrix(imageMatrix);
                if (onZoomTouchListener != null) {
                    onZoomTouchListener.onZoomTouch();
                }
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
