package com.obsavel.videoeditor.util;

import android.os.SystemClock;

import com.obsavel.videoeditor.tool.LogUtil;

/**
 * Timing log: each line carries the milliseconds since the previous one.
 */
public class PerfLogger {

    private static final String TAG = "PerfLogger";
    private static long lastTime;

    public static synchronized void log(String message) {
        long time = SystemClock.elapsedRealtime();
        long delta = lastTime == 0 ? 0 : time - lastTime;
        lastTime = time;
        LogUtil.d(TAG, message + " +" + delta + "ms");
    }
}
