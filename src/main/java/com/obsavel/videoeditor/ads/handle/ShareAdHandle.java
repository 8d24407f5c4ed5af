/*
 * Walks the networks of the ad on the share screen.
 */
package com.obsavel.videoeditor.ads.handle;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdTimingForShareAd;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AvazuAdShare;
import com.obsavel.videoeditor.ads.BaiduAdShare;
import com.obsavel.videoeditor.ads.FaceBookAdShareDef;

public class ShareAdHandle extends AdChannelHandle {

    /**
     * Single share-screen handle, made on the first getInstance call, so the walk index persists
     * between calls.
     */
    private static ShareAdHandle instance;

    public static ShareAdHandle getInstance() {
        if (instance == null) {
            instance = new ShareAdHandle();
        }
        return instance;
    }

    @Override
    protected String[] getAdChannel() {
        return AdConfig.SHARE_ADS;
    }

    /**
     * The Facebook entry here must be spelled "FACEBOOK_DEF". A plain "FACEBOOK" in SHARE_ADS
     * matches no branch, loads nothing and stops the walk. The Facebook loader also gets
     * AdTrafficControl's placement id version, and AdTiming loads through onLoadAd.
     */
    @Override
    protected void loadAd(String channelName, String adId) {
        if (channelName.equals("BAIDU")) {
            BaiduAdShare.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("FACEBOOK_DEF")) {
            FaceBookAdShareDef.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), adId);
        } else if (channelName.equals("AVAZU")) {
            AvazuAdShare.getInstance().initAd(mContext, adId);
        } else if (channelName.equals("ADTIMING")) {
            AdTimingForShareAd.getInstance().onLoadAd(mContext, adId);
        }
    }
}
