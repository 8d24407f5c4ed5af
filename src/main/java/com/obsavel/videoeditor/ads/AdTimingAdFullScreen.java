/*
 * Loads a native ad from a third-party ad SDK for the export progress screen and holds it in a
 * singleton. onLoadAd destroys the previous ad, picks a placement by app variant, and starts an
 * asynchronous load. The listener then stores the AdInfo and the NativeAdView and sets isLoaded,
 * or on failure clears isLoaded and hands over to FullScreenAdHandle. Callers check isLoaded
 * before reading getNextNativeAd and mNativeAdView. A click starts AdsService.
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
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdTimingAdFullScreen {

    private static final String TAG = "AdTimingAdFullScreen";

    private NativeAd mAdTimingNative;
    public NativeAdView mNativeAdView;
    /**
     * Variant 01 has its own placement. The fields for variants 02, 03, 05 and 06 hold one shared
     * default value.
     */
    private String PLACEMENT_ID_01 = "YOUR_ADTIMING_PLACEMENT_ID_EXPORTING";
    private String PLACEMENT_ID_02 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";
    private String PLACEMENT_ID_03 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";
    private String PLACEMENT_ID_05 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";
    private String PLACEMENT_ID_06 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";

    public String mAdTimingID = "";
    private boolean isLoaded = false;
    public int ad_number = 0;

    private Context mContext;
    /**
     * A failed load leaves this unchanged, so it can still hold the AdInfo from an earlier
     * success.
     */
    private AdInfo mAdInfo = null;

    private static AdTimingAdFullScreen sAdTimingMyStudio;

    public static AdTimingAdFullScreen getInstance() {

        if (null == sAdTimingMyStudio) {
            sAdTimingMyStudio = new AdTimingAdFullScreen();
        }
        return sAdTimingMyStudio;
    }

    public void onLoadAd(final Context context, String videoxAdVal) {
        // Runs before mContext is replaced, so the old ad is released with the context it was
        // loaded with.
        destroy();
        this.mContext = context;

        String ad = "";

        // The variants are tested in order and the first match wins. If none matches, ad stays ""
        // and only videoxAdVal can provide the ID.
        if (VideoEditorApplication.getInstance().isAppVariant01()) {
            ad = PLACEMENT_ID_01;
        } else if (VideoEditorApplication.getInstance().isAppVariant02()) {
            ad = PLACEMENT_ID_02;
        } else if (VideoEditorApplication.getInstance().isAppVariant03()) {
            ad = PLACEMENT_ID_03;
        }  else if (VideoEditorApplication.getInstance().isAppVariant05()) {
            ad = PLACEMENT_ID_05;
        } else if (VideoEditorApplication.getInstance().isAppVariant06()) {
            ad = PLACEMENT_ID_06;
        }

        // mAdTimingID is fixed by the first call. The NativeAd below is built from this ID.
        mAdTimingID = mAdTimingID.equals("") ? getAdId(videoxAdVal, ad) : mAdTimingID;

        LogUtil.d(TAG, "adTiming导出过程页 init = " + mAdTimingID);

        // Each call replaces the earlier NativeAd, which was destroyed at the start of this call.
        mAdTimingNative = new NativeAd(context, mAdTimingID);
        // Captured in a final local so the callback builds its view from this load's NativeAd,
        // even after a later call has replaced the field.
        final NativeAd nativeAd = mAdTimingNative;
        mAdTimingNative.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                // A null AdInfo is ignored, and isLoaded keeps its previous value.
                if (null == adInfo) {
                    return;
                }

                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.show(mContext, "adTiming导出过程页广告：成功", false);
                }

                // The view is built with the context passed to this call, so it belongs to the
                // same screen that requested the load.
                mNativeAdView = nativeAd.getNativeAdView(context);

                mAdInfo = adInfo;

                setIsLoaded(true);
                LogUtil.d(TAG, "adTiming导出过程页==加载成功");
                MobclickAgent.onEvent(mContext, "ADS_EXPORTING_LOAD_SUCCESS", "atm");
            }

            @Override
            public void onADClick(AdInfo adInfo) {
                LogUtil.d(TAG, "adTiming导出过程页广告点击");
                MobclickAgent.onEvent(mContext, "ADS_EXPORTING_CLICK", "atm");

                Intent intent = new Intent(mContext, AdsService.class);
                // These extras tell AdsService not to show a progress name and that this is not an
                // incentive ad.
                intent.putExtra("is_show_progress_name", false);
                intent.putExtra("isIncentiveAd", false);
                mContext.startService(intent);
            }

            @Override
            public void onADFail(String s) {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.show(mContext, "adTiming导出过程页广告：失败", false);
                }

                setIsLoaded(false);
                LogUtil.d(TAG, "adTiming导出过程页==加载失败:" + s);
                MobclickAgent.onEvent(mContext, "ADS_EXPORTING_LOAD_FAIL", "atm");
                // The full-screen handle decides the fallback after a failure, for example another
                // network or a retry.
                FullScreenAdHandle.getInstance().initAd();
            }
        });
        mAdTimingNative.loadAd(context);
    }

    /**
     * Returns null until the first successful load. After that it returns the most recent AdInfo.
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
     * Uses the server value when it is present. Example: ("", "p") gives "p", and ("x", "p") gives
     * "x".
     */
    private String getAdId(String videoxAdVal, String testAdId) {
        if (videoxAdVal == null || videoxAdVal.equals("")) {
            return testAdId;
        } else {
            return videoxAdVal;
        }
    }

    /**
     * Does nothing before the first load. It releases the ad with the context stored by the last
     * onLoadAd call.
     */
    public void destroy() {
        if (mAdTimingNative != null) {
            mAdTimingNative.destroy(mContext);
        }
    }
}
