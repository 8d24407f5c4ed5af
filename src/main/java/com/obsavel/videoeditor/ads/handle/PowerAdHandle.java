/*
 * Walks the networks of the power (charging screen) ad. Both are asked for the same kind of ad,
 * incentive or not, as the Avazu power ad was last asked for.
 */
package com.obsavel.videoeditor.ads.handle;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AvazuAdPower;
import com.obsavel.videoeditor.ads.BaiDuPowerNativeAd;

public class PowerAdHandle extends AdChannelHandle {

    private static PowerAdHandle instance;

    public static PowerAdHandle getInstance() {
        if (instance == null) {
            instance = new PowerAdHandle();
        }
        return instance;
    }

    @Override
    protected String[] getAdChannel() {
        return AdConfig.POWER_ADS;
    }

    @Override
    protected void loadAd(String channelName, String adId) {
        int isIncentive = AvazuAdPower.getInstance().getIsIncentive();
        if (channelName.equals("BAIDU")) {
            BaiDuPowerNativeAd.getInstance().initAds(mContext, adId, isIncentive);
        } else if (channelName.equals("AVAZU")) {
            AvazuAdPower.getInstance().initAd(mContext, adId, isIncentive);
        }
    }
}
