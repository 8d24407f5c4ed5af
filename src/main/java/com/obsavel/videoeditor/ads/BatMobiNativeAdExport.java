/*
 * BatMobi native ad of the 1080p export unlock dialog (IncentiveAdDialog); with no ad,
 * ExportAdHandle asks the next network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.ExportAdHandle;

public class BatMobiNativeAdExport extends BatMobiNativeAdBase {

    private static BatMobiNativeAdExport instance;

    private BatMobiNativeAdExport() {
        super("1080P_moti");
    }

    public static BatMobiNativeAdExport getInstance() {
        if (instance == null) {
            instance = new BatMobiNativeAdExport();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        ExportAdHandle.getInstance().initAd();
    }
}
