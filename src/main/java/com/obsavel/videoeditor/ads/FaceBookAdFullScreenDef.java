/*
 * Facebook native ad of the full screen export page from the default placement, tried after
 * FaceBookAdFullScreen; with no ad, FullScreenAdHandle asks the next network.
 */
package com.obsavel.videoeditor.ads;

import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;

public class FaceBookAdFullScreenDef extends FaceBookNativeAdBase {

    private static FaceBookAdFullScreenDef instance;

    private FaceBookAdFullScreenDef() {
        super("Exporting_Ad_DEF", AdIdProvider.getInstance().getFacebookId("Exporting_Ad_DEF"));
    }

    public static FaceBookAdFullScreenDef getInstace() {
        if (instance == null) {
            instance = new FaceBookAdFullScreenDef();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        FullScreenAdHandle.getInstance().initAd();
    }
}
