/*
 * Walks the networks of the GIF export unlock ad (ExportGifAdDialog).
 */
package com.obsavel.videoeditor.ads.handle;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AvazuAdExportGif;
import com.obsavel.videoeditor.ads.BaiDuAdExportGif;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExportGif;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExportGif;

public class ExportGifAdHandle extends AdChannelHandle {

    /**
     * One shared handle for the GIF placement, made by the first getInstance call, so a single
     * walk index is kept across calls.
     */
    private static ExportGifAdHandle instance;

    public static ExportGifAdHandle getInstance() {
        if (instance == null) {
            instance = new ExportGifAdHandle();
        }
        return instance;
    }

    @Override
    protected String[] getAdChannel() {
        return AdConfig.EXPORT_GIF_CHANNEL_ADS;
    }

    /**
     * Maps the network name to its GIF-export loader. The id is the empty one from initAd, so the
     * loader falls back to its own. The Facebook loader also takes AdTrafficControl's placement id
     * version. An unknown name starts nothing, which ends the walk at that entry.
     */
    @Override
    protected void loadAd(String channelName, String adId) {
        if (channelName.equals("BAIDU")) {
            BaiDuAdExportGif.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("FACEBOOK")) {
            FaceBookNativeAdExportGif.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), adId);
        } else if (channelName.equals("BATMOBI")) {
            BatMobiNativeAdExportGif.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("AVAZU")) {
            AvazuAdExportGif.getInstance().initAd(mContext, adId);
        }
    }
}
