// Stand-in for the AdTiming SDK's logger (not served by any registry): writes to the Android log.
package com.adt.util;

import android.util.Log;

public class AdLog {

    private static final String TAG = "AdtAds";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
