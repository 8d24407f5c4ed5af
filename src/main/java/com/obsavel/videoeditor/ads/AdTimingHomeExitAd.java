/*
 * Loads a native ad from a third-party ad SDK for the home exit dialog and keeps it in a
 * singleton. onLoadAd first destroys the previous ad with its old context, then stores the new
 * context, resolves the placement ID once and starts an asynchronous load. The listener later
 * stores the AdInfo and NativeAdView and sets isLoaded, or clears the flag and lets ExitAdHandle
 * pick a fallback. Callers wait for isLoaded before reading getNextNativeAd or mNativeAdView. A
 * click starts AdsService.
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
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdTimingHomeExitAd {

    private static final String TAG = "AdTimingHomeExitAd";

    private NativeAd mAdTimingNative;
    public NativeAdView mNativeAdView;
    /**
     * The exit placement belongs to variant 01. Variants 02, 03, 05 and 06 share a common default.
     */
    private String PLACEMENT_ID_01 = "YOUR_ADTIMING_PLACEMENT_ID_EXIT";
    private String PLACEMENT_ID_02 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";
    private String PLACEMENT_ID_03 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";
    private String PLACEMENT_ID_05 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";
    private String PLACEMENT_ID_06 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";

    public String mAdTimingID = "";
    private boolean isLoaded = false;
    public int ad_number = 0;

    private Context mContext;
    /**
     * Survives failed loads, so it may still hold an AdInfo from an earlier success.
     */
    private AdInfo mAdInfo = null;

    private static AdTimingHomeExitAd sAdTimingMyStudio;

    public static AdTimingHomeExitAd getInstance() {

        if (null == sAdTimingMyStudio) {
            sAdTimingMyStudio = new AdTimingHomeExitAd();
        }
        return sAdTimingMyStudio;
    }

    public void onLoadAd(final Context context, String videoxAdVal) {
        if (mAdTimingNative != null) {
            // Destroyed before mContext changes, so the old ad is released with the context it was
            // loaded under.
            mAdTimingNative.destroy(mContext);
        }
        this.mContext = context;

        String ad = "";

        // Variants are tested in order 01, 02, 03, 05, 06. When none matches, the ID comes only
        // from videoxAdVal.
        if (VideoEditorApplication.getInstance().isAppVariant01()) {
            ad = PLACEMENT_ID_01;
        } else if (VideoEditorApplication.getInstance().isAppVariant02()) {
            ad = PLACEMENT_ID_02;
        } else if (VideoEditorApplication.getInstance().isAppVariant03()) {
            ad = PLACEMENT_ID_03;
        } else if (VideoEditorApplication.getInstance().isAppVariant05()) {
            ad = PLACEMENT_ID_05;
        } else if (VideoEditorApplication.getInstance().isAppVariant06()) {
            ad = PLACEMENT_ID_06;
        }

        // Resolved only on the first call; the NativeAd request uses it.
        mAdTimingID = mAdTimingID.equals("") ? getAdId(videoxAdVal, ad) : mAdTimingID;

        LogUtil.d(TAG, "adtiming退出原生 init = " + mAdTimingID);

        // This replaces any earlier NativeAd, which was destroyed at the start of this call.
        mAdTimingNative = new NativeAd(context, mAdTimingID);
        // Kept in a final local so the listener reads its view from the NativeAd this call
        // created.
        final NativeAd nativeAd = mAdTimingNative;
        mAdTimingNative.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                // A null AdInfo is dropped without changing isLoaded or the stored view.
                if (null == adInfo) {
                    return;
                }
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.show(mContext, "adtiming退出原生广告：成功", false);
                }

                // The view is created with the context of the screen that called onLoadAd.
                mNativeAdView = nativeAd.getNativeAdView(context);

                mAdInfo = adInfo;

                setIsLoaded(true);
                LogUtil.d(TAG, "adtiming退出原生==加载成功");
                MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_LOAD_SUCCESS", "atm");
            }

            @Override
            public void onADClick(AdInfo adInfo) {
                LogUtil.d(TAG, "adtiming退出原生广告点击");
                MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_CLICK", "atm");

                Intent intent = new Intent(mContext, AdsService.class);
                // AdsService receives a non-incentive ad click with no progress name shown.
                intent.putExtra("is_show_progress_name", false);
                intent.putExtra("isIncentiveAd", false);
                mContext.startService(intent);
            }

            @Override
            public void onADFail(String s) {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.show(mContext, "adtiming退出原生广告：失败", false);
                }

                setIsLoaded(false);
                LogUtil.d(TAG, "adtiming退出原生==加载失败:" + s);
                MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_LOAD_FAILED", "atm");
                // ExitAdHandle takes over after a failure and may start another load.
                ExitAdHandle.getInstance().initAd();
            }
        });
        mAdTimingNative.loadAd(context);
    }

    /**
     * Returns null before the first success, otherwise the last stored AdInfo.
     */
    public AdInfo getNextNativeAd() {

        if (mAdInfo == null) {
            return null;
        } else {
            return mAdInfo;
        }
    }


    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * An empty or null server value selects the built-in placement. Example: ("", "p") gives "p".
     */
    private String getAdId(String videoxAdVal, String testAdId) {
        if (videoxAdVal == null || videoxAdVal.equals("")) {
            return testAdId;
        } else {
            return videoxAdVal;
        }
    }

    /**
     * Does nothing before the first load. It releases the ad with the context recorded by the
     * latest onLoadAd call.
     */
    public void destroy() {
        if (mAdTimingNative != null) {
            mAdTimingNative.destroy(mContext);
        }
    }
}
