/*
 * Loads a native ad from a third-party ad SDK for the export result (share) screen and keeps it in
 * a singleton. onLoadAd records the context, resolves a placement ID once, replaces any earlier
 * NativeAd and starts an asynchronous load. On success the listener stores the AdInfo and a
 * NativeAdView and sets isLoaded. On failure it clears isLoaded and passes control to
 * ShareAdHandle. Callers read isLoaded, getNextNativeAd and mNativeAdView after the callback, and
 * clicks start AdsService.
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
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdTimingForShareAd {

    private static final String TAG = "AdTimingForShareAd";

    private NativeAd mAdTimingNative;
    public NativeAdView mNativeAdView;
    /**
     * Only variant 01 has a share-specific placement. Variants 02, 03, 05 and 06 use the same
     * default value.
     */
    private String PLACEMENT_ID_01 = "YOUR_ADTIMING_PLACEMENT_ID_SHARE";
    private String PLACEMENT_ID_02 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";
    private String PLACEMENT_ID_03 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";
    private String PLACEMENT_ID_05 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";
    private String PLACEMENT_ID_06 = "YOUR_ADTIMING_PLACEMENT_ID_DEFAULT";

    public String mAdTimingID = "";
    private boolean isLoaded = false;
    public int ad_number = 0;

    private Context mContext;
    /**
     * This is not reset by a failure, so a stale AdInfo from an earlier success can remain.
     */
    private AdInfo mAdInfo = null;

    private static AdTimingForShareAd sAdTimingMyStudio;

    public static AdTimingForShareAd getInstance() {

        if (null == sAdTimingMyStudio) {
            sAdTimingMyStudio = new AdTimingForShareAd();
        }
        return sAdTimingMyStudio;
    }

    public void onLoadAd(Context context, String videoxAdVal) {
        // mContext is replaced before the old ad is destroyed, so later destroy calls use this
        // newer context.
        this.mContext = context;

        String ad = "";

        // The first matching variant sets the placement. Without a match, ad is "" and the ID
        // depends entirely on videoxAdVal.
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

        // The ID is set once; the request below uses it.
        mAdTimingID = mAdTimingID.equals("") ? getAdId(videoxAdVal, ad) : mAdTimingID;

        LogUtil.d(TAG, "adtiming导出结果页 init = " + mAdTimingID);

        // A repeated call destroys the earlier NativeAd before creating the new one.
        if (mAdTimingNative != null) {
            // The old ad is destroyed with the context of this new call, not the one it was loaded
            // with.
            mAdTimingNative.destroy(context);
        }
        mAdTimingNative = new NativeAd(context, mAdTimingID);
        // The final copy ties the callback to this NativeAd even if a later onLoadAd call replaces
        // the field.
        final NativeAd nativeAd = mAdTimingNative;
        mAdTimingNative.setListener(new NativeAdListener() {
            @Override
            public void onADReady(AdInfo adInfo) {
                // A null AdInfo returns early, so neither the view nor isLoaded changes.
                if (null == adInfo) {
                    return;
                }
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.show(mContext, "adtiming导出结果页广告：成功", false);
                }

                // Creates the view from the context given to this onLoadAd call.
                mNativeAdView = nativeAd.getNativeAdView(context);
                mAdInfo = adInfo;
                setIsLoaded(true);
                LogUtil.d(TAG, "adtiming导出结果页==加载成功");
                MobclickAgent.onEvent(mContext, "ADS_SHARE_LOAD_SUCCESS", "atm");
            }

            @Override
            public void onADClick(AdInfo adInfo) {
                LogUtil.d(TAG, "adtiming导出结果页广告点击");
                MobclickAgent.onEvent(mContext, "ADS_SHARE_CLICK", "atm");


                Intent intent = new Intent(mContext, AdsService.class);
                // AdsService is told this click is a normal ad with no progress name.
                intent.putExtra("is_show_progress_name", false);
                intent.putExtra("isIncentiveAd", false);
                mContext.startService(intent);
            }

            @Override
            public void onADFail(String s) {
                if (AdConfigPrefs.isAdToastEnabled(mContext)) {
                    ToastUtil.show(mContext, "adtiming导出结果页广告：失败", false);
                }
                setIsLoaded(false);
                LogUtil.d(TAG, "adtiming导出结果页==加载失败:" + s);
                MobclickAgent.onEvent(mContext, "ADS_SHARE_LOAD_FAIL", "atm");
                // ShareAdHandle chooses what to load after this failure.
                ShareAdHandle.getInstance().initAd();
            }
        });
        mAdTimingNative.loadAd(context);
    }

    /**
     * Returns null until a load succeeds.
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
     * Example: (null, "p") gives "p", and ("x", "p") gives "x".
     */
    private String getAdId(String videoxAdVal, String testAdId) {
        if (videoxAdVal == null || videoxAdVal.equals("")) {
            return testAdId;
        } else {
            return videoxAdVal;
        }
    }

    /**
     * Does nothing if no ad has been created yet. It uses the context stored by the last onLoadAd
     * call.
     */
    public void destroy() {
        if (mAdTimingNative != null) {
            mAdTimingNative.destroy(mContext);
        }
    }
}
