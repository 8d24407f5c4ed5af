/*
 * BatMobi native ad shown on the full screen export page; with no ad, FullScreenAdHandle asks the
 * next network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;

public class BatMobiAdFullScreen extends BatMobiNativeAdBase {

    private static BatMobiAdFullScreen instance;

    private BatMobiAdFullScreen() {
        super("Exporting_Ad");
    }

    public static BatMobiAdFullScreen getInstance() {
        if (instance == null) {
            instance = new BatMobiAdFullScreen();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        FullScreenAdHandle.getInstance().initAd();
    }
}
