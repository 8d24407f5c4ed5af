/*
 * Walks the networks of the watermark removal ad. The Mobvista rewarded video needs the activity in
 * front, and is skipped when there is none.
 */
package com.obsavel.videoeditor.ads.handle;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AvazuAdWaterMark;
import com.obsavel.videoeditor.ads.BaiDuNativeWaterMark;
import com.obsavel.videoeditor.ads.BatMobiNativeWaterMark;
import com.obsavel.videoeditor.ads.FaceBookNativeWaterMark;
import com.obsavel.videoeditor.ads.MobvistaRewardedAdWaterMark;

public class WaterMarkAdHandle extends AdChannelHandle {

    /**
     * Made on first use and then reused, so the watermark walk keeps one index across calls.
     */
    private static WaterMarkAdHandle instance;

    public static WaterMarkAdHandle getInstance() {
        if (instance == null) {
            instance = new WaterMarkAdHandle();
        }
        return instance;
    }

    @Override
    protected String[] getAdChannel() {
        return AdConfig.WATER_MARK_CHANNEL_ADS;
    }

    /**
     * Starts the watermark loader that matches the name, passing the empty id from initAd so it
     * uses its built-in id. The Facebook branch adds AdTrafficControl's placement id version. An
     * unmatched name loads nothing and ends the walk.
     */
    @Override
    protected void loadAd(String channelName, String adId) {
        if (channelName.equals("BAIDU")) {
            BaiDuNativeWaterMark.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("FACEBOOK")) {
            FaceBookNativeWaterMark.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), adId);
        } else if (channelName.equals("BATMOBI")) {
            BatMobiNativeWaterMark.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("AVAZU")) {
            AvazuAdWaterMark.getInstance().initAd(mContext, adId);
        } else if (channelName.equals("MOBVISTA")) {
            // The Mobvista loader gets the front activity rather than mContext, which is the
            // application context.
            if (BaseActivity.currentActivity != null) {
                MobvistaRewardedAdWaterMark.getInstance().initAds(BaseActivity.currentActivity, adId);
            } else {
                // The index has already moved past MOBVISTA before loadAd runs, so this moves
                // straight to the following network. For example, with the list BAIDU, MOBVISTA,
                // AVAZU the index is 2 here, so AVAZU is asked next. If MOBVISTA were last, initAd
                // would return and the walk would end.
                initAd();
            }
        }
    }
}
