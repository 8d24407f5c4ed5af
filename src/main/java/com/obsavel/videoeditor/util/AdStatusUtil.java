package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Short descriptions of the device and of the app's state, attached to ad and analytics reports, plus the few
 * facts (language, country, version, foreground, network) those reports and the pages around them need.
 */
public class AdStatusUtil {

    /** Locale, model and OS version in one line. */
    public static String getStatusInfo() {
        return LocaleUtil.getLocaleInfo();
    }

    public static String getDeviceLabel() {
        return getStatusInfo();
    }

    public static String getDeviceInfo() {
        return getStatusInfo();
    }

    public static String getSdkStatus() {
        return getStatusInfo();
    }

    public static String getAdStatus() {
        return getStatusInfo();
    }

    /** App version and network type in one line. */
    public static String getContextStatusInfo(Context context) {
        return getVersionName(context) + "," + LocaleUtil.getNetworkType(context);
    }

    public static String getContextInfo(Context context) {
        return getContextStatusInfo(context);
    }

    public static String getDeviceState(Context context) {
        return getContextStatusInfo(context);
    }

    /** Device and app state together: locale, model, OS version, app version, network type. */
    public static String getAdStatus(Context context) {
        return getStatusInfo() + "," + getContextStatusInfo(context);
    }

    public static String getGuideStatus(Context context) {
        return getAdStatus(context);
    }

    public static String getCountryCode() {
        return LocaleUtil.getCountryCode();
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInForeground(Context context) {
        return LocaleUtil.isAppInForeground(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }
}
