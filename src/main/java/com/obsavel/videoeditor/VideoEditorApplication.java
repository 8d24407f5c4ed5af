package com.obsavel.videoeditor;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.obsavel.videoeditor.config.ExportNotification;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.control.DraftBoxHandler;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's Application: the global context ({@link #getInstance()}) and the screen size the screens read.
 */
public class VideoEditorApplication extends Application {

    private static VideoEditorApplication instance;

    public static int screenWidth;
    public static int screenHeight;

    /** The request of the app that asked for an edit ("com.obsavel.videoeditor.param.data"): its result goes back. */
    public Bundle thirdPartEditBundle;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        hasTwoSdCards = ContextCompat.getExternalFilesDirs(this, null).length > 1;
    }

    // Export and share screens (ShareActivity, FullScreenExportActivity, FxBgExportService, ShareResultActivity)
    /** Store web address the share screens append "apps/details?id=" and a package to. */
    public static String marketUrlPrefix = "https://play.google.com/store/";
    /** The notification of the running export. */
    public static ExportNotification exportNotification;
    /** How the share screen was opened: 0 by a finished export. */
    public static int shareStartMode;
    /** Not 0 while a trim tool's export is pending: the share screen then closes at once. */
    public static int exportState;
    /** 1 while the share screen exports the audio of a trimmed clip. */
    public static int trimExportState;
    /** Set when the share screen is opened again for the same export: it is then no first launch. */
    public static boolean isRelaunch;
    /** Automated test runs (off in the app): the share screen saves at once, the quality is random. */
    public static boolean isAutoTest;
    public static boolean randomExportTest;
    /** Whether the next message shown is an error. */
    public static boolean showError;
    /** A second (removable) storage is present. */
    public static boolean hasTwoSdCards;
    /** The Gallery Vault app, when installed, and its pending hide request. */
    public Object galleryVault;
    public Object hideRequestData;

    private static long lastClickTime;
    private final DraftBoxHandler draftBoxHandler = new DraftBoxHandler();

    public DraftBoxHandler getDraftBoxHandler() {
        return draftBoxHandler;
    }

    /** Adds an exported file to the user's videos (My Studio). */
    public void addExportedVideo(String path, boolean named, int ordinal, String duration) {
        SharedPreferences prefs = getSharedPreferences("exported_videos", MODE_PRIVATE);
        Set<String> paths = new HashSet<String>(prefs.getStringSet("paths", new HashSet<String>()));
        paths.add(path);
        prefs.edit().putStringSet("paths", paths).apply();
    }

    /** True for a tap within half a second of the previous one; the screens ignore such taps. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static boolean hasGooglePlay() {
        try {
            instance.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** This app's page in the store. */
    public static String getAppMarketUrl() {
        return marketUrlPrefix + "apps/details?id=" + instance.getPackageName();
    }

    /** The app's own music files (theme music) by file name. */
    public static Map<String, String> getInnerMusicMap() {
        Map<String, String> music = new HashMap<String, String>();
        File[] files = new File(PathConfig.builtInMusicDir).listFiles();
        if (files != null) {
            for (File file : files) {
                music.put(file.getName(), file.getPath());
            }
        }
        return music;
    }
}
