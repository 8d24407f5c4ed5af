package com.obsavel.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored ad states: the debug switch for ad load toasts, the watermark and power-ad unlocks won by
 * installing an advertised app, the VIP promotion and new-user offer flags, the home app wall
 * channel and the power-ad server answer. The export, GIF, mosaic, material and VIP-new unlocks
 * are kept in {@link AppSettings}.
 */
public class AdConfigPrefs {

    private static final String PREFS_NAME = "ad_config";

    private static final String KEY_AD_TOAST = "ad_toast_enabled";
    private static final String KEY_WATERMARK_REMOVED = "watermark_removed";
    private static final String KEY_POWER_AD_UNLOCKED = "power_ad_unlocked";
    private static final String KEY_PROMOTION_SHOWN = "vip_promotion_shown";
    private static final String KEY_PROMOTION_NEEDED = "vip_promotion_needed";
    private static final String KEY_NEW_USER_VIP = "show_new_user_vip";
    private static final String KEY_HOME_WALL_CHANNEL = "home_wall_channel";
    private static final String KEY_POWER_AD_RESPONSE = "power_ad_response";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Debug switch: toast each ad load result. Off unless set in the stored settings. */
    public static boolean isAdToastEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AD_TOAST, false);
    }

    public static void setWatermarkRemoved(Context context) {
        putBoolean(context, KEY_WATERMARK_REMOVED, true);
    }

    public static void setPowerAdUnlocked(Context context, boolean unlocked) {
        putBoolean(context, KEY_POWER_AD_UNLOCKED, unlocked);
    }

    public static void setPromotionShown(Context context, boolean shown) {
        putBoolean(context, KEY_PROMOTION_SHOWN, shown);
    }

    public static void setPromotionNeeded(Context context, boolean needed) {
        putBoolean(context, KEY_PROMOTION_NEEDED, needed);
    }

    public static void setShouldShowNewUserVip(Context context, boolean show) {
        putBoolean(context, KEY_NEW_USER_VIP, show);
    }

    public static void saveHomeWallChannel(Context context, String channel) {
        putString(context, KEY_HOME_WALL_CHANNEL, channel);
    }

    public static void savePowerAdResponse(Context context, String response) {
        putString(context, KEY_POWER_AD_RESPONSE, response);
    }

    public static String getPowerAdResponse(Context context) {
        return prefs(context).getString(KEY_POWER_AD_RESPONSE, "");
    }
}
