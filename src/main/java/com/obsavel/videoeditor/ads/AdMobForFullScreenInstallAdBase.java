/*
 * An AdMob native ad (app install or content) for the full screen export page. initAds resolves
 * the placement id once (the given one, else AdIdProvider's for the key) and loads; when no ad
 * comes, FullScreenAdHandle asks its next network. FullScreenAdController shows whichever kind
 * arrived.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

public abstract class AdMobForFullScreenInstallAdBase {

    /**
     * The placement key doubles as the log tag.
     */
    private final String TAG;
    private Context mContext;
    private NativeAppInstallAd mNativeAppInstallAd;
    private NativeContentAd mNativeContentAd;
    /**
     * True only after an ad arrived; a failed load sets it back to false.
     */
    private boolean isLoaded = false;
    /**
     * Empty until the first initAds; once set, later initAds calls keep it and ignore their
     * argument.
     */
    public String mPalcementId = "";

    /** @param placementKey the placement's key in AdIdProvider, e.g. "Exporting_Ad" */
    protected AdMobForFullScreenInstallAdBase(String placementKey) {
        TAG = placementKey;
    }

    /**
     * Each call starts a new load. Whichever ad kind arrives clears the other, so after a load at
     * most one getter returns non-null, and both return null before any load.
     */
    public void initAds(Context context, String palcementId) {
        mContext = context;
        // With mPalcementId empty and a null argument, this takes AdIdProvider's id for the key; a
        // later call with "abc" keeps that first id.
        mPalcementId = mPalcementId.equals("") ? getAdId(palcementId, AdIdProvider.getInstance().getAdmobId(TAG)) : mPalcementId;
        LogUtil.d(TAG, "admob initAds mPalcementId=" + mPalcementId);
        AdLoader adLoader = new AdLoader.Builder(context, mPalcementId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        mNativeAppInstallAd = nativeAppInstallAd;
                        mNativeContentAd = null;
                        isLoaded = true;
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        mNativeContentAd = nativeContentAd;
                        mNativeAppInstallAd = null;
                        isLoaded = true;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        LogUtil.d(TAG, "admob onAdFailedToLoad " + errorCode);
                        // isLoaded turns false before the shared handle is asked to initAd again,
                        // so a caller checking it sees no ad ready.
                        isLoaded = false;
                        FullScreenAdHandle.getInstance().initAd();
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening the ad starts AdsService with isIncentiveAd false.
                        Intent intent = new Intent(mContext, AdsService.class);
                        intent.putExtra("isIncentiveAd", false);
                        mContext.startService(intent);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public NativeAppInstallAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }

    public NativeContentAd getNativeContentAd() {
        return mNativeContentAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    private String getAdId(String adId, String defaultId) {
        // A null or empty id falls back to defaultId.
        return (adId == null || adId.equals("")) ? defaultId : adId;
    }
}
