/*
 * BatMobi native ad of the watermark removal offer; with no ad, WaterMarkAdHandle asks the next
 * network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.WaterMarkAdHandle;

public class BatMobiNativeWaterMark extends BatMobiNativeAdBase {

    private static BatMobiNativeWaterMark instance;

    private BatMobiNativeWaterMark() {
        super("WaterMark");
    }

    public static BatMobiNativeWaterMark getInstance() {
        if (instance == null) {
            instance = new BatMobiNativeWaterMark();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        WaterMarkAdHandle.getInstance().initAd();
    }
}
