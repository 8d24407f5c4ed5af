/*
 * The AdMob interstitial ad of the share screen. getInstance creates and loads it once, with the
 * "Share_Ad" unit from AdIdProvider; isLoaded tells whether it has arrived.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.tool.LogUtil;

/**
 * Static fields hold one ad and its flag, shared by all callers. Only the listener sets the flag:
 * true on load and false on failure.
 */
public class InterstitialAdUtil {

    private static final String TAG = "Share_Ad";
    private static InterstitialAd sInterstitialAd;
    private static boolean isLoaded = false;

    public static void getInstance(Context context) {
        // Returns at once once the ad exists, even if its load failed, so this class never
        // requests a second load.
        if (sInterstitialAd != null) {
            return;
        }
        sInterstitialAd = new InterstitialAd(context);
        sInterstitialAd.setAdUnitId(AdIdProvider.getInstance().getAdmobId(TAG));
        sInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtil.d(TAG, "admob interstitial onAdFailedToLoad " + errorCode);
                isLoaded = false;
            }
        });
        sInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Stays false until the first load succeeds; after that, only a failure callback sets it back
     * to false.
     */
    public static boolean isLoaded() {
        return isLoaded;
    }
}
