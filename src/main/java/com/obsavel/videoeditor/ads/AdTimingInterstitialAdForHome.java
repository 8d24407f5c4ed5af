/*
 * Loads and shows one interstitial ad through a single shared instance whose placement id depends
 * on the app variant. onLoadAd releases the previous ad with the context it was loaded with,
 * stores the new context, fixes the ad id and builds a new ad with a listener. Listener callbacks
 * set isLoaded, send analytics events and, on failure, call HomeInterstitialAdHandle.initAd.
 * showAd displays the current object, clears isLoaded, sends a show event and sets
 * VideoEditorApplication.hasShownAd.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd;
import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;

/**
 * adtiming 首页插屏广告
 */
public class AdTimingInterstitialAdForHome {

    private static final String TAG = "AdTimingInterstitialAdForHome";

    /**
     * Lazily created and shared; the ad id, flag and ad object live here for every caller.
     */
    private static AdTimingInterstitialAdForHome sAdTimingForHome;

    private Context mContext;
    private InterstitialAd interstitialAd;

    /**
     * Used only when onLoadAd receives a null or empty id; variants 02 to 06 share one value.
     */
    private String PLACEMENT_ID_01 = "3920";
    private String PLACEMENT_ID_02 = "2378";
    private String PLACEMENT_ID_03 = "2378";
    private String PLACEMENT_ID_05 = "2378";
    private String PLACEMENT_ID_06 = "2378";

    public String mAdTimingID = "";
    /**
     * Set by the listener callbacks and cleared once the ad is shown. It stays false while a load
     * is pending.
     */
    private boolean isLoaded = false;
    public int ad_number = 0;

    /**
     * The first call builds the instance and later calls return it; the null check is not
     * synchronized.
     */
    public static AdTimingInterstitialAdForHome getInstance() {
        if (sAdTimingForHome == null) {
            sAdTimingForHome = new AdTimingInterstitialAdForHome();
        }
        return sAdTimingForHome;
    }

    /**
     * Each call destroys the previous ad with its own context before building a new one.
     * mContext is overwritten, and every listener and destroy uses the newest value.
     */
    public void onLoadAd(Context context, String adId) {
        // Runs before mContext is replaced, so the old ad is released with the context that loaded
        // it; on the first call there is nothing to release.
        destroy();
        mContext = context;

        // First matching variant wins; with no match and an empty adId, the stored id stays empty
        // and a later call fills it.
        String adsSlotID = "";
        if (VideoEditorApplication.getInstance().isAppVariant01()) {
            adsSlotID = PLACEMENT_ID_01;
        } else if (VideoEditorApplication.getInstance().isAppVariant02()) {
            adsSlotID = PLACEMENT_ID_02;
        } else if (VideoEditorApplication.getInstance().isAppVariant03()) {
            adsSlotID = PLACEMENT_ID_03;
        } else if (VideoEditorApplication.getInstance().isAppVariant05()) {
            adsSlotID = PLACEMENT_ID_05;
        } else if (VideoEditorApplication.getInstance().isAppVariant06()) {
            adsSlotID = PLACEMENT_ID_06;
        }

        // Filled only on the first call and kept afterwards. The ad is built from it.
        mAdTimingID = mAdTimingID.equals("") ? getAdId(adId, adsSlotID) : mAdTimingID;
        // Example: the first call with adId "" on variant 01 logs 3920, and any later call logs
        // 3920 whatever adId it passes.
        LogUtil.d(TAG, "adtiming首页插屏广告 init = " + mAdTimingID);

        interstitialAd = new InterstitialAd(context, mAdTimingID);
        // Every callback works through the shared fields, so it updates the flag of whichever load
        // is current.
        interstitialAd.setListener(new InterstitialAdListener() {

            @Override
            public void onADReady() {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    // The success toast also shows the id in use, which helps tell variants apart
                    // when toasts are enabled.
                    ToastUtil.showToast(mContext, "adtiming首页插屏广告：成功=" + mAdTimingID, false);
                }
                setIsLoaded(true);
                LogUtil.d(TAG, "adtiming首页插屏广告加载成功");
                MobclickAgent.onEvent(mContext, "ADS_HOME_SCREEN_LOAD_SUCCESS", "atm");
            }

            @Override
            public void onADClick() {
                LogUtil.d(TAG, "adtiming首页插屏广告点击");
                MobclickAgent.onEvent(mContext, "ADS_HOME_SCREEN_CLICK", "atm");
                // A click starts AdsService with both extras false, the same extras the exit
                // interstitial sends.
                Intent intent = new Intent(mContext, AdsService.class);
                intent.putExtra("is_show_progress_name", false);
                intent.putExtra("isIncentiveAd", false);
                mContext.startService(intent);
            }

            @Override
            public void onADFail(String errorMsg) {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adtiming首页插屏广告：失败", false);
                }
                setIsLoaded(false);
                LogUtil.d(TAG, "adtiming首页插屏广告加载失败:" + errorMsg);
                MobclickAgent.onEvent(mContext, "ADS_HOME_SCREEN_LOAD_FAILED", "atm");
                // After the flag is cleared and the failure is recorded, control goes to
                // HomeInterstitialAdHandle.initAd.
                HomeInterstitialAdHandle.getInstance().initAd();
            }

            @Override
            public void onADClose() {
                // Closing only records an analytics event; unlike the exit interstitial, no
                // broadcast is sent.
                MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLOSE", "adtiming");
            }
        });
        // 加载广告
        interstitialAd.loadAd(mContext);
    }

    /**
     * Displays any existing ad object without consulting isLoaded; the toast uses mContext, the
     * display uses the argument.
     */
    public void showAd(Context context) {
        if (AdConfigPrefs.isAdToastEnabled(mContext)) {
            ToastUtil.showToast(mContext, "adtiming首页插屏广告：展示", false);
        }
        if (interstitialAd != null) {
            interstitialAd.show(context);
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_HOME_SCREEN_SHOW", "atm");
            // Set only when an ad object was present and show was called; this class never clears
            // it.
            VideoEditorApplication.hasShownAd = true;
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean bool) {
        isLoaded = bool;
    }

    private String getAdId(String adId, String defaultStr) {
        return (adId == null || adId.equals("")) ? defaultStr : adId;
    }

    /**
     * Before any load this does nothing; it neither nulls the field nor resets isLoaded.
     */
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy(mContext);
        }
    }
}
