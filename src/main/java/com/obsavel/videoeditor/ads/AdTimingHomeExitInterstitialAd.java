/*
 * Loads and shows one interstitial ad held by a single shared instance, with its placement id
 * chosen from the app variant. onLoadAd stores the context, fixes the ad id, releases the earlier
 * ad object, builds a new one and attaches a listener. That listener sets isLoaded, sends
 * analytics events and, on failure, calls ExitAdHandle.initAd. showAd displays the current object
 * and clears isLoaded, so another load must finish before isLoaded is true again. The callbacks
 * read mContext when they run, so a later onLoadAd changes the context they use.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAd;
import com.norlanex.mdt.sdk.ad.interstitialAd.InterstitialAdListener;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;

public class AdTimingHomeExitInterstitialAd {

    private static final String TAG = "AdTimingHomeExitInterstitialAd";

    /**
     * Created lazily by getInstance; every caller shares it, and with it the ad id, the load flag
     * and the current ad object.
     */
    private static AdTimingHomeExitInterstitialAd sAdTimingHomeExit;

    private Context mContext;
    private InterstitialAd interstitialAd;

    /**
     * Fallback ids picked by app variant when onLoadAd gets no id; only variant 01 has its own
     * value, and the other four share one.
     */
    private String PLACEMENT_ID_01 = "3921";
    private String PLACEMENT_ID_02 = "2378";
    private String PLACEMENT_ID_03 = "2378";
    private String PLACEMENT_ID_05 = "2378";
    private String PLACEMENT_ID_06 = "2378";

    public String mAdTimingID = "";
    /**
     * Set by the listener callbacks, not at the moment the load starts, and cleared once the ad
     * is shown. It stays false while a load is still in flight.
     */
    private boolean isLoaded = false;
    public int ad_number = 0;

    /**
     * The first call creates the instance and each later call returns that same object; there is
     * no locking around the null check.
     */
    public static AdTimingHomeExitInterstitialAd getInstance() {
        if (sAdTimingHomeExit == null) {
            sAdTimingHomeExit = new AdTimingHomeExitInterstitialAd();
        }
        return sAdTimingHomeExit;
    }

    /**
     * Starts a new load and destroys any earlier ad object before replacing it. The context is
     * kept and used by every callback and by destroy.
     */
    public void onLoadAd(Context context, String adId) {
        // Assigned before destroy below, so the earlier ad object is released with this new
        // context rather than the one it was loaded with.
        mContext = context;

        // The variant checks run in order and the first match wins; if none matches and adId is
        // empty too, mAdTimingID stays empty and the next call tries again.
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

        // Set only once. After the first call, a different adId is ignored, because only an empty
        // value is replaced. The ad is built from this id.
        mAdTimingID = mAdTimingID.equals("") ? getAdId(adId, adsSlotID) : mAdTimingID;
        // Example: a first call with a null adId on variant 01 stores and logs 3921, and a later
        // call passing another id still logs 3921.
        LogUtil.d(TAG, "AdTimingHomeExitInterstitialAd init = " + mAdTimingID);

        // Releases the previous object before the field is overwritten; after the assignment below
        // this class holds no reference to it.
        destroy();
        interstitialAd = new InterstitialAd(context, mAdTimingID);
        interstitialAd.setListener(new InterstitialAdListener() {

            @Override
            public void onADReady() {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adTiming_d 退出插屏：成功", false);
                }
                setIsLoaded(true);
                LogUtil.d(TAG, "adtiming 退出插屏加载成功");
                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_SUCCESS", "atm");
            }

            @Override
            public void onADClick() {
                LogUtil.d(TAG, "adtiming退出插屏广告点击");
                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_CLICK", "atm");
                // A click starts AdsService with both extras false; no ad id is passed to the
                // service.
                Intent intent = new Intent(mContext, AdsService.class);
                intent.putExtra("is_show_progress_name", false);
                intent.putExtra("isIncentiveAd", false);
                mContext.startService(intent);
            }

            // Clears the flag, then calls ExitAdHandle.initAd after logging and the failure event.
            @Override
            public void onADFail(String errorMsg) {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adtiming退出插屏：失败", false);
                }
                setIsLoaded(false);
                LogUtil.d(TAG, "adtiming 退出插屏加载失败:" + errorMsg);
                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_FAILED", "atm");
                ExitAdHandle.getInstance().initAd();
            }

            // Closing broadcasts action_close_screen_ad so a registered receiver can react to the
            // dismissed ad.
            @Override
            public void onADClose() {
                mContext.sendBroadcast(new Intent("action_close_screen_ad"));
                MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLOSE", "adtiming");
            }
        });
        // 加载广告
        interstitialAd.loadAd(mContext);
    }

    /**
     * Shows whenever an ad object exists, without checking isLoaded; the toast reads mContext
     * while the display uses the context argument.
     */
    public void showAd(Context context) {
        if (AdConfigPrefs.isAdToastEnabled(mContext)) {
            ToastUtil.showToast(mContext, "adtiming退出插屏：展示", false);
        }
        if (interstitialAd != null) {
            interstitialAd.show(context);
            // Cleared right after show, so isLoaded cannot report the same ad twice; only a later
            // onADReady sets it again.
            setIsLoaded(false);
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean bool) {
        isLoaded = bool;
    }

    /**
     * Returns the fallback when adId is null or empty, e.g. (null, "3921") gives "3921" and ("55",
     * "3921") gives "55".
     */
    private String getAdId(String adId, String defaultStr) {
        return (adId == null || adId.equals("")) ? defaultStr : adId;
    }

    /**
     * Does nothing before the first load; it keeps the field and isLoaded as they are, so showAd
     * still finds a non-null object afterward.
     */
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy(mContext);
        }
    }
}
