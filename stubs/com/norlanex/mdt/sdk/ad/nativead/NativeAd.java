// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): every load ends in onADFail.
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlanex.mdt.sdk.ad.Ad;

/**
 * Loads nothing for its placement, unlike the SDK's native ad; destroy is empty here.
 */
public class NativeAd implements Ad {

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADFail("no fill");
                }
            }
        });
    }

    public NativeAdView getNativeAdView(Context context) {
        return new NativeAdView(context);
    }

    @Override
    public void destroy(Context context) {
    }
}
