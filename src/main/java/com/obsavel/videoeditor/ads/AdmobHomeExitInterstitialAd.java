/*
 * Preloads one Google Mobile Ads interstitial used as the exit ad and shows it on request.
 * initInterstitialAd builds the InterstitialAd only once. It sets the ad unit from a caller id or
 * the app variant, attaches a listener and starts the first load through onLoadAd. The listener
 * keeps isLoaded in step with load results, calls ExitAdHandle.initAd after a failed load, and
 * broadcasts action_close_screen_ad when the ad is closed. Every callback uses the mContext set by
 * the latest initInterstitialAd call.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdmobHomeExitInterstitialAd {
    private static final String TAG = "admob_home_exit_interstitial";
    private static AdmobHomeExitInterstitialAd mFaceBookNativeAd;
    public AdView adView;
    private InterstitialAd interstitialAd;
    private Context mContext;



    private String PLACEMENT_ID_01 = "YOUR_ADMOB_AD_UNIT_ID_01";
    private String PLACEMENT_ID_02 = "YOUR_ADMOB_AD_UNIT_ID_02";
    private String PLACEMENT_ID_03 = "YOUR_ADMOB_AD_UNIT_ID_03";
    private String PLACEMENT_ID_05 = "YOUR_ADMOB_AD_UNIT_ID_05";
    private String PLACEMENT_ID_06 = "YOUR_ADMOB_AD_UNIT_ID_06";

    private boolean isLoaded = false;
    public String mPalcementId = "";



    /**
     * Creates the shared instance on first use and returns the same one afterwards.
     */
    public static AdmobHomeExitInterstitialAd getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new AdmobHomeExitInterstitialAd();
        }
        return mFaceBookNativeAd;
    }


    public void initInterstitialAd(final Context context, String placementId) {

        // mContext is updated before the early return, so a repeat call changes the context the
        // existing listener uses without building or loading a new ad.
        this.mContext = context;
        if (interstitialAd != null) {
            return;
        }
        // Starts from PLACEMENT_ID_01, so pId is non-empty even when no variant check matches.
        String pId = PLACEMENT_ID_01;
        if (VideoEditorApplication.getInstance().isAppVariant01()) {
            pId = PLACEMENT_ID_01;
        } else if (VideoEditorApplication.getInstance().isAppVariant02()) {
            pId = PLACEMENT_ID_02;
        } else if (VideoEditorApplication.getInstance().isAppVariant03()) {
            pId = PLACEMENT_ID_03;
        } else if (VideoEditorApplication.getInstance().isAppVariant05()) {
            pId = PLACEMENT_ID_05;
        } else if (VideoEditorApplication.getInstance().isAppVariant06()) {
            pId = PLACEMENT_ID_06;
        }
        // Example: on variant 02 with placementId "", the first call sets PLACEMENT_ID_02. Because
        // interstitialAd then exists, later calls return before reaching this line, so the unit id
        // cannot change.
        mPalcementId = mPalcementId.equals("") ? getAdId(placementId, pId) : mPalcementId;
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(mPalcementId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Broadcasts action_close_screen_ad so that receivers know the exit ad was
                // dismissed; the ad is not reloaded here.
                mContext.sendBroadcast(new Intent("action_close_screen_ad"));
                MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLOSE", "admob");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "admob退出插屏广告加载失败", false);
                }
                // A failed load clears isLoaded and hands over to ExitAdHandle.initAd; this class
                // does not retry the load itself.
                setIsLoaded(false);
                LogUtil.d(TAG, "=======onAdFailedToLoad===\u52a0\u8f7d\u5931\u8d25===admob=");
                ExitAdHandle.getInstance().initAd();
                MobclickAgent.onEvent(mContext, "EXITAD_FAIL", "admob");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad is counted as a click event in analytics.
                MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLICK", "admob");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "admob退出插屏广告展示加载成功", false);
                }
                LogUtil.d(TAG, "=======onAdLoaded===\u52a0\u8f7d\u6210\u529f===admob=");
                // isLoaded is set only by the load callbacks or by explicit setIsLoaded calls.
                setIsLoaded(true);
                MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS", "admob");

            }
        });
        onLoadAd();

        LogUtil.d(TAG, "=======\u9000\u51fa\u5e7f\u544a\u9884\u52a0\u8f7d======admob=");
    }


    /**
     * Requires interstitialAd to have been created by initInterstitialAd; each call sends a new
     * default AdRequest to the same ad unit.
     */
    public void onLoadAd() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    public AdView getNextBannerAd() {
        return adView;
    }


    /**
     * Checks only that interstitialAd exists, not isLoaded, and it does not reset isLoaded after
     * showing.
     */
    public void showAd() {
        if (interstitialAd != null) {
            if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                ToastUtil.showToast(mContext, "退出插屏广告展示--admob_screen--ID:" + mPalcementId, false);
            }
            interstitialAd.show();
            MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA", "admob");
        }

    }


    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Falls back to oldId, the variant unit id, when placementID is null or empty.
     */
    private String getAdId(String placementID, String oldId) {
        if (placementID == null || placementID.equals("")) {
            return oldId;
        } else {
            return placementID;
        }
    }
}
