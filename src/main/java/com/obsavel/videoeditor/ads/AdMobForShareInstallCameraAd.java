/*
 * Keeps one shared loader for the camera export result page's native ad, loaded as a
 * UnifiedNativeAd through the Google Mobile Ads AdLoader. initAds picks the ad unit id by app
 * version and starts an asynchronous load. The listeners set isLoaded and keep the ad for
 * getNativeAppInstallAd. A failure logs two analytics events and calls
 * ExportCameraAdHandle.getInstance().initAd(), and opening the ad starts AdsService. Unlike the
 * exit-page loader, it keeps no failure counter and shows no failure toast.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.ExportCameraAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

/**
 * Camera导出结果页广告
 */

public class AdMobForShareInstallCameraAd {

    private static final String TAG = "ShareAdCamera";
    public UnifiedNativeAd mUnifiedNativeAd;
    private static AdMobForShareInstallCameraAd sAdMobForShare;
    private Context mContext;
    public String mPalcementId = "";
    private String PLACEMENT_ID_NORMAL = "YOUR_ADMOB_AD_UNIT_ID_NORMAL";// 正式商店版广告位
    private String PLACEMENT_ID_LITE = "YOUR_ADMOB_AD_UNIT_ID_LITE";  // Lite商店版广告位
    private boolean isLoaded = false;

    /**
     * Creates the single instance on first call; all callers share its ad, flag, id and stored
     * context.
     */
    public static AdMobForShareInstallCameraAd getInstance() {
        if (sAdMobForShare == null) {
            sAdMobForShare = new AdMobForShareInstallCameraAd();
        }
        return sAdMobForShare;
    }

    public void initAds(final Context context, String palcementId) {
        mContext = context;

        // AdMob广告位判定
        String id = "";
        // The normal-version check wins if both flags are set; if neither is set, no version id is
        // picked here and the caller's id must supply one.
        if (VideoEditorApplication.isNormalVersion()) {
            id = PLACEMENT_ID_NORMAL;
        } else if (VideoEditorApplication.isLiteVersion()) {
            id = PLACEMENT_ID_LITE;
        }

        // The id is fixed once set: a null or empty argument falls back to the version id, and
        // later calls reuse the first id whatever they pass.
        mPalcementId = mPalcementId.equals("") ? getAdId(palcementId, id) : mPalcementId;
        LogUtil.d(TAG, "AdMob palcementId=" + mPalcementId);
        AdLoader.Builder builder = new AdLoader.Builder(mContext, this.mPalcementId);
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // A null ad counts as a failed load and leaves any earlier ad in place.
                        if (unifiedNativeAd == null) {
                            setIsLoaded(false);
                            return;
                        }
                        if (AdConfigPrefs.isAdToastEnabled(context)) {
                            ToastUtil.showToast(context, "am=Camera导出结果页广告：成功", false);
                        }
                        LogUtil.d(TAG, "=========onAppInstallAdLoaded========");
                        // A success is reported under two event names, one for the camera page and
                        // one for the share page.
                        MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_SUCCESS",
                                "admob-install");
                        MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_SUCCESS", "admob-install");
                        setIsLoaded(true);
                        mUnifiedNativeAd = unifiedNativeAd;

                    }
                });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                LogUtil.d(TAG, "=========onAdFailedToLoad=======i=" + i);
                MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_FAIL", "admob");
                MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_FAIL", "admob");
                // isLoaded goes false on failure, but mUnifiedNativeAd still holds any ad from an
                // earlier success.
                setIsLoaded(false);//重置true为false，重新初始化
                ExportCameraAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdOpened() {

                super.onAdOpened();
                LogUtil.d(TAG, "=========onAdOpened========");
                MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_ONCLICK_SUCCESS", "admob");

                // Opening the ad starts AdsService with isIncentiveAd false, using the context
                // from the latest initAds call.
                Intent startAdsIntent = new Intent(mContext,
                        AdsService.class);
                startAdsIntent.putExtra("isIncentiveAd", false);
                mContext.startService(startAdsIntent);
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Returns the last UnifiedNativeAd delivered, or null before any success.
     */
    public UnifiedNativeAd getNativeAppInstallAd() {
        return mUnifiedNativeAd;
    }

    public boolean isLoaded() {
        return this.isLoaded;
    }

    public void setIsLoaded(boolean status) {
        this.isLoaded = status;
    }

    private String getAdId(String palcementId, String defaultId) {
        if (palcementId == null || palcementId.equals("")) {
            return defaultId;
        } else {
            return palcementId;
        }
    }

}
