/*
 * BatMobi native ad of the GIF export unlock dialog (ExportGifAdDialog); with no ad,
 * ExportGifAdHandle asks the next network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.ExportGifAdHandle;

public class BatMobiNativeAdExportGif extends BatMobiNativeAdBase {

    private static BatMobiNativeAdExportGif instance;

    private BatMobiNativeAdExportGif() {
        super("Gif_moti");
    }

    public static BatMobiNativeAdExportGif getInstance() {
        if (instance == null) {
            instance = new BatMobiNativeAdExportGif();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        ExportGifAdHandle.getInstance().initAd();
    }
}
