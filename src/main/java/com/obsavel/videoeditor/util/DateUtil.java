package com.obsavel.videoeditor.util;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock and date-stamp helpers, and (through the shared instance) a guard against repeated taps.
 */
public class DateUtil {

    private static final DateUtil instance = new DateUtil();

    private int lastClickedViewId = View.NO_ID;
    private long lastClickTime;

    public static DateUtil getInstance() {
        return instance;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return now();
    }

    /**
     * The time as a date stamp: "yyyy-MM-dd HH:mm:ss" when readable is set, else "yyyyMMddHHmmss" (for file
     * names).
     */
    public static String formatTime(long timeMillis, boolean readable) {
        String pattern = readable ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmss";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    public static String format(long timeMillis, boolean readable) {
        return formatTime(timeMillis, readable);
    }

    /** Today's date as a number (yyyyMMdd): the same seed all day long. */
    public static long getDateSeed() {
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    /** True when the same view was tapped less than interval milliseconds ago. */
    public synchronized boolean isFastClick(View view, long interval) {
        int viewId = view == null ? View.NO_ID : view.getId();
        long time = now();
        boolean fast = viewId == lastClickedViewId && time - lastClickTime < interval;
        lastClickedViewId = viewId;
        lastClickTime = time;
        return fast;
    }
}
