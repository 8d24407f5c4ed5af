/*
 * Loads one native ad through the Google Mobile Ads AdLoader for the camera export result screen
 * and keeps it in a process-wide singleton. initAds picks a placement ID, attaches a success
 * listener and an AdListener, and starts the request. The result arrives later on those callbacks,
 * which set isLoaded and store the ad. Callers poll isLoaded and then read the ad with
 * getNativeAppInstallAd. A failed load hands control to ExportCameraAdHandle.initAd, which decides
 * what happens next.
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

public class AdMobForShareInstallCameraAdDef {
    private static final String TAG = "ShareAdCamera";
    /**
     * Only the success callback assigns this field. A later failed load does not clear it.
     */
    public UnifiedNativeAd mUnifiedNativeAd;

    private Context mContext;
    private String PLACEMENT_ID_NORMAL = "YOUR_ADMOB_AD_UNIT_ID_NORMAL";
    private String PLACEMENT_ID_LITE = "YOUR_ADMOB_AD_UNIT_ID_LITE";
    public String mPalcementId = "";
    private boolean isLoaded = false;

    /**
     * Created lazily on the first getInstance call, with no locking, so calls are expected on one
     * thread.
     */
    private static AdMobForShareInstallCameraAdDef sAdMobForShare;

    public static AdMobForShareInstallCameraAdDef getInstance() {
        if (null == sAdMobForShare) {
            sAdMobForShare = new AdMobForShareInstallCameraAdDef();
        }
        return sAdMobForShare;
    }

    public void initAds(Context context, String videoxAdVal) {
        this.mContext = context;

        String placementId = "";
        // The normal version is checked first. If neither version matches, placementId stays empty
        // and only videoxAdVal can supply an ID.
        if (VideoEditorApplication.isNormalVersion()) {
            placementId = PLACEMENT_ID_NORMAL;
        } else if (VideoEditorApplication.isLiteVersion()) {
            placementId = PLACEMENT_ID_LITE;
        }

        // The ID is resolved once, because later calls find mPalcementId non-empty. Example: a
        // first call with "" on the lite version stores PLACEMENT_ID_LITE, and a second call with
        // "abc" still loads that lite ID.
        mPalcementId = mPalcementId.equals("") ? getAdId(videoxAdVal, placementId) : mPalcementId;
        LogUtil.d(TAG, "AdMob palcementId=" + mPalcementId);
        AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // A null ad is recorded as not loaded, and the stored ad is left as it was.
                if (unifiedNativeAd == null) {
                    setIsLoaded(false);
                    return;
                }
                if (AdConfigPrefs.isAdToastEnabled(context)) {
                    ToastUtil.show(context, "am(d)=Camera导出结果页广告：成功", false);
                }
                LogUtil.d(TAG, "=========onAppInstallAdLoaded========");
                MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_SUCCESS", "admob-def-install");
                setIsLoaded(true);
                mUnifiedNativeAd = unifiedNativeAd;
            }
        });


        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                LogUtil.d(TAG, "=========onAdFailedToLoad=======i=" + i);
                MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_FAIL", "admob-def");
                setIsLoaded(false);
                // Lets the export camera handle choose the next step after this failure, such as
                // starting another load.
                ExportCameraAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.d(TAG, "=========onAdOpened========");
                MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_ONCLICK_SUCCESS", "admob-def");

                // Opening the ad is reported to AdsService, with isIncentiveAd false marking it as
                // a regular ad rather than an incentive one.
                Intent intent = new Intent(mContext, AdsService.class);
                intent.putExtra("isIncentiveAd", false);
                mContext.startService(intent);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public UnifiedNativeAd getNativeAppInstallAd() {
        return mUnifiedNativeAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns videoxAdVal unless it is null or empty, in which case the fallback is used. Example:
     * (null, "p") gives "p", and ("x", "p") gives "x".
     */
    private String getAdId(String videoxAdVal, String testAdId) {
        if (videoxAdVal == null || videoxAdVal.equals("")) {
            return testAdId;
        } else {
            return videoxAdVal;
        }
    }
}
