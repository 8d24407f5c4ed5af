/*
 * Facebook native ad of the mosaic unlock dialog (ExcitationAdDialog2); with no ad,
 * ExportMosaicAdHandle asks the next network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.ExportMosaicAdHandle;

public class FaceBookNativeAdExportMosaic extends FaceBookNativeAdBase {

    private static FaceBookNativeAdExportMosaic instance;

    private FaceBookNativeAdExportMosaic() {
        super("exportMosaicAd", "YOUR_FACEBOOK_PLACEMENT_ID_EXPORT_MOSAIC");
    }

    public static FaceBookNativeAdExportMosaic getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeAdExportMosaic();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        ExportMosaicAdHandle.getInstance().initAd();
    }
}
