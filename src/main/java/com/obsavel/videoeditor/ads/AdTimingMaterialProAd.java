/*
 * Loads one native ad for paid material through a shared instance and records clicks on it.
 * onLoadAd releases the previous native ad, stores the context, fixes the placement id and builds
 * a new ad whose listener stores the AdInfo and view on success. On failure the listener calls
 * MaterialProAdHandle.initAd. A click sets isOnClicked and the application's adClicked flag, sends
 * an event labelled by where the material came from, and starts AdsService marked as an incentive
 * ad. Callers read the result through getNextNativeAd and mNativeAdView.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.norlanex.mdt.sdk.ad.nativead.NativeAd;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdListener;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.MaterialProAdHandle;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;

/**
 * adtiming 素材激励广告
 */
public class AdTimingMaterialProAd {

    private static final String TAG = "AdTimingMaterialProAd";

    /**
     * A separate static field of this class, lazily filled by getInstance and shared by every
     * caller.
     */
    private static AdTimingMaterialProAd sAdTimingMyStudio;

    private Context mContext;
    private NativeAd mAdTimingNative;

    private AdInfo mAdInfo;
    public NativeAdView mNativeAdView;
    /**
     * Fallback ids used when no adId is given; variant 01 has its own, and the rest share one.
     */
    private String PLACEMENT_ID_01 = "2383";
    private String PLACEMENT_ID_02 = "2378";
    private String PLACEMENT_ID_03 = "2378";
    private String PLACEMENT_ID_05 = "2378";
    private String PLACEMENT_ID_06 = "2378";

    public String mAdTimingID = "";
    private boolean isLoaded = false;
    public int ad_number = 0;

    /**
     * The first call creates the instance and later calls return the same one; the null check is
     * not synchronized.
     */
    public static AdTimingMaterialProAd getInstance() {
        if (sAdTimingMyStudio == null) {
            sAdTimingMyStudio = new AdTimingMaterialProAd();
        }
        return sAdTimingMyStudio;
    }

    /**
     * Replaces the native ad and the stored context on every call; the previous ad is
     * destroyed first. The view and the load below use the context argument rather than mContext.
     */
    public void onLoadAd(Context context, String adId) {
        destroy();
        mContext = context;

        // Variants are checked in order and the first match wins; with no match and no adId, the
        // stored id stays empty.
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

        // Kept from the first call onward; the ad is built from it.
        mAdTimingID = mAdTimingID.equals("") ? getAdId(adId, adsSlotID) : mAdTimingID;
        LogUtil.d(TAG, "adtiming素材激励 init = " + mAdTimingID);

        mAdTimingNative = new NativeAd(context, mAdTimingID);
        // Captured so the ready callback takes its view from the ad that actually loaded, not from
        // a later replacement.
        final NativeAd nativeAd = mAdTimingNative;
        mAdTimingNative.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                // Ready with null info is dropped, leaving the flag and stored view unchanged.
                if (adInfo == null) {
                    return;
                }
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adtiming素材激励广告：成功", false);
                }
                // 获取广告视图
                mNativeAdView = nativeAd.getNativeAdView(context);

                mAdInfo = adInfo;
                setIsLoaded(true);
                LogUtil.d(TAG, "adtiming素材激励==加载成功");
                MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_LOAD_SUCCESS", "atm");
            }

            @Override
            public void onADFail(String s) {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adtiming素材激励广告：失败", false);
                }
                setIsLoaded(false);
                LogUtil.d(TAG, "adtiming素材激励==加载失败:" + s);
                MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_LOAD_FAILED", "atm");
                // Clears the flag, sends the failure event and then calls
                // MaterialProAdHandle.initAd.
                MaterialProAdHandle.getInstance().initAd();
            }

            @Override
            public void onADClick(AdInfo adInfo) {
                // Both click flags are set before any event is sent; nothing in this class clears
                // them.
                isOnClicked = true;
                VideoEditorApplication.getInstance().adClicked = true;
                LogUtil.d(TAG, "adtiming素材激励广告点击");
                MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_CLICK", "atm");

                // Exactly one source event is sent: isMaterialFromMs is checked first, then
                // isMaterialFromTheme, and the FX event covers every other case.
                if (VideoEditorApplication.isMaterialFromMs) {
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_CLICK_MS", "atm");
                } else if (VideoEditorApplication.isMaterialFromTheme) {
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_CLICK_THEME", "atm");
                } else {
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_CLICK_FX", "atm");
                }

                Intent intent = new Intent(mContext, AdsService.class);
                intent.putExtra("is_show_progress_name", false);
                // Unlike the list and interstitial ads, this marks the service start as an
                // incentive ad.
                intent.putExtra("isIncentiveAd", true);
                mContext.startService(intent);
            }
        });
        // 加载广告
        mAdTimingNative.loadAd(context);
    }

    /**
     * Returns mAdInfo in both branches: null until a non-null ready callback, then the last stored
     * info.
     */
    public AdInfo getNextNativeAd() {
        if (mAdInfo == null) {
            return null;
        }
        return mAdInfo;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean bool) {
        isLoaded = bool;
    }

    /**
     * Example: (null, "2383") gives "2383"; ("12", "2383") gives "12".
     */
    private String getAdId(String adId, String defaultStr) {
        return (adId == null || adId.equals("")) ? defaultStr : adId;
    }


    /**
     * True after any click on an ad loaded by this class; it is public so callers can read it.
     */
    public boolean isOnClicked = false;

    /**
     * Releases the current native ad with mContext; does nothing before the first load and leaves
     * the stored info and flags unchanged.
     */
    public void destroy() {
        if (mAdTimingNative != null) {
            mAdTimingNative.destroy(mContext);
        }
    }
}
