// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): every load ends in onADFail.
package com.norlanex.mdt.sdk.ad.interstitialAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlanex.mdt.sdk.ad.Ad;

/**
 * Loads nothing for its placement, unlike the SDK's interstitial; show and destroy are empty here.
 */
public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setListener(InterstitialAdListener listener) {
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

    public void show(Context context) {
    }

    @Override
    public void destroy(Context context) {
    }
}
