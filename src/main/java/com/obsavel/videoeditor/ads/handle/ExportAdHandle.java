/*
 * Walks the networks of the 1080p export unlock ad (IncentiveAdDialog).
 */
package com.obsavel.videoeditor.ads.handle;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AvazuAdExport;
import com.obsavel.videoeditor.ads.BaiDuAdExport;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExport;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExport;

/**
 * Holds the walk for the 1080p export placement. Each initAd call moves one step along
 * AdConfig.EXPORT_CHANNEL_ADS, and this class turns each network name into a call on that
 * network's export loader.
 */
public class ExportAdHandle extends AdChannelHandle {

    /**
     * Created on the first getInstance call and reused after that, so the walk index kept in
     * AdChannelHandle carries over between calls.
     */
    private static ExportAdHandle instance;

    public static ExportAdHandle getInstance() {
        if (instance == null) {
            instance = new ExportAdHandle();
        }
        return instance;
    }

    @Override
    protected String[] getAdChannel() {
        return AdConfig.EXPORT_CHANNEL_ADS;
    }

    /**
     * Starts the export loader whose network name matches. initAd always passes an empty id, so
     * every loader uses its built-in one. The Facebook loader also gets AdTrafficControl's
     * placement id version. A name with no branch here loads nothing, so no later network is
     * asked.
     */
    @Override
    protected void loadAd(String channelName, String adId) {
        if (channelName.equals("BAIDU")) {
            BaiDuAdExport.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("FACEBOOK")) {
            FaceBookNativeAdExport.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), adId);
        } else if (channelName.equals("BATMOBI")) {
            BatMobiNativeAdExport.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("AVAZU")) {
            AvazuAdExport.getInstance().initAd(mContext, adId);
        }
    }
}
