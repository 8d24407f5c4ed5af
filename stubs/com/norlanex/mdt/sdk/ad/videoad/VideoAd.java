// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): every load ends in onADFail, none is ready.
package com.norlanex.mdt.sdk.ad.videoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads nothing, unlike the SDK's video ad: isReady is always false, show and destroy empty.
 */
public class VideoAd {

    private static final VideoAd INSTANCE = new VideoAd();

    private VideoAdListener listener;

    public static VideoAd getInstance() {
        return INSTANCE;
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Activity activity, String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADFail("no fill");
                }
            }
        });
    }

    public boolean isReady(String placementId) {
        return false;
    }

    public void show(Activity activity, String placementId) {
    }

    public void destroy(Activity activity) {
    }
}
