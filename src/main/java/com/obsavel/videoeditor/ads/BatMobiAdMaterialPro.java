/*
 * BatMobi native ad of the pro material unlock dialogs (MaterialAdDialog, ExcitationAdDialog); with
 * no ad, MaterialProAdHandle asks the next network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.MaterialProAdHandle;

public class BatMobiAdMaterialPro extends BatMobiNativeAdBase {

    private static BatMobiAdMaterialPro instance;

    private BatMobiAdMaterialPro() {
        super("Material_list_moti");
    }

    public static BatMobiAdMaterialPro getInstance() {
        if (instance == null) {
            instance = new BatMobiAdMaterialPro();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        MaterialProAdHandle.getInstance().initAd();
    }
}
