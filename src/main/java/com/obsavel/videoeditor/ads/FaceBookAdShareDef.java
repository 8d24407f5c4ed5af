/*
 * Loads one Facebook native ad for the share-result screen and keeps it in a shared instance that
 * is created on first use. initNativeAd resolves the placement ID, creates a NativeAd, attaches
 * the shared mAdListener and starts loading with all media cached. The listener's callbacks set
 * isLoaded and report analytics events. On failure they hand control to ShareAdHandle.initAd.
 * Callers poll isLoaded and fetch the ad through getNextNativeAd. The placement ID is resolved on
 * the first call and reused after that.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.LocaleUtil;

/**
 * fb分享退出广告加载类
 */
public class FaceBookAdShareDef {
    private final static String TAG = "Share_DEF";

    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_SHARE";
    private static FaceBookAdShareDef mFaceBookNativeAd;
    private Context mContext;
    public NativeAd ad;
    private NativeAd mNativeAd;
    public String mPalcementId = "";
    private boolean isLoaded = false;

    /**
     * Creates the single instance on first use and returns the same object on every later call, so
     * all callers share the loaded ad and its flags.
     */
    public static FaceBookAdShareDef getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdShareDef();
        }
        return mFaceBookNativeAd;
    }

    /**
     * Counts failures. The debug toast in onError appears only from the second failure on, because
     * the check runs before the increment.
     */
    private int loadAdNumber = 0;

    public void initNativeAd(Context context, int adButtonType, final String placementId) {
        this.mContext = context;
        String mPaletmentId = AdIdProvider.getInstance().getFacebookId("Share_DEF");
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        LogUtil.d(TAG, "FaceBookNativeAdForShare.initNativeAd mPlacementId:" + mPaletmentId);
        // Once mPalcementId is non-empty it is kept, and later arguments are ignored. Example: a
        // first call with null uses the provider's ID; a second call with a different ID still
        // loads the provider's ID.
        mPalcementId = mPalcementId.equals("") ? getAdId(placementId, mPaletmentId) : mPalcementId;
        setIsLoaded(false);
        mNativeAd = new NativeAd(context, mPalcementId);

        mNativeAd.setAdListener(mAdListener);

        mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("fb退出广告：失败");
            }
            loadAdNumber++;

            MobclickAgent.onEvent(mContext, "SHARE_RESULT_ADS_FACEBOOK_LOAD_FAILED", adError.getErrorMessage() + "=" + LocaleUtil.getLocale());
            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_FAIL", "facebook_def");
            setIsLoaded(false);
            LogUtil.d(TAG, "FaceBookNativeAdForShare.onAdError errorCode:" + adError.getErrorCode() + " errorMsg:" + adError.getErrorMessage());
            // isLoaded already reads false by the time ShareAdHandle.initAd runs, because
            // setIsLoaded(false) is called first.
            ShareAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only the ad created by the latest initNativeAd call counts. Callbacks from an
            // earlier NativeAd, which uses this same listener, leave isLoaded unchanged.
            if (mNativeAd != null && mNativeAd == ad) {
                LogUtil.d("video_show_ad_log", "facebook导出结果页广告加载成功");
                MobclickAgent.onEvent(mContext, "SHARE_RESULT_ADS_FACEBOOK_LOAD_SUCCESSFUL", LocaleUtil.getLocale());
                MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_SUCCESS", "facebook_def");
                setIsLoaded(true);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.d("video_show_ad_log", "facebook导出结果页广告点击");
            MobclickAgent.onEvent(mContext, "ADS_SHARE_RESULT_INIT_FACEBOOK_CLICK");
            MobclickAgent.onEvent(mContext, "ADS_SHARE_ONCLICK_SUCCESS", "facebook_def");
            // After the click analytics, AdsService is started with isIncentiveAd set to false,
            // using the context from the last initNativeAd call.
            Intent fbDownClickService = new Intent(mContext, AdsService.class);
            fbDownClickService.putExtra("isIncentiveAd", false);
            mContext.startService(fbDownClickService);
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };


    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private String getAdId(String adId, String defId) {
        return (adId == null || adId.equals("")) ? defId : adId;
    }

}
