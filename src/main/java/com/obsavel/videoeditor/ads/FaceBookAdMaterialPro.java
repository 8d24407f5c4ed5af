/*
 * Facebook native ad of the pro material unlock dialogs (MaterialAdDialog, ExcitationAdDialog);
 * with no ad, MaterialProAdHandle asks the next network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.MaterialProAdHandle;

public class FaceBookAdMaterialPro extends FaceBookNativeAdBase {

    private static FaceBookAdMaterialPro instance;

    private FaceBookAdMaterialPro() {
        super("materialProAd", "YOUR_FACEBOOK_PLACEMENT_ID_MATERIAL_PRO");
    }

    public static FaceBookAdMaterialPro getInstace() {
        if (instance == null) {
            instance = new FaceBookAdMaterialPro();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        MaterialProAdHandle.getInstance().initAd();
    }
}
