package com.obsavel.videoeditor.tool;

import android.util.Log;

import java.util.Arrays;

/**
 * Static logger over android.util.Log. Several names per level are in use across the app; each one logs at the
 * level its name says (d/debug/log/print/logDebug/trace: debug, i/info/logInfo/b: info, e/error/logError: error,
 * warn: warning, verbose: verbose). A null tag is logged under {@link #DEFAULT_TAG}.
 */
public class LogUtil {

    public static final String DEFAULT_TAG = "VideoEditor";

    /** Set for debug builds; callers use it to run extra diagnostic dumps. */
    public static boolean isDebug = false;

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    private static String msg(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), msg(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), msg(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), msg(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag(tag), msg(msg));
    }

    public static String arrayToString(String[] values) {
        return Arrays.toString(values);
    }

    public static String arrayToString(int[] values) {
        return Arrays.toString(values);
    }

    public static String joinStrings(String[] values) {
        return arrayToString(values);
    }

    public static String joinInts(int[] values) {
        return arrayToString(values);
    }
}
