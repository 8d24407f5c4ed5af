package com.obsavel.videoeditor.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Tells whether the companion video-compress app, which opens formats this app cannot, is installed,
 * and opens it.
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

    /** Opens the companion app through its launch intent; nothing opens when it has none. */
    public static void open(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(VIDEO_COMPRESS_PACKAGE);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
