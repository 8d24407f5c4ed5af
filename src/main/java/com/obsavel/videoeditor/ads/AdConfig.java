/*
 * Ad settings shared by the whole app: for each placement, the default order of ad networks its
 * handle walks when no channel list was set (each name matches a branch of that handle); the kind
 * of incentive ad last opened (incentiveADType, read by the install receivers to know what an
 * install unlocks); and the id of the screen whose ad dialog is open (AD_DIALOG_SHOW_ID).
 */
package com.obsavel.videoeditor.ads;

public class AdConfig {

    /**
     * "download_export_1080p", "download_export_gif", "download_export_mosaic",
     * "download_pro_material", "download_face_pro", "download_remove_water", "download_power_ad" or
     * "incentive_ad_vipnew_name"; empty until an incentive ad is opened.
     */
    public static String incentiveADType = "";

    public static int AD_DIALOG_SHOW_ID = 0;

    public static final String[] EXITAPP_ADS = {"BAIDU", "FACEBOOK", "ADMOB", "BAIDU_SCREEN", "ADMOB_SCREEN", "ADMOB_DEF_SCREEN", "ADTIMING"};
    public static final String[] INTERSTITIAL_ADS = {"ADMOB", "BATMOBI", "FACEBOOK", "BAIDU"};
    public static final String[] HOME_APP_WALL = {"MOBVISTA"};
    public static final String[] FULL_SCREEN_ADS = {"BAIDU", "FACEBOOK", "FACEBOOK_DEF", "BATMOBI", "ADMOB", "ADMOB_DEF", "AVAZU"};
    public static final String[] SHARE_CAMERA_ADS = {"BAIDU", "FACEBOOK", "ADMOB", "ADMOB_DEF"};
    public static final String[] STICKER_CLICK_ADS = {"FACEBOOK", "BAIDU"};
    public static final String[] FACE_PRO_CHANNEL_ADS = {"BAIDU", "FACEBOOK", "BATMOBI", "AVAZU"};
    public static final String[] EXPORT_MOSAIC_CHANNEL_ADS = {"BAIDU", "FACEBOOK", "BATMOBI", "AVAZU"};
    public static final String[] EXPORT_CHANNEL_ADS = {"BAIDU", "FACEBOOK", "BATMOBI", "AVAZU"};
    public static final String[] EXPORT_GIF_CHANNEL_ADS = {"BAIDU", "FACEBOOK", "BATMOBI", "AVAZU"};
    public static final String[] MATERIAL_PRO_CHANNEL_ADS = {"BAIDU", "FACEBOOK", "BATMOBI", "AVAZU", "ADTIMING"};
    public static final String[] WATER_MARK_CHANNEL_ADS = {"BAIDU", "FACEBOOK", "BATMOBI", "AVAZU", "MOBVISTA"};
    public static final String[] MATERIAL_LIST_ADS = {"BAIDU", "AVAZU", "ADTIMING"};
    public static final String[] MATERIAL_STORE_ADS = {"BAIDU", "AVAZU", "ADTIMING"};
    public static final String[] MY_STUDIO_ADS = {"BAIDU", "AVAZU", "ADTIMING"};
    public static final String[] SHARE_ADS = {"BAIDU", "FACEBOOK_DEF", "AVAZU", "ADTIMING"};
    public static final String[] SHARE_RESULT_SCREEN_ADS = {"BAIDU"};
    public static final String[] POWER_ADS = {"BAIDU", "AVAZU"};
}
