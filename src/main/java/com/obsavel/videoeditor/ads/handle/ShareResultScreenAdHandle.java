/*
 * Walks the networks of the interstitial ad after a share (onLoadAdHandle asks the next one).
 */
package com.obsavel.videoeditor.ads.handle;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.BaiduInterstitialShareResultAd;

public class ShareResultScreenAdHandle extends AdChannelHandle {

    private static ShareResultScreenAdHandle instance;

    public static ShareResultScreenAdHandle getInstance() {
        if (instance == null) {
            instance = new ShareResultScreenAdHandle();
        }
        return instance;
    }

    /**
     * Asks the next network without going back to the first, unlike onUpdateAd. Once the index is
     * past the list's end, it does nothing.
     */
    public void onLoadAdHandle() {
        initAd();
    }

    @Override
    protected String[] getAdChannel() {
        return AdConfig.SHARE_RESULT_SCREEN_ADS;
    }

    /**
     * Only BAIDU is handled; for any other name nothing loads and the walk stops.
     */
    @Override
    protected void loadAd(String channelName, String adId) {
        if (channelName.equals("BAIDU")) {
            BaiduInterstitialShareResultAd.getInstance().initAds(mContext, adId);
        }
    }
}
