/*
 * Walks the networks of the ad in the material list.
 */
package com.obsavel.videoeditor.ads.handle;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdTimingMaterialListAd;
import com.obsavel.videoeditor.ads.AvazuAdMaterialLite;
import com.obsavel.videoeditor.ads.BaiduAdMaterialList;

public class MaterialListAdHandle extends AdChannelHandle {

    /**
     * One handle for the material list, made on first use, so its walk index survives between
     * calls.
     */
    private static MaterialListAdHandle instance;

    public static MaterialListAdHandle getInstance() {
        if (instance == null) {
            instance = new MaterialListAdHandle();
        }
        return instance;
    }

    @Override
    protected String[] getAdChannel() {
        return AdConfig.MATERIAL_LIST_ADS;
    }

    /**
     * Only BAIDU, AVAZU and ADTIMING are handled; any other name in MATERIAL_LIST_ADS loads
     * nothing and the walk stops there. The AdTiming loader is started through onLoadAd, the
     * others through their init methods.
     */
    @Override
    protected void loadAd(String channelName, String adId) {
        if (channelName.equals("BAIDU")) {
            BaiduAdMaterialList.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("AVAZU")) {
            AvazuAdMaterialLite.getInstance().initAd(mContext, adId);
        } else if (channelName.equals("ADTIMING")) {
            AdTimingMaterialListAd.getInstance().onLoadAd(mContext, adId);
        }
    }
}
