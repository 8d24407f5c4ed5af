package com.obsavel.videoeditor.util;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports the device's rotation (0 to 359 degrees, from the sensor) to a callback while enabled;
 * readings while the device lies flat are not reported.
 */
public class OrientationListener extends OrientationEventListener {

    public interface OrientationCallback {
        void onOrientationChanged(int degrees);
    }

    private final OrientationCallback callback;

    public OrientationListener(Context context, OrientationCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation != ORIENTATION_UNKNOWN && callback != null) {
            callback.onOrientationChanged(orientation);
        }
    }
}
