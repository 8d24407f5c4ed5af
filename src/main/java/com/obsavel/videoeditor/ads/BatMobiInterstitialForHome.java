/*
 * BatMobi interstitial ad of the home screen. initAds resolves the unit id once (the given one,
 * else AdIdProvider's "home_interstitial") and loads; with no ad, HomeInterstitialAdHandle asks
 * the next network.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.mnt.AdError;
import com.mnt.BatAdBuild;
import com.mnt.BatAdType;
import com.mnt.BatSDK;
import com.mnt.IAdListener;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.tool.LogUtil;

/**
 * A single lazily created instance keeps, in public fields, the resolved unit id and the most
 * recently loaded ad object. Each initAds call starts a fresh load against that id, and the
 * listener either stores what arrives or passes control to the placement's handle.
 */
public class BatMobiInterstitialForHome {

    /**
     * Doubles as the AdIdProvider key and the log tag.
     */
    private static final String TAG = "home_interstitial";
    private static BatMobiInterstitialForHome instance;
    public String mBatMobiID = "";
    /**
     * Typed Object because the SDK callback delivers Object. Only a successful load replaces it,
     * so a failed load leaves the previous ad in place.
     */
    public Object mInterstitialAd;

    public static BatMobiInterstitialForHome getInstance() {
        if (instance == null) {
            instance = new BatMobiInterstitialForHome();
        }
        return instance;
    }

    public void initAds(Context context, String batMobiId) {
        // Once set, the id is kept: a later call with a different batMobiId still loads the first
        // id.
        if (mBatMobiID.equals("")) {
            mBatMobiID = (batMobiId == null || batMobiId.equals("")) ? AdIdProvider.getInstance().getAdUnitId(TAG) : batMobiId;
        }
        LogUtil.d(TAG, "batmobi interstitial id=" + mBatMobiID);
        BatSDK.load(new BatAdBuild.Builder(context, mBatMobiID, BatAdType.INTERSTITIAL.getType(), new IAdListener() {
            @Override
            public void onAdLoadFinish(Object ad) {
                LogUtil.d(TAG, "batmobi interstitial loaded");
                mInterstitialAd = ad;
            }

            @Override
            public void onAdError(AdError adError) {
                LogUtil.d(TAG, "batmobi interstitial onAdError " + adError.getMsg());
                HomeInterstitialAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked() {
            }
        }).build());
    }
}
