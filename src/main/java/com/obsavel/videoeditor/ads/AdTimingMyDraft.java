/*
 * Loads the native ad shown in the draft list of the studio screen and keeps it in one shared
 * instance. onLoadAd resolves the placement id from a caller id or the app variant, replaces the
 * NativeAd and starts the load. The listener fills mAdInfo and mNativeAdView on success, starts
 * AdsService on a click and logs analytics events. On failure it coordinates with AdTimingMyVideo
 * through flags on MyStudioAdHandle: the handle is re-initialised only once both studio ads have
 * failed. Callers check isLoaded before using getNextNativeAd.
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
 * 我的工作室：草稿
 */
public class AdTimingMyDraft {
    private static final String TAG = "AdTimingMyDraft";
    private static AdTimingMyDraft sAdTimingMyStudio;
    private NativeAd mAdTimingNative;
    private Context mContext;
    public NativeAdView mNativeAdView;

    private String PLACEMENT_ID_01 = "YOUR_ADTIMING_PLACEMENT_ID_3";
    private String PLACEMENT_ID_02 = "YOUR_ADTIMING_PLACEMENT_ID_2";
    private String PLACEMENT_ID_03 = "YOUR_ADTIMING_PLACEMENT_ID_2";
    private String PLACEMENT_ID_05 = "YOUR_ADTIMING_PLACEMENT_ID_2";
    private String PLACEMENT_ID_06 = "YOUR_ADTIMING_PLACEMENT_ID_2";

    public String mAdTimingID = "";
    private boolean isLoaded = false;
    /**
     * Neither read nor written anywhere in this class.
     */
    public int ad_number = 0;

    private AdInfo mAdInfo = null;


    /**
     * Lazily creates the single instance on the first call and hands back that same instance
     * afterwards.
     */
    public static AdTimingMyDraft getInstance() {
        if (sAdTimingMyStudio == null) {
            sAdTimingMyStudio = new AdTimingMyDraft();
        }
        return sAdTimingMyStudio;
    }


    /**
     * Each call destroys and replaces the NativeAd and starts a new load; outcome is reported to the listener.
     */
    public void onLoadAd(Context context, String placementid) {
        // Runs before mContext is reassigned, so the previous NativeAd is destroyed with the
        // context it was built with.
        destroy();
        mContext = context;
        String placement_id = "";
        // When no variant check matches, placement_id stays empty and getAdId can only return
        // placementid.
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
        // Only the first call sets mAdTimingID, preferring a non-empty placementid over the
        // variant id; the NativeAd below uses mAdTimingID.
        mAdTimingID = mAdTimingID.equals("") ? getAdId(placementid, placement_id) : mAdTimingID;
        LogUtil.d(TAG, "adTimingDraft init = " + mAdTimingID);
        mAdTimingNative = new NativeAd(context, mAdTimingID);
        // Captured for the listener, so each callback reads the view from the NativeAd it belongs
        // to, even after a newer load replaces mAdTimingNative.
        final NativeAd nativeAd = mAdTimingNative;
        mAdTimingNative.setListener(new NativeAdListener() {
            @Override
            public void onADReady(com.norlanex.mdt.sdk.bean.AdInfo ad) {
                // A null ad leaves isLoaded and mAdInfo untouched, so an earlier loaded ad stays
                // available.
                if (ad == null) {
                    return;
                }
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adTiming_d 工作室广告：成功", false);
                }
                // The view is taken from the onLoadAd argument, which is the same object as
                // mContext at the time of this load.
                mNativeAdView = nativeAd.getNativeAdView(context);
                mAdInfo = ad;
                setIsLoaded(true);
                LogUtil.d(TAG, "adTimingDraft onADReady");
                MobclickAgent.onEvent(mContext, "ADS_MY_DRAFT_LOAD_SUCCESS", "atm");
            }

            @Override
            public void onADClick(com.norlanex.mdt.sdk.bean.AdInfo ad) {
                LogUtil.d(TAG, "adTimingDraft工作室列表广告点击");
                MobclickAgent.onEvent(mContext, "ADS_MY_DRAFT_CLICK", "atm");
                // A click starts AdsService with the progress-name and incentive extras both
                // false.
                Intent service = new Intent(mContext, AdsService.class);
                service.putExtra("is_show_progress_name", false);
                service.putExtra("isIncentiveAd", false);
                mContext.startService(service);
            }

            @Override
            public void onADFail(String message) {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adTiming_d 工作室广告：失败", false);
                }
                // mAdInfo is not cleared on failure, so getNextNativeAd may still return an ad
                // from an earlier success.
                setIsLoaded(false);
                LogUtil.d(TAG, "adTimingDraft onAdError:" + message);
                MobclickAgent.onEvent(mContext, "ADS_MY_DRAFT_LOAD_FAILED", "atm");
                // Marks the draft ad as failed, then asks MyStudioAdHandle to init again only if
                // the video ad has also failed. For example, if the draft fails while the video ad
                // is still loading, nothing more happens until the video ad also reports a
                // failure.
                MyStudioAdHandle.getInstance().mAtmMyDraftError = true;
                if (MyStudioAdHandle.getInstance().mAtmMyVideoError) {
                    MyStudioAdHandle.getInstance().initAd();
                }
            }
        });
        mAdTimingNative.loadAd(context);
    }


    /**
     * Gives back mAdInfo, or null before any successful load; both branches return the same value.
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
     * Uses placementID when it is non-null and non-empty, otherwise oldId.
     */
    private String getAdId(String placementID, String oldId) {
        if (placementID == null || placementID.equals("")) {
            return oldId;
        } else {
            return placementID;
        }
    }

    /**
     * Only releases the NativeAd through the SDK; the field, the loaded flag and the cached AdInfo
     * keep their values.
     */
    public void destroy() {
        if (mAdTimingNative != null) {
            mAdTimingNative.destroy(mContext);
        }
    }
}
