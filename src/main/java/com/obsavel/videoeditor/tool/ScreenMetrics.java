package com.obsavel.videoeditor.tool;

import android.content.res.Resources;

/**
 * Screen size in pixels, for views that lay out against the whole screen width.
 */
public class ScreenMetrics {

    public static int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
}
