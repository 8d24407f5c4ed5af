/*
 * Facebook native ad shown on the full screen export page; with no ad, FullScreenAdHandle asks the
 * next network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;

public class FaceBookAdFullScreen extends FaceBookNativeAdBase {

    private static FaceBookAdFullScreen instance;

    private FaceBookAdFullScreen() {
        super("Exporting_Ad", AdIdProvider.getInstance().getFacebookId("Exporting_Ad"));
    }

    public static FaceBookAdFullScreen getInstace() {
        if (instance == null) {
            instance = new FaceBookAdFullScreen();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        FullScreenAdHandle.getInstance().initAd();
    }
}
