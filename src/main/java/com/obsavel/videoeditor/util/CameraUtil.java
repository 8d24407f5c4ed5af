package com.obsavel.videoeditor.util;

import android.content.Context;
import android.hardware.Camera;

/**
 * Camera helpers.
 */
public class CameraUtil {

    public static boolean hasCamera(Context context) {
        return Camera.getNumberOfCameras() > 0;
    }
}
