package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obsavel.videoeditor.util.ScreenOrientation;

/**
 * A group of camera controls that turns as a whole to stay upright however the device is held.
 * With recycle set (the default), the group drops its drawing cache when it leaves the window.
 */
public class RotateViewGroup extends FrameLayout {
    private boolean recycle = true;

    public RotateViewGroup(Context context) {
        super(context);
    }

    public RotateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public void rotateTo(ScreenOrientation orientation) {
        setRotation(orientation.rotation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recycle) {
            destroyDrawingCache();
        }
    }
}
