/*
 * BatMobi native ad of the face material unlock; with no ad, FaceMaterialProAdHandle asks the next
 * network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.FaceMaterialProAdHandle;

public class BatMobiNativeAdFacePro extends BatMobiNativeAdBase {

    private static BatMobiNativeAdFacePro instance;

    private BatMobiNativeAdFacePro() {
        super("faceProAd");
    }

    public static BatMobiNativeAdFacePro getInstance() {
        if (instance == null) {
            instance = new BatMobiNativeAdFacePro();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        FaceMaterialProAdHandle.getInstance().initAd();
    }
}
