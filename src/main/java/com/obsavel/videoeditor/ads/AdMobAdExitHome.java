/*
 * Keeps one shared loader for the exit-page native app-install ad, using the Google Mobile Ads
 * AdLoader. initAds fixes the ad unit id and starts an asynchronous load, and the listeners record
 * the outcome in isLoaded and keep the delivered ad for getNativeAppInstallAd. A failure sends
 * analytics events and calls ExitAdHandle.getInstance().initAd(), and opening the ad starts
 * AdsService. The ad stays null until a load succeeds, so callers check isLoaded first.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

/**
 * 退出页面广告
 */

public class AdMobAdExitHome {

    private static final String TAG = "exit_ad";
    public NativeContentAd mNativeContentAd;
    private NativeAppInstallAd mUnifiedNativeAd;
    private static AdMobAdExitHome sAdMobForShare;
    private Context mContext;
    public String mPalcementId = "";
    private boolean isLoaded = false;
    /**
     * Counts load failures over the singleton's lifetime and is used only to decide whether the
     * debug failure toast shows.
     */
    private int loadAdNumber = 0;

    /**
     * Creates the single instance on first call; every caller shares its ad, flag and stored
     * context.
     */
    public static AdMobAdExitHome getInstance() {
        if (sAdMobForShare == null) {
            sAdMobForShare = new AdMobAdExitHome();
        }
        return sAdMobForShare;
    }

    public void initAds(final Context context, String palcementId) {
        mContext = context;

        String PLACEMENT_ID_ExitHome = AdIdProvider.getInstance().getAdmobId("exit_ad");

        // The id is fixed on the first call: a null or empty argument falls back to the provider's
        // "exit_ad" id, and any later call reuses that id whatever it passes.
        mPalcementId = mPalcementId.equals("") ? getAdId(palcementId, PLACEMENT_ID_ExitHome) : mPalcementId;
        LogUtil.d(TAG, "==========palcement_id_version=" + mPalcementId);
        AdLoader.Builder builder = new AdLoader.Builder(mContext, this.mPalcementId);
        builder.forAppInstallAd(
                new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                        if (unifiedNativeAd == null) {
                            setIsLoaded(false);
                            return;
                        }
                        // The success toast shows only when the ad-toast preference is on.
                        if (AdConfigPrefs.isAdToastEnabled(context)){
                            ToastUtil.showToast(mContext, "am=退出广告广告：成功", false);
                        }
                        LogUtil.d(TAG, "=========onAppInstallAdLoaded========");
                        MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_SUCCESS", "am_install");
                        setIsLoaded(true);
                        mUnifiedNativeAd = unifiedNativeAd;

                    }
                });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // No toast on the first failure: loadAdNumber is 0 and is then raised to 1, so
                // from the next failure on the toast shows in debug mode.
                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())){
                    ToastUtil.showToast(mContext, "am=退出广告广告：失败", false);
                }
                loadAdNumber++;
                LogUtil.d(TAG, "=========onAdFailedToLoad=======i=" + i);
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_INIT_FAIL", "admob");
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_FAIL", "am");
                // isLoaded goes false on failure, but mUnifiedNativeAd still holds any ad from an
                // earlier success.
                setIsLoaded(false);
                ExitAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.d(TAG, "=========onAdOpened========");
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_ONCLICK_SUCCESS", "am");

                // Opening the ad starts AdsService with isIncentiveAd false, using the context
                // kept from the latest initAds call.
                Intent startAdsIntent = new Intent(mContext,
                        AdsService.class);
                startAdsIntent.putExtra("isIncentiveAd", false);
                mContext.startService(startAdsIntent);
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    public NativeAppInstallAd getNativeAppInstallAd() {
        return mUnifiedNativeAd;
    }

    public boolean isLoaded() {
        return this.isLoaded;
    }

    public void setIsLoaded(boolean status) {
        this.isLoaded = status;
    }

    /**
     * Returns the given id unless it is null or empty, in which case defaultId is used.
     */
    private String getAdId(String palcementId, String defaultId) {
        if (palcementId == null || palcementId.equals("")){
            return defaultId;
        } else {
            return palcementId;
        }
    }

}
