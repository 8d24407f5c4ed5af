/*
 * Loads one native ad for the material list through a shared instance and keeps the returned
 * AdInfo and ad view for callers to read. onLoadAd releases the previous native ad, stores the
 * context, fixes the placement id from the app variant and builds a new ad with a listener. A
 * ready callback stores the view and AdInfo and sets isLoaded. A failure clears the flag and calls
 * MaterialListAdHandle.initAd. Callers read the result through getNextNativeAd and mNativeAdView;
 * this class does not display it itself.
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
import com.obsavel.videoeditor.ads.handle.MaterialListAdHandle;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;

/**
 * adtiming 素材列表广告
 */
public class AdTimingMaterialListAd {

    private static final String TAG = "AdTimingMaterialListAd";

    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static AdTimingMaterialListAd sAdTimingMyStudio;

    private Context mContext;
    private NativeAd mAdTimingNative;

    /**
     * Holds the last AdInfo from a ready callback; a failure or a new load does not clear it.
     */
    private AdInfo mAdInfo;
    /**
     * Public so callers can place the view; replaced on each ready callback and never cleared
     * here.
     */
    public NativeAdView mNativeAdView;
    /**
     * Fallback ids by variant, used only when onLoadAd gets no id; only variant 01 differs.
     */
    private String PLACEMENT_ID_01 = "3918";
    private String PLACEMENT_ID_02 = "2378";
    private String PLACEMENT_ID_03 = "2378";
    private String PLACEMENT_ID_05 = "2378";
    private String PLACEMENT_ID_06 = "2378";

    public String mAdTimingID = "";
    private boolean isLoaded = false;
    public int ad_number = 0;

    /**
     * Creates the instance on first use and returns the same one afterward, with no locking.
     */
    public static AdTimingMaterialListAd getInstance() {
        if (sAdTimingMyStudio == null) {
            sAdTimingMyStudio = new AdTimingMaterialListAd();
        }
        return sAdTimingMyStudio;
    }

    /**
     * Each call destroys the previous native ad object and creates a new one. The stored
     * context is replaced before the listener can run.
     */
    public void onLoadAd(Context context, String adId) {
        destroy();
        mContext = context;

        // First matching variant is used; with no match and no adId, the id stays empty until a
        // later call supplies one.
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

        // Only the first non-empty value is kept. It is used to build the ad.
        mAdTimingID = mAdTimingID.equals("") ? getAdId(adId, adsSlotID) : mAdTimingID;
        LogUtil.d(TAG, "adtiming素材列表 init = " + mAdTimingID);

        mAdTimingNative = new NativeAd(context, mAdTimingID);
        // The ready callback reads the view from this captured object, so it uses the ad that
        // loaded even if mAdTimingNative has been replaced.
        final NativeAd nativeAd = mAdTimingNative;
        mAdTimingNative.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                // A ready callback without info is ignored, so isLoaded and the stored view stay
                // as they were.
                if (adInfo == null) {
                    return;
                }
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adtiming素材列表广告：成功", false);
                }
                // 获取广告视图
                mNativeAdView = nativeAd.getNativeAdView(mContext);

                mAdInfo = adInfo;
                setIsLoaded(true);
                LogUtil.d(TAG, "adtiming素材列表 ===加载成功");
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_LOAD_SUCCESS", "atm");
            }

            @Override
            public void onADFail(String s) {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adtiming素材列表广告：失败", false);
                }
                setIsLoaded(false);
                LogUtil.d(TAG, "adtiming素材列表==加载失败:" + s);
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_LOAD_FAILED", "atm");
                // After the flag is cleared and the failure event sent,
                // MaterialListAdHandle.initAd is called.
                MaterialListAdHandle.getInstance().initAd();
            }

            @Override
            public void onADClick(AdInfo adInfo) {
                LogUtil.d(TAG, "adtiming素材列表广告点击");
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_CLICK", "atm");

                // Starts AdsService with both extras false, as the interstitials do.
                Intent intent = new Intent(mContext, AdsService.class);
                intent.putExtra("is_show_progress_name", false);
                intent.putExtra("isIncentiveAd", false);
                mContext.startService(intent);
            }
        });
        // 加载广告
        mAdTimingNative.loadAd(mContext);
    }

    /**
     * Both branches return mAdInfo, so this is null until a ready callback with non-null info
     * arrives, and it keeps returning that info afterward.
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
     * Null or empty adId falls back, e.g. (null, "3918") gives "3918".
     */
    private String getAdId(String adId, String defaultStr) {
        return (adId == null || adId.equals("")) ? defaultStr : adId;
    }

    /**
     * No-op before the first load; the stored AdInfo, view and flag are left unchanged.
     */
    public void destroy() {
        if (mAdTimingNative != null) {
            mAdTimingNative.destroy(mContext);
        }
    }
}
