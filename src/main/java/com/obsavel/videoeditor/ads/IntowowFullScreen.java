/*
 * The Intowow native (video) ad of the full screen export page. initAds loads one ad unless a
 * load is already under way; the result is broadcast to FullScreenExportActivity:
 * "ad_intowow_first_show" for the first ad, "ad_intowow_show" for later ones and
 * "ad_intowow_show_failed" when none came. The page calls setAdLoading(false) when it closes.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.intowow.sdk.Ad;
import com.intowow.sdk.AdError;
import com.intowow.sdk.AdListener;
import com.intowow.sdk.NativeAd;
import com.obsavel.videoeditor.tool.LogUtil;

public class IntowowFullScreen {

    private static final String TAG = "FullScreenAD";
    private static final String PLACEMENT_ID = "YOUR_INTOWOW_PLACEMENT_ID_EXPORT";
    private static final long LOAD_TIMEOUT = 10000;
    private static IntowowFullScreen instance;
    private NativeAd mNativeAd;
    private boolean isAdLoading = false;
    private boolean isLoadedSuccess = false;
    /** Video ads start muted. */
    public boolean mIsSilentStart = true;

    public static IntowowFullScreen getInstance() {
        if (instance == null) {
            instance = new IntowowFullScreen();
        }
        return instance;
    }

    public void initAds(final Context context) {
        if (isAdLoading) {
            return;
        }
        isAdLoading = true;
        final NativeAd nativeAd = new NativeAd(context, PLACEMENT_ID);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtil.log(TAG, "intowow onError " + adError.getErrorMessage());
                context.sendBroadcast(new Intent("ad_intowow_show_failed"));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                String action = isLoadedSuccess ? "ad_intowow_show" : "ad_intowow_first_show";
                mNativeAd = nativeAd;
                isLoadedSuccess = true;
                context.sendBroadcast(new Intent(action));
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.log(TAG, "intowow onAdClicked");
            }
        });
        nativeAd.loadAd(LOAD_TIMEOUT);
    }

    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }

    public boolean isLoadedSuccess() {
        return isLoadedSuccess;
    }

    public void setAdLoading(boolean isAdLoading) {
        this.isAdLoading = isAdLoading;
    }
}
