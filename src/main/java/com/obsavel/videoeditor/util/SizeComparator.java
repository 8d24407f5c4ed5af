package com.obsavel.videoeditor.util;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes by area: smallest first with order 1, largest first with order -1.
 */
public class SizeComparator implements Comparator<Camera.Size> {
    private final int order;

    public SizeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(Camera.Size size1, Camera.Size size2) {
        long area1 = (long) size1.width * size1.height;
        long area2 = (long) size2.width * size2.height;
        return order * Long.compare(area1, area2);
    }
}
