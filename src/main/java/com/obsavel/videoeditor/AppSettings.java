/*
 * Keeps each setting under one key in the private "app_settings" preferences file. Each getter
 * reads through a handle from the Context and falls back to a default, mostly false, "" or 0. Each
 * setter writes through apply, which updates the in-memory values at once and writes the file
 * later. A setting's getter and setter are linked only by the key string, which is either a
 * constant or a literal repeated in both methods. The power-ad answer is read from AdConfigPrefs'
 * separate "ad_config" file instead, and nothing here clears a stored value.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's stored settings and unlock states (VIP, pro version, ads removed, features unlocked by an installed
 * advertised app, tips already shown), kept in one SharedPreferences file.
 */
public class AppSettings {

    /**
     * Values stay in the file of this name, so changing it makes every setting on installed copies
     * start over from its default.
     */
    private static final String PREFS_NAME = "app_settings";

    /**
     * Each constant is the name a value is stored under on the device. Changing one makes its
     * getter return the default for users who saved under the old name.
     */
    private static final String KEY_VIP = "vip";
    private static final String KEY_PRO_INSTALLED = "pro_installed";
    private static final String KEY_ADS_REMOVED = "ads_removed";
    private static final String KEY_EXPORT_1080P_UNLOCKED = "export_1080p_unlocked";
    private static final String KEY_EXPORT_GIF_UNLOCKED = "export_gif_unlocked";
    private static final String KEY_EXPORT_MOSAIC_UNLOCKED = "export_mosaic_unlocked";
    private static final String KEY_MATERIAL_PRO_UNLOCKED = "material_pro_unlocked";
    private static final String KEY_VIP_NEW_UNLOCKED = "vip_new_unlocked";
    private static final String KEY_THEME_SHARE_UNLOCKED = "theme_facebook_share_unlocked";
    private static final String KEY_INCENTIVE_AD_PACKAGE = "incentive_ad_package";
    private static final String KEY_WATERMARK_AD_PACKAGE = "watermark_ad_package";
    private static final String KEY_INCENTIVE_AD_CHANNEL = "incentive_ad_channel";
    private static final String KEY_INCENTIVE_AD_STATE = "incentive_ad_state";
    private static final String KEY_SETTINGS_CLICKED = "editor_settings_clicked";
    private static final String KEY_PRO_TIP_SHOWN = "pro_tip_shown";
    private static final String KEY_MUSIC_FADE = "music_fade_enabled";
    private static final String KEY_EDITOR_MODE_TIP_SHOWN = "editor_mode_tip_shown";
    private static final String KEY_COLOR_PICKER_PROGRESS = "color_picker_progress";
    private static final String KEY_EXPORT_FINISHED = "export_finished";
    private static final String KEY_SHARE_FLAG = "share_flag";
    private static final String KEY_POWER_SWITCH_ON = "power_switch_on";
    private static final String KEY_POWER_AD_ENABLED = "power_ad_enabled";
    private static final String KEY_FAST_CHARGE_FIRST_SHOW = "fast_charge_first_show";

    /**
     * getSharedPreferences returns the same cached object for a given name within a process, so
     * asking again on every access does not reread the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default applies only when the key was never written; a stored false comes back false
     * even where the default is true.
     */
    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    private static void putBoolean(Context context, String key, Boolean value) {
        // A null Boolean is stored as false, so setVip(context, null) makes isVip false instead of
        // failing on unboxing.
        prefs(context).edit().putBoolean(key, value != null && value).apply();
    }

