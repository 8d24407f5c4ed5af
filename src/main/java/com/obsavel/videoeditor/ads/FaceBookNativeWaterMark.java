/*
 * Facebook native ad of the watermark removal offer; with no ad, WaterMarkAdHandle asks the next
 * network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.WaterMarkAdHandle;

public class FaceBookNativeWaterMark extends FaceBookNativeAdBase {

    private static FaceBookNativeWaterMark instance;

    private FaceBookNativeWaterMark() {
        super("WaterMark", "YOUR_FACEBOOK_PLACEMENT_ID_WATERMARK");
    }

    public static FaceBookNativeWaterMark getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeWaterMark();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        WaterMarkAdHandle.getInstance().initAd();
    }
}
