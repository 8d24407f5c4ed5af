/*
 * Walks the networks of the pro material unlock ad (MaterialAdDialog, ExcitationAdDialog).
 */
package com.obsavel.videoeditor.ads.handle;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdTimingMaterialProAd;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AvazuAdMaterialPro;
import com.obsavel.videoeditor.ads.BaiDuAdMaterialPro;
import com.obsavel.videoeditor.ads.BatMobiAdMaterialPro;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialPro;

public class MaterialProAdHandle extends AdChannelHandle {

    /**
     * Made by the first getInstance call and kept afterwards, so the same walk index serves both
     * unlock dialogs that ask this placement.
     */
    private static MaterialProAdHandle instance;

    public static MaterialProAdHandle getInstance() {
        if (instance == null) {
            instance = new MaterialProAdHandle();
        }
        return instance;
    }

    @Override
    protected String[] getAdChannel() {
        return AdConfig.MATERIAL_PRO_CHANNEL_ADS;
    }

    /**
     * Picks one of five pro-material loaders by network name, passing the empty id from initAd so
     * the loader uses its built-in id. The Facebook branch also passes AdTrafficControl's
     * placement id version. AdTiming loads through onLoadAd. A name that matches none of the five
     * starts nothing, and the walk goes no further.
     */
    @Override
    protected void loadAd(String channelName, String adId) {
        if (channelName.equals("BAIDU")) {
            BaiDuAdMaterialPro.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("FACEBOOK")) {
            FaceBookAdMaterialPro.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), adId);
        } else if (channelName.equals("BATMOBI")) {
            BatMobiAdMaterialPro.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("AVAZU")) {
            AvazuAdMaterialPro.getInstance().initAd(mContext, adId);
        } else if (channelName.equals("ADTIMING")) {
            AdTimingMaterialProAd.getInstance().onLoadAd(mContext, adId);
        }
    }
}
