/*
 * BatMobi native ad of the mosaic unlock dialog (ExcitationAdDialog2); with no ad,
 * ExportMosaicAdHandle asks the next network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.ExportMosaicAdHandle;

public class BatMobiNativeAdExportMosaic extends BatMobiNativeAdBase {

    private static BatMobiNativeAdExportMosaic instance;

    private BatMobiNativeAdExportMosaic() {
        super("Mosaic_moti");
    }

    public static BatMobiNativeAdExportMosaic getInstance() {
        if (instance == null) {
            instance = new BatMobiNativeAdExportMosaic();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        ExportMosaicAdHandle.getInstance().initAd();
    }
}
