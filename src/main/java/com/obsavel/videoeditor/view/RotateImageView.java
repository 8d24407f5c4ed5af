/*
 * Turns the icon to the rotation carried by a ScreenOrientation, either at once or through a 300
 * ms animation.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obsavel.videoeditor.util.ScreenOrientation;

/**
 * A camera control icon that turns to stay upright however the device is held.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rotateTo(ScreenOrientation orientation, boolean animate) {
        // Cancelled first so that a turn still running cannot keep changing the rotation after
        // setRotation.
        animate().cancel();
        if (animate) {
            animate().rotation(orientation.rotation).setDuration(300).start();
        } else {
            setRotation(orientation.rotation);
        }
    }
}
