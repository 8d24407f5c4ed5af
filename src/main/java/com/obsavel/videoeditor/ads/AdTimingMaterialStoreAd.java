/*
 * Loads one native ad for the material store through the ad SDK and keeps it in a single shared
 * instance. onLoadAd first destroys the previous NativeAd. It then picks a placement id, builds a
 * new NativeAd and registers a listener before starting the load. On success the listener fills
 * mAdInfo and mNativeAdView and sets isLoaded; on failure it clears isLoaded and calls
 * MaterialStoreAdHandle.initAd; on a click it starts AdsService, and it logs each of these to
 * analytics. Callers read isLoaded and getNextNativeAd once the listener has reported a result.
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
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

/**
 * 素材商店ad
 */
public class AdTimingMaterialStoreAd {
    private static final String TAG = "AdTimingMaterialStoreAd";
    private static AdTimingMaterialStoreAd sAdTimingMyStudio;
    private NativeAd mAdTimingNative;
    private Context mContext;
    public NativeAdView mNativeAdView;

    private String PLACEMENT_ID_01 = "YOUR_ADTIMING_PLACEMENT_ID_1";
    private String PLACEMENT_ID_02 = "YOUR_ADTIMING_PLACEMENT_ID_2";
    private String PLACEMENT_ID_03 = "YOUR_ADTIMING_PLACEMENT_ID_2";
    private String PLACEMENT_ID_05 = "YOUR_ADTIMING_PLACEMENT_ID_2";
    private String PLACEMENT_ID_06 = "YOUR_ADTIMING_PLACEMENT_ID_2";

    /**
     * Stays empty until onLoadAd resolves a non-empty id; after that every later load keeps it.
     */
    public String mAdTimingID = "";
    private boolean isLoaded = false;
    public int ad_number = 0;

    private AdInfo mAdInfo = null;


    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public static AdTimingMaterialStoreAd getInstance() {
        if (sAdTimingMyStudio == null) {
            sAdTimingMyStudio = new AdTimingMaterialStoreAd();
        }
        return sAdTimingMyStudio;
    }


    public void onLoadAd(Context context, String placementid) {
        // destroy runs before mContext is replaced, so the old NativeAd is destroyed with the
        // context it was created with.
        destroy();
        mContext = context;
        String placement_id = "";

        // If no variant matches, placement_id stays empty and the id can come only from the
        // placementid argument.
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
        // Example: a first onLoadAd(ctx, "") on variant 01 stores PLACEMENT_ID_01, and a later
        // onLoadAd(ctx, "X") still loads PLACEMENT_ID_01 because mAdTimingID is no longer empty.
        mAdTimingID = mAdTimingID.equals("") ? getAdId(placementid, placement_id) : mAdTimingID;
        LogUtil.d(TAG, "adtiming素材商店 init = " + mAdTimingID);
        mAdTimingNative = new NativeAd(mContext, mAdTimingID);
        // The listener captures this local so it takes its view from the NativeAd it was attached
        // to, even after a later onLoadAd replaces mAdTimingNative.
        final NativeAd nativeAd = mAdTimingNative;
        mAdTimingNative.setListener(new NativeAdListener() {
            @Override
            public void onADReady(com.norlanex.mdt.sdk.bean.AdInfo ad) {
                // A null ad is ignored, so isLoaded, mAdInfo and mNativeAdView keep their earlier
                // values.
                if (ad == null) {
                    return;
                }
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adtiming素材商店广告：成功", false);
                }
                mNativeAdView = nativeAd.getNativeAdView(mContext);
                mAdInfo = ad;
                setIsLoaded(true);
                LogUtil.d(TAG, "adtiming素材商店 ===加载成功");
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_LOAD_SUCCESS", "atm");
            }

            @Override
            public void onADClick(com.norlanex.mdt.sdk.bean.AdInfo ad) {
                LogUtil.d(TAG, "adtiming素材商店广告点击");
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_CLICK", "atm");
                // A click starts AdsService with both extras set to false.
                Intent service = new Intent(mContext, com.obsavel.videoeditor.service.AdsService.class);
                service.putExtra("is_show_progress_name", false);
                service.putExtra("isIncentiveAd", false);
                mContext.startService(service);
            }

            @Override
            public void onADFail(String message) {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.showToast(mContext, "adtiming素材商店广告：失败", false);
                }
                // mAdInfo and mNativeAdView from an earlier success are not cleared here, so
                // getNextNativeAd can still return that ad while isLoaded is false.
                setIsLoaded(false);
                LogUtil.d(TAG, "adtiming素材商店==加载失败:" + message);
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_LOAD_FAILED", "atm");
                // After a failed load, control passes back to MaterialStoreAdHandle through
                // initAd.
                MaterialStoreAdHandle.getInstance().initAd();
            }
        });
        mAdTimingNative.loadAd(context);
    }


    /**
     * Returns null until the first onADReady; the null check gives the same result as returning
     * mAdInfo directly.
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
     * A null or empty placementID falls back to oldId, which is the variant id.
     */
    private String getAdId(String placementID, String oldId) {
        if (placementID == null || placementID.equals("")) {
            return oldId;
        } else {
            return placementID;
        }
    }

    /**
     * Releases the SDK object using mContext, but leaves mAdTimingNative, mAdInfo and isLoaded
     * unchanged.
     */
    public void destroy() {
        if (mAdTimingNative != null) {
            mAdTimingNative.destroy(mContext);
        }
    }
}
