package com.obsavel.diagnostics;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Lines about the app and the device's memory, added to the settings screen's hidden device report.
 */
public class DiagnosticsInfo {

    public static String collect(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        return "\nversion:" + com.obsavel.videoeditor.util.AdStatusUtil.getVersionName(context)
                + "\navailMem:" + memory.availMem / (1024 * 1024) + "MB"
                + "\nmaxHeap:" + Runtime.getRuntime().maxMemory() / (1024 * 1024) + "MB";
    }
}
