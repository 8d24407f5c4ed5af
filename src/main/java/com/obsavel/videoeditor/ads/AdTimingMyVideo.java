/*
 * Loads the native ad shown in the video list of the studio screen and keeps it in one shared
 * instance. onLoadAd destroys the earlier NativeAd, resolves the placement id and registers a
 * listener before loading. The listener stores the AdInfo and view and sets isLoaded on success,
 * starts AdsService when the ad is clicked, and logs analytics for each event. On failure it sets
 * mAtmMyVideoError on MyStudioAdHandle and re-initialises the handle only if AdTimingMyDraft has
 * already set mAtmMyDraftError. Both studio ads must therefore fail before the handle reloads.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.norlanex.mdt.sdk.ad.nativead.NativeAd;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdListener;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

/**
 * 我的工作室：视频
 */
public class AdTimingMyVideo {
    private static final String TAG = "AdTimingMyVideo";
    private static AdTimingMyVideo sAdTimingMyStudio;
    private NativeAd mAdTimingNative;
    private Context mContext;
    public NativeAdView mNativeAdView;

    private String PLACEMENT_ID_01 = "YOUR_ADTIMING_PLACEMENT_ID_2";
    private String PLACEMENT_ID_02 = "YOUR_ADTIMING_PLACEMENT_ID_2";
    private String PLACEMENT_ID_03 = "YOUR_ADTIMING_PLACEMENT_ID_2";
    private String PLACEMENT_ID_05 = "YOUR_ADTIMING_PLACEMENT_ID_2";
    private String PLACEMENT_ID_06 = "YOUR_ADTIMING_PLACEMENT_ID_2";

    public String mAdTimingID = "";
    private boolean isLoaded = false;
    /**
     * Not used by any code in this class.
     */
    public int ad_number = 0;

    private AdInfo mAdInfo = null;


    /**
     * The instance is built on the first call and returned as is on every call after that.
     */
    public static AdTimingMyVideo getInstance() {
        if (sAdTimingMyStudio == null) {
            sAdTimingMyStudio = new AdTimingMyVideo();
        }
        return sAdTimingMyStudio;
    }


    /**
     * Each call destroys the old NativeAd, then builds a new one and loads it.
     */
    public void onLoadAd(Context context, String placementid) {
        // destroy reads mContext before it is overwritten, so the old NativeAd is released with
        // its own context.
        destroy();
        mContext = context;
        String placement_id = "";

        // If none of the five variant checks match, placement_id is empty and only a non-empty
        // placementid can supply the id.
        if (VideoEditorApplication.getInstance().isAppVariant01()) {
            placement_id = PLACEMENT_ID_01;
        } else if (VideoEditorApplication.getInstance().isAppVariant02()) {
            placement_id = PLACEMENT_ID_02;
        } else if (VideoEditorApplication.getInstance().isAppVariant03()) {
            placement_id = PLACEMENT_ID_03;
        } else if (VideoEditorApplication.getInstance().isAppVariant05()) {
            placement_id = PLACEMENT_ID_05;
        } else if (VideoEditorApplication.getInstance().isAppVariant06()) {
            placement_id = PLACEMENT_ID_06;
        }
        // mAdTimingID is set once, by the first call: a non-empty placementid, else the variant
        // id. The load itself uses mAdTimingID.
        mAdTimingID = mAdTimingID.equals("") ? getAdId(placementid, placement_id) : mAdTimingID;
        LogUtil.d(TAG, "adTimingVideo init = " + mAdTimingID);
        mAdTimingNative = new NativeAd(context, mAdTimingID);
        // Captured so that a listener attached to an older load still reads the view from its own
        // NativeAd after mAdTimingNative is replaced.
        final NativeAd nativeAd = mAdTimingNative;
        mAdTimingNative.setListener(new NativeAdListener() {
            @Override
            public void onADReady(com.norlanex.mdt.sdk.bean.AdInfo ad) {
                // A null ad is dropped without changing isLoaded, mAdInfo or mNativeAdView.
                if (ad == null) {
                    return;
                }
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adTiming_v 工作室广告：成功", false);
                }
                mNativeAdView = nativeAd.getNativeAdView(context);
                mAdInfo = ad;
                setIsLoaded(true);
                LogUtil.d(TAG, "adTimingVideo onADReady");
                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_LOAD_SUCCESS", "atm");
            }

            @Override
            public void onADClick(com.norlanex.mdt.sdk.bean.AdInfo ad) {
                LogUtil.d(TAG, "adTimingVideo工作室列表广告点击");
                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_CLICK", "atm");
                // Clicking the ad starts AdsService with both boolean extras set to false.
                Intent service = new Intent(mContext, AdsService.class);
                service.putExtra("is_show_progress_name", false);
                service.putExtra("isIncentiveAd", false);
                mContext.startService(service);
            }

            @Override
            public void onADFail(String message) {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adTiming_v 工作室广告：失败", false);
                }
                // A failure clears only isLoaded; an AdInfo from a previous success stays in
                // mAdInfo.
                setIsLoaded(false);
                LogUtil.d(TAG, "adTimingVideo onAdError:" + message);
                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_LOAD_FAILED", "atm");
                // Sets the video failure flag first, so that if the draft ad fails later it sees
                // both flags and triggers initAd; if the draft has not yet failed, no re-init
                // happens here.
                MyStudioAdHandle.getInstance().mAtmMyVideoError = true;
                if (MyStudioAdHandle.getInstance().mAtmMyDraftError) {
                    MyStudioAdHandle.getInstance().initAd();
                }
            }
        });
        mAdTimingNative.loadAd(context);
    }

    /**
     * Null until the first successful load, otherwise the last AdInfo delivered by onADReady.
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

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns placementID unless it is null or empty, in which case the variant id oldID is used.
     */
    private String getAdId(String placementID, String oldID) {
        if (placementID == null || placementID.equals("")) {
            return oldID;
        } else {
            return placementID;
        }
    }

    /**
     * Calls the SDK destroy with mContext but resets no fields, so isLoaded and mAdInfo survive
     * it.
     */
    public void destroy() {
        if (mAdTimingNative != null) {
            mAdTimingNative.destroy(mContext);
        }
    }
}
