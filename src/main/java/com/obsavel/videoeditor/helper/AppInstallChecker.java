package com.obsavel.videoeditor.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the companion video-compress app, which opens formats this app cannot, is installed.
 */
public class AppInstallChecker {

    private static final String VIDEO_COMPRESS_PACKAGE = "com.obsavel.videocompress";

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(VIDEO_COMPRESS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
