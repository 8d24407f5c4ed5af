/*
 * Runs the app's startup ad setup. When ads are not disabled, initAllAds asks AdTrafficControl to
 * choose ad types using the given Handler. It then records the running build variant in
 * placement_id_version and registers Facebook test devices.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.AdSettings;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.Collection;

public class AdsInitUtil {
    public static Boolean is_ads_init = false;

    public final static int PLACEMENT_ID_VERSION_NORMAL = 1;
    public final static int PLACEMENT_ID_VERSION_LABS = 2;
    public final static int PLACEMENT_ID_VERSION_LITE = 3;

    /**
     * Stays at the normal value (1) when none of the variant checks in initFacebookAd match.
     */
    public static int placement_id_version = 1; //广告place_id的type类型

    //广告初始化
    public static void initAllAds(Context context, Handler handler) {
        if (!VideoEditorApplication.adsDisabled) {
            //获取新发哪种广告供用户去初始化
            AdTrafficControl.getInstace().getShuffleAdType(context, handler);
            initFacebookAd(context,handler);
        }
    }


    private static void initFacebookAd(Context context, Handler handler) {
        // Checks run in order and the first true one wins, so a build reporting several variants
        // is treated as the earliest match.
        if (VideoEditorApplication.isNormalVersion()) {
            placement_id_version = PLACEMENT_ID_VERSION_NORMAL;
        } else if (VideoEditorApplication.isLabsVersion()) {
            placement_id_version = PLACEMENT_ID_VERSION_LABS;
        } else if (VideoEditorApplication.isLiteVersion()) {
            placement_id_version = PLACEMENT_ID_VERSION_LITE;
        }

        Collection<String> testDevices = new ArrayList<String>();
        testDevices.add("6bb358ea7e01b87a0e3d39577ec17a20");
        testDevices.add("a44c82cee10e1948db7899b993f261c1");
        testDevices.add("67a3b52e17617ebe8370323eab5d39c1");
        testDevices.add("ba07acf853c19e73e3ab3a9687c1ed62");
        testDevices.add("bf81c10b3c572e7b2023eb2e20f2c66a");
        testDevices.add("d35a9f797ab3587db06521f56c369879");
        testDevices.add("a52619fa512f8ca4e24010a6084658c1");

        // Registers the listed hashed device ids with Facebook Audience Network, so those devices
        // receive test ads instead of live ones.
        AdSettings.addTestDevices(testDevices);
    }
}
