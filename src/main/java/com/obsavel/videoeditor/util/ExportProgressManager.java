package com.obsavel.videoeditor.util;

import android.os.SystemClock;

import com.obsavel.videoeditor.tool.LogUtil;

/**
 * Keeps track of the running export: when it started, how long the video is, how far it has got, and logs the
 * estimated time left as progress comes in.
 */
public class ExportProgressManager {

    private static final String TAG = "ExportProgress";
    private static final ExportProgressManager instance = new ExportProgressManager();

    private boolean running;
    private double totalDuration;
    private int exportMode;
    private long startTime;
    private int progress;

    public static ExportProgressManager getInstance() {
        return instance;
    }

    /** An export of a video of the given duration starts in the given mode. */
    public synchronized void start(double totalDuration, int exportMode) {
        this.running = true;
        this.totalDuration = totalDuration;
        this.exportMode = exportMode;
        this.startTime = SystemClock.elapsedRealtime();
        this.progress = 0;
        LogUtil.d(TAG, "start duration:" + totalDuration + " mode:" + exportMode);
    }

    public void startInit(double totalDuration, int exportMode) {
        start(totalDuration, exportMode);
    }

    /** Progress in percent, as text. */
    public synchronized void setProgress(String percent) {
        if (!running) {
            return;
        }
        try {
            progress = Integer.parseInt(percent.trim());
        } catch (NumberFormatException e) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        long left = progress > 0 ? elapsed * (100 - progress) / progress : -1;
        LogUtil.d(TAG, "progress:" + progress + "% elapsed:" + elapsed + "ms left:" + left + "ms");
    }

    public void updateProgressInfo(String percent) {
        setProgress(percent);
    }

    /** The export completed. */
    public synchronized void finish() {
        if (running) {
            LogUtil.d(TAG, "finish in " + (SystemClock.elapsedRealtime() - startTime) + "ms, mode:" + exportMode
                    + " duration:" + totalDuration);
        }
        reset();
    }

    /** The export was stopped before the end. */
    public synchronized void stop() {
        if (running) {
            LogUtil.d(TAG, "stop at " + progress + "%");
        }
        reset();
    }

    public synchronized void destory() {
        reset();
    }

    private void reset() {
        running = false;
        totalDuration = 0;
        progress = 0;
        startTime = 0;
    }
}
