/*
 * Walks the networks of the ad in the material store.
 */
package com.obsavel.videoeditor.ads.handle;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdTimingMaterialStoreAd;
import com.obsavel.videoeditor.ads.AvazuAdMaterialStore;
import com.obsavel.videoeditor.ads.BaiduAdMaterialStore;

public class MaterialStoreAdHandle extends AdChannelHandle {

    /**
     * Shared handle for the material store, created on first use, so one walk index is kept for
     * the placement.
     */
    private static MaterialStoreAdHandle instance;

    public static MaterialStoreAdHandle getInstance() {
        if (instance == null) {
            instance = new MaterialStoreAdHandle();
        }
        return instance;
    }

    @Override
    protected String[] getAdChannel() {
        return AdConfig.MATERIAL_STORE_ADS;
    }

    /**
     * Handles BAIDU, AVAZU and ADTIMING only; any other entry in MATERIAL_STORE_ADS loads nothing,
     * so the walk ends there. AdTiming is started through onLoadAd, and the others through their
     * init methods.
     */
    @Override
    protected void loadAd(String channelName, String adId) {
        if (channelName.equals("BAIDU")) {
            BaiduAdMaterialStore.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("AVAZU")) {
            AvazuAdMaterialStore.getInstance().initAd(mContext, adId);
        } else if (channelName.equals("ADTIMING")) {
            AdTimingMaterialStoreAd.getInstance().onLoadAd(mContext, adId);
        }
    }
}