    private static void putString(Context context, String key, String value) {
        // Passing null removes the key, and the matching getter then returns its default.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * False until setVip stores true.
     */
    public static boolean isVip(Context context) {
        return getBoolean(context, KEY_VIP, false);
    }

    public static void setVip(Context context, Boolean vip) {
        putBoolean(context, KEY_VIP, vip);
    }

    public static boolean isProVersion(Context context) {
        return getBoolean(context, KEY_PRO_INSTALLED, false);
    }

    public static void setProInstalled(Context context, Boolean installed) {
        putBoolean(context, KEY_PRO_INSTALLED, installed);
    }

    public static boolean isAdsRemoved(Context context) {
        return getBoolean(context, KEY_ADS_REMOVED, false);
    }

    public static boolean has1080pPermission(Context context) {
        return getBoolean(context, KEY_EXPORT_1080P_UNLOCKED, false);
    }

    public static void setExport1080pUnlocked(Context context, Boolean unlocked) {
        putBoolean(context, KEY_EXPORT_1080P_UNLOCKED, unlocked);
    }

    public static boolean hasGifModePermission(Context context) {
        return getBoolean(context, KEY_EXPORT_GIF_UNLOCKED, false);
    }

    public static void setExportGifUnlocked(Context context, Boolean unlocked) {
        putBoolean(context, KEY_EXPORT_GIF_UNLOCKED, unlocked);
    }

    /** Mosaic unlocked by installing the advertised app. */
    public static boolean isAdInstalled(Context context) {
        // Reads the same key that setExportMosaicUnlocked writes.
        return getBoolean(context, KEY_EXPORT_MOSAIC_UNLOCKED, false);
    }

    public static void setExportMosaicUnlocked(Context context, Boolean unlocked) {
        putBoolean(context, KEY_EXPORT_MOSAIC_UNLOCKED, unlocked);
    }

    /** Pro materials unlocked by installing the advertised app. */
    public static boolean isMaterialAdInstalled(Context context) {
        return getBoolean(context, KEY_MATERIAL_PRO_UNLOCKED, false);
    }

    public static void setMaterialProUnlocked(Context context, Boolean unlocked) {
        putBoolean(context, KEY_MATERIAL_PRO_UNLOCKED, unlocked);
    }

    /** The VIP trial unlocked by installing the app advertised on the VIP promotion page. */
    public static boolean isVipNewUnlocked(Context context) {
        return getBoolean(context, KEY_VIP_NEW_UNLOCKED, false);
    }

    public static void setVipNewUnlocked(Context context, Boolean unlocked) {
        putBoolean(context, KEY_VIP_NEW_UNLOCKED, unlocked);
    }

    public static boolean isThemeUnlocked(Context context) {
        // Reads the key that setFacebookShareUnlocked writes, so calling that setter is what
        // unlocks the theme.
        return getBoolean(context, KEY_THEME_SHARE_UNLOCKED, false);
    }

    public static void setFacebookShareUnlocked(Context context, Boolean unlocked) {
        putBoolean(context, KEY_THEME_SHARE_UNLOCKED, unlocked);
    }

    /** Package of the app advertised by the incentive ad the user clicked: its install unlocks the feature. */
    public static String getIncentiveAdPackageName(Context context) {
        // Returns "" when no ad click was saved. saveClickedAd and saveIncentiveAdClick both write
        // this key, and the later call wins.
        return prefs(context).getString(KEY_INCENTIVE_AD_PACKAGE, "");
    }

    public static void saveClickedAd(Context context, String packageName) {
        // Writes only the package and leaves any channel saved by saveIncentiveAdClick in place.
        putString(context, KEY_INCENTIVE_AD_PACKAGE, packageName);
    }

    public static void saveIncentiveAdClick(Context context, String packageName, String channel) {
        // One editor writes both keys, so the package and the channel are applied together and
        // never seen half updated.
        prefs(context).edit().putString(KEY_INCENTIVE_AD_PACKAGE, packageName)
                .putString(KEY_INCENTIVE_AD_CHANNEL, channel).apply();
    }

    public static void saveWatermarkAdClick(Context context, String packageName) {
        // Stored under its own key, apart from the incentive ad package.
        putString(context, KEY_WATERMARK_AD_PACKAGE, packageName);
    }

    public static void setIncentiveAdState(Context context, boolean state) {
        putBoolean(context, KEY_INCENTIVE_AD_STATE, state);
    }

    public static boolean isSettingsClicked(Context context) {
        return getBoolean(context, KEY_SETTINGS_CLICKED, false);
    }

    public static void setSettingsClicked(Context context, boolean clicked) {
        putBoolean(context, KEY_SETTINGS_CLICKED, clicked);
    }

    public static boolean hasShownTip(Context context) {
        return getBoolean(context, KEY_PRO_TIP_SHOWN, false);
    }

    public static void setShownTip(Context context, boolean shown) {
        putBoolean(context, KEY_PRO_TIP_SHOWN, shown);
    }

    public static boolean isEditorModeTipShown(Context context) {
        return getBoolean(context, KEY_EDITOR_MODE_TIP_SHOWN, false);
    }

    public static void setEditorModeTipShown(Context context, boolean shown) {
        putBoolean(context, KEY_EDITOR_MODE_TIP_SHOWN, shown);
    }

    /**
     * Music fade is off until it is stored as on.
     */
    public static boolean isMusicFadeEnabled(Context context) {
        return getBoolean(context, KEY_MUSIC_FADE, false);
    }

    public static void setMusicFadeEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_MUSIC_FADE, enabled);
    }

    public static int getColorPickerProgress(Context context) {
        // 0 until a progress has been stored.
        return prefs(context).getInt(KEY_COLOR_PICKER_PROGRESS, 0);
    }

    public static void setColorPickerProgress(Context context, int progress) {
        prefs(context).edit().putInt(KEY_COLOR_PICKER_PROGRESS, progress).apply();
    }

    public static boolean isExportFinished(Context context) {
        // False when the flag was never stored.
        return getBoolean(context, KEY_EXPORT_FINISHED, false);
    }

    public static boolean isShareFlagSet(Context context) {
        return getBoolean(context, KEY_SHARE_FLAG, false);
    }

    public static void setShareFlag(Context context, boolean flag) {
        putBoolean(context, KEY_SHARE_FLAG, flag);
    }

    // Home page: the VIP promotion gate, the cached home posters, the server's cache and version
    // codes last seen, the app's own ads and the ad switches.

    /** The VIP promotion is switched on. */
    public static boolean isVipPromotionOn(Context context) {
        return getBoolean(context, "vip_promotion_on", false);
    }

    /** The VIP promotion may be shown now. */
    public static boolean canShowVipPromotion(Context context) {
        return getBoolean(context, "vip_promotion_can_show", false);
    }

    /** "AVAZU" or another app wall provider. */
    public static String getAppWallType(Context context) {
        return prefs(context).getString("app_wall_type", "");
    }

    public static boolean isAdIconEnabled(Context context) {
        return getBoolean(context, "home_ad_icon_enabled", false);
    }

    public static String getPowerAdJson(Context context) {
        // Reads AdConfigPrefs' "ad_config" file rather than this one, and gives "" when no answer
        // was saved.
        return AdConfigPrefs.getPowerAdResponse(context);
    }

    public static String getHomeMaterialJson(Context context) {
        // From here on the keys are string literals, so a getter and its setter must spell them
        // alike, as with "home_material_json" here and in setHomeMaterialJson.
        return prefs(context).getString("home_material_json", "");
    }

    public static void setHomeMaterialJson(Context context, String json) {
        putString(context, "home_material_json", json);
    }

    public static int getAdvertCacheCode(Context context) {
        // This code, the ad cache code and the version codes below all read 0 when never stored.
        return prefs(context).getInt("advert_cache_code", 0);
    }

    public static void setAdvertCacheCode(Context context, int code) {
        prefs(context).edit().putInt("advert_cache_code", code).apply();
    }

    public static int getAdCacheCode(Context context) {
        return prefs(context).getInt("ad_cache_code", 0);
    }

    public static void setAdCacheCode(Context context, int code) {
        prefs(context).edit().putInt("ad_cache_code", code).apply();
    }

    public static String getMySelfAdJson(Context context) {
        return prefs(context).getString("myself_ad_json", "");
    }

    public static void setMySelfAdJson(Context context, String json) {
        putString(context, "myself_ad_json", json);
    }

    public static void setShootClicked(Context context, boolean clicked) {
        putBoolean(context, "shoot_clicked", clicked);
    }

    /** Material counts per store tab and the red dot number, "theme,music,fx,subtitle,sound,red_dot". */
    public static void setFxStoreRedDotInfo(Context context, String info) {
        putString(context, "fx_store_red_dot_info", info);
    }

    public static int getThemeVerCode(Context context) {
        return prefs(context).getInt("theme_ver_code", 0);
    }

    public static int getFxVerCode(Context context) {
        return prefs(context).getInt("fx_ver_code", 0);
    }

    public static int getMusicVerCode(Context context) {
        return prefs(context).getInt("music_ver_code", 0);
    }

    public static int getSubtitleVerCode(Context context) {
        return prefs(context).getInt("subtitle_ver_code", 0);
    }

    public static int getSubtitleStyleVerCode(Context context) {
        return prefs(context).getInt("subtitle_style_ver_code", 0);
    }

    public static int getSoundVerCode(Context context) {
        return prefs(context).getInt("sound_ver_code", 0);
    }

    /** Watermark removal earned through an incentive (an installed advertised app, a share). */
    public static void grantWatermarkRemoval(Context context) {
        // Only ever stores true; nothing here sets the flag back to false.
        putBoolean(context, "watermark_removal_granted", true);
    }

    public static boolean hasUsedWatermarkRemoval(Context context) {
        // Reads the flag that grantWatermarkRemoval sets, so it becomes true once removal is
        // granted and stays true.
        return getBoolean(context, "watermark_removal_granted", false);
    }

    // Lock-screen fast charge (the power ad), offered in the settings and in the exit dialog: the
    // user's switch, the server's switch, and whether the exit dialog has still to offer it once.

    public static boolean isPowerSwitchOn(Context context) {
        // The user's switch and the server's switch are kept under separate keys, and both default
        // to false.
        return getBoolean(context, KEY_POWER_SWITCH_ON, false);
    }

    public static void setPowerSwitchOn(Context context, boolean on) {
        putBoolean(context, KEY_POWER_SWITCH_ON, on);
    }

    public static boolean isPowerAdEnabled(Context context) {
        return getBoolean(context, KEY_POWER_AD_ENABLED, false);
    }

    /** The power ad's settings have come from the server. */
    public static boolean isFastChargeSupported(Context context) {
        // True once a non-empty answer is saved. TextUtils.isEmpty treats both an unsaved answer
        // and an empty saved string as not supported.
        return !TextUtils.isEmpty(AdConfigPrefs.getPowerAdResponse(context));
    }

    public static boolean isFastChargeFirstShow(Context context) {
        // Defaults to true, so it stays true until setFastChargeFirstShow(false) is stored.
        return getBoolean(context, KEY_FAST_CHARGE_FIRST_SHOW, true);
    }

    public static void setFastChargeFirstShow(Context context, boolean firstShow) {
        putBoolean(context, KEY_FAST_CHARGE_FIRST_SHOW, firstShow);
    }

    /** The settings row of the fast charge has been touched once (its "new" badge goes). */
    public static boolean isPowerSettingClicked(Context context) {
        // Defaults to false, so the badge stays until setPowerSettingClicked(true) is stored.
        return getBoolean(context, "power_setting_clicked", false);
    }

    public static void setPowerSettingClicked(Context context, boolean clicked) {
        putBoolean(context, "power_setting_clicked", clicked);
    }

    // Operation page (OperationManagerActivity): the last answer of the server and the cache version
    // it was stored under.

    public static String getOperationCache(Context context) {
        // "" when no answer has been cached.
        return prefs(context).getString("operation_cache", "");
    }

    public static void setOperationCache(Context context, String json) {
        putString(context, "operation_cache", json);
    }

    public static int getOperationCacheVersion(Context context) {
        // 0 when no cache version has been saved.
        return prefs(context).getInt("operation_cache_version", 0);
    }

    public static void setOperationCacheVersion(Context context, int version) {
        prefs(context).edit().putInt("operation_cache_version", version).apply();
    }

    // Quick trim screen (TrimQuickActivity): the trim options dialog opens by itself until it has been shown once.

    public static boolean shouldShowTrimOptionGuide(Context context) {
        // Defaults to true, so the guide opens by itself until it is stored as false.
        return getBoolean(context, "trim_option_guide", true);
    }

    public static void setShowTrimOptionGuide(Context context, boolean show) {
        putBoolean(context, "trim_option_guide", show);
    }
}
