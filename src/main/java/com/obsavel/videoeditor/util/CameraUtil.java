package com.obsavel.videoeditor.util;

import android.content.Context;
import android.hardware.Camera;

import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

/**
 * Camera helpers.
 */
public class CameraUtil {
    private static final String TAG = "CameraUtil";

    public static boolean hasCamera(Context context) {
        return Camera.getNumberOfCameras() > 0;
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** Index of the first camera facing the given way (a Camera.CameraInfo facing), or 0. */
    public static int getDefaultCameraIndex(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /** The camera at index, or null when it cannot be opened (missing, busy or not permitted). */
    public static Camera openCamera(int index) {
        try {
            return Camera.open(index);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "openCamera " + index + ": " + e);
            return null;
        }
    }

    /** Hands the camera over to MediaRecorder. */
    public static void beforeRecord(Camera camera) {
        camera.unlock();
    }

    /** Takes the camera back from MediaRecorder. */
    public static void afterRecord(Camera camera) {
        camera.lock();
    }

    /** The size nearest to width × height (smallest sum of the two differences); the first on a tie. */
    public static Camera.Size findClosestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int distance = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (distance < closestDistance) {
                closest = size;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * The preview size whose shape is nearest to the screen's (long side over short side), among the
     * sizes at most maxHeight high (all sizes when none is); the first on a tie, so the largest of a
     * list sorted largest first.
     */
    public static Camera.Size findPreviewSize(List<Camera.Size> sizes, int shortSide, int longSide,
            int maxHeight) {
        boolean anyLowEnough = false;
        for (Camera.Size size : sizes) {
            anyLowEnough |= size.height <= maxHeight;
        }
        float screenRatio = (float) longSide / shortSide;
        Camera.Size best = null;
        float bestDifference = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (anyLowEnough && size.height > maxHeight) {
                continue;
            }
            float difference = Math.abs((float) size.width / size.height - screenRatio);
            if (difference < bestDifference) {
                best = size;
                bestDifference = difference;
            }
        }
        return best;
    }

    public static void logSizes(List<Camera.Size> sizes, String name) {
        StringBuilder text = new StringBuilder(name).append(':');
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                text.append(' ').append(size.width).append('x').append(size.height);
            }
        }
        LogUtil.debug(TAG, text.toString());
    }

    public static void logStrings(List<String> values, String name) {
        LogUtil.debug(TAG, name + ": " + values);
    }

    public static void logIntegers(List<Integer> values, String name) {
        LogUtil.debug(TAG, name + ": " + values);
    }
}
