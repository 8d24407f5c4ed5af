/*
 * Answers questions about the device, its settings and the app by reading android.os.Build, the
 * default Locale, system services and kernel files under /proc and /sys. Every method is static,
 * and the only state is the screen size, cached in two static fields that initScreenSize fills on
 * first need. Many public methods are plain aliases that return exactly what another method
 * returns. File and package reads that fail fall back to a fixed value such as N/A, NONE, an empty
 * string or Build.HARDWARE instead of throwing.
 */
package com.obsavel.videoeditor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the device and its settings: locale, OS and hardware, screen, network, the app itself.
 */
public class LocaleUtil {

    /**
     * Points at the cpufreq folder of the first core only, and the frequency getters append a file
     * name to it, so the trailing separator is required.
     */
    private static final String CPU_FREQ_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";
    /** Longest frame side a video may have to be edited. */
    private static final int MAX_VIDEO_SIDE = 4096;

    /**
     * Both fields stay zero until initScreenSize runs, and the getters treat zero as not yet read.
     * After that the values are kept, so a size read in one orientation is still returned after
     * the screen rotates.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * The context's configuration locale can differ from the process default that the getters
     * without a context read. With no context, this method falls back to that default.
     */
    private static Locale locale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Joins language and country with a hyphen, so en with US gives en-US, and a locale with no
     * country gives just en.
     */
    private static String tag(Locale locale) {
        String country = locale.getCountry();
        return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    // ---- locale

    public static String getLanguage() {
        // Reads the process default locale, as every getter in this group does except the
        // overloads that take a Context.
        return Locale.getDefault().getLanguage();
    }

    public static String getLanguageCode() {
        return getLanguage();
    }

    public static String getLanguageKey() {
        return getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getCountryCode() {
        return getCountry();
    }

    /** Language and country as one key, e.g. zh-CN. */
    public static String getCountryKey() {
        return getLocaleTag();
    }

    /** Language and country, e.g. zh-CN (the language alone where no country is set). */
    public static String getLocaleTag() {
        return tag(Locale.getDefault());
    }

    public static String getLocaleTag(Context context) {
        return tag(locale(context));
    }

    public static String getLocaleCode() {
        return getLocaleTag();
    }

    public static String getLocaleCode(Context context) {
        return getLocaleTag(context);
    }

    /** The default locale as Java writes it, e.g. zh_CN. */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /** Locale and device in one line, for reports. */
    public static String getLocaleInfo() {
        return getLocale() + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    // ---- system and hardware

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsBuild() {
        return Build.DISPLAY;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    /** Maker and chip in one word, e.g. XiaomiMT6582. */
    public static String getDeviceName() {
        return Build.MANUFACTURER + Build.HARDWARE;
    }

    /** Instruction set the CPU runs first, e.g. arm64-v8a. */
    public static String getCpuCommand() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS lists ABIs in order of preference, so entry 0 is the primary one; an
        // empty or null array gives an empty string.
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    public static int getCpuCoreCount() {
        // Counts the processors available to the runtime, which can be fewer than the physical
        // cores when some are offline.
        return Runtime.getRuntime().availableProcessors();
    }

    /** The CPU's name from /proc/cpuinfo ("Hardware", else "model name" or "Processor"), else Build.HARDWARE. */
    public static String getCpuName() {
        // Scans every key: value line. A Hardware line wins and ends the scan, while the first
        // model name or Processor line is kept only until one turns up. For example, Processor: X
        // followed by Hardware: Y gives Y.
        String name = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Blank lines between the per-core blocks have no colon and are skipped.
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (key.equals("Hardware")) {
                    name = value;
                    break;
                }
                // The null check keeps the first match, since model name repeats in the block of
                // every core.
                if (name == null && (key.equals("model name") || key.equals("Processor"))) {
                    name = value;
                }
            }
        } catch (IOException e) {
            // not readable here
        } finally {
            close(reader);
        }
        // A Hardware line with an empty value also falls back to Build.HARDWARE.
        return name != null && name.length() > 0 ? name : Build.HARDWARE;
    }

    /** CPU frequencies in kHz, as the kernel reports them, or "N/A". */
    public static String getMaxCpuFreq() {
        // The value is returned as the kernel's text, not parsed: 1800000 means 1.8 GHz.
        return readFirstLine(CPU_FREQ_DIR + "cpuinfo_max_freq");
    }

    public static String getMinCpuFreq() {
        return readFirstLine(CPU_FREQ_DIR + "cpuinfo_min_freq");
    }

    public static String getCurCpuFreq() {
        // The current frequency of cpu0 can change from one call to the next.
        return readFirstLine(CPU_FREQ_DIR + "scaling_cur_freq");
    }

    /**
     * Only the first line is read, then trimmed. A missing, unreadable or empty file gives N/A.
     */
    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line == null ? "N/A" : line.trim();
        } catch (IOException e) {
            return "N/A";
        } finally {
            close(reader);
        }
    }

    private static void close(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    public static String getAndroidId(Context context) {
        // The value comes back as the secure setting stores it, and Settings.Secure.getString
        // gives null where the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // ---- screen

    /** Reads the full screen size (including system bars) into the cached width and height. */
    public static void initScreenSize(Context context) {
        // getRealMetrics counts the system bars, so it can report a larger size than the app
        // window. The resource metrics used when no window manager is found may be smaller.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        // Width and height follow the orientation at the moment of reading, so in landscape the
        // width is the longer side.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        // The context is used only on this first read; once the size is cached, later calls ignore
        // it.
        if (screenWidth == 0) {
            initScreenSize(context);
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            initScreenSize(context);
        }
        return screenHeight;
    }

    // ---- network, storage, app

    /** WIFI, MOBILE (with its subtype, e.g. MOBILE-LTE), another type name, or NONE. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null and the result is NONE, the same as for a
        // network that exists but is not yet connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only mobile networks get a subtype appended. Any other connected type, WIFI
            // included, is returned under its plain system type name.
            return "MOBILE-" + info.getSubtypeName();
        }
        return info.getTypeName();
    }

    /** Root of the shared storage the app writes its folders to. */
    public static String getStoragePath(Context context) {
        File root = Environment.getExternalStorageDirectory();
        // Falls back to the app's private files folder when no external storage directory is
        // returned.
        return root != null ? root.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            // Reads versionName from the app's own package info; a package that cannot be found
            // gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name is checked, and the first match
            // decides, so other processes of the app never count.
            if (process.processName.equals(context.getPackageName())) {
                // Requires exactly IMPORTANCE_FOREGROUND, so an app that is visible but not
                // focused, or that runs a foreground service, reports false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    // ---- media

    /**
     * Whether the file can be edited as a video: not a BMP picture, and no frame side above 4096 pixels. A file
     * whose size cannot be read is let through.
     */
    public static boolean isVideoSupported(String path) {
        // The BMP test looks only at the extension, ignoring case, so clip.BMP is rejected without
        // the file ever being opened.
        if (path == null || path.toLowerCase(Locale.US).endsWith(".bmp")) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                // Checks the longer side, so 3840x2160 passes and 4320x7680 fails whichever way
                // the frame is turned.
                return Math.max(Integer.parseInt(width), Integer.parseInt(height)) <= MAX_VIDEO_SIDE;
            }
            return true;
        } catch (RuntimeException e) {
            // Failures to open the file, and NumberFormatException from width or height values
            // that are not plain integers, all end up here.
            return true;
        } finally {
            try {
                // Releasing in finally frees the native retriever on every path, including each of
                // the returns above.
                retriever.release();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    public static boolean isSupportedVideo(String path) {
        return isVideoSupported(path);
    }
}
