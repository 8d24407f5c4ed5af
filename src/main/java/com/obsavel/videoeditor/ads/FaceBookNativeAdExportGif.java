/*
 * Facebook native ad of the GIF export unlock dialog (ExportGifAdDialog); with no ad,
 * ExportGifAdHandle asks the next network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.ExportGifAdHandle;

public class FaceBookNativeAdExportGif extends FaceBookNativeAdBase {

    private static FaceBookNativeAdExportGif instance;

    private FaceBookNativeAdExportGif() {
        super("exportGifAd", "YOUR_FACEBOOK_PLACEMENT_ID_EXPORT_GIF");
    }

    public static FaceBookNativeAdExportGif getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeAdExportGif();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        ExportGifAdHandle.getInstance().initAd();
    }
}
