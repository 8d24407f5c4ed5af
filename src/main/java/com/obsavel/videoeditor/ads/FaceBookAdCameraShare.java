/*
 * Holds one Facebook NativeAd for the camera export share screen, reached through the lazily
 * created getInstace. initNativeAd picks a placement from the ad type or from the adId passed in,
 * clears isLoaded and starts a load with all media cached. mAdListener then sets isLoaded, sends
 * analytics events, and on error calls ExportCameraAdHandle.initAd. Callers get the ad from
 * getNextNativeAd and should check isLoaded first.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ads.handle.ExportCameraAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

public class FaceBookAdCameraShare {
    private final static String TAG = "ShareAdCamera";
    private static FaceBookAdCameraShare mFaceBookNativeAd;
    private Context mContext;
    private NativeAd mNativeAd;
    public NativeAd ad;
    /**
     * Placement chosen by the first initNativeAd. While it is empty no placement has been set;
     * once it is set, every later load reuses it and ignores the type and adId.
     */
    public String mPalcementId = "";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_LITE";

    public FaceBookAdCameraShare() {

    }

    private boolean isLoaded = false;
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError e) {
            // Ad error callback

            LogUtil.info("video_show_ad_log","facebook导出结果页shoot广告加载失败");
            MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_FAIL", "facebook");
            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_FAIL", "facebook");
            FaceBookAdCameraShare.this.setIsLoaded(false);
            LogUtil.debug("ADSShare","FaceBookAdCameraShare errorCode:" + e.getErrorCode() + " errorMsg:" + e.getErrorMessage());
            // Called after isLoaded is cleared, so the handle sees this ad as not loaded.
            ExportCameraAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Counts only the result for the current mNativeAd. A result from an earlier request
            // that initNativeAd has since replaced is ignored.
            if (mNativeAd != null && mNativeAd == ad) {
                LogUtil.info("video_show_ad_log","facebook导出结果页shoot广告加载成功");
                MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_SUCCESS", "facebook");
                MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_SUCCESS", "facebook");
                FaceBookAdCameraShare.this.setIsLoaded(true);

            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.info("video_show_ad_log","facebook导出结果页shoot广告点击");
            MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_ONCLICK_SUCCESS", "facebook");
            Intent mIntent = new Intent(mContext,AdsService.class);
            mIntent.putExtra("isIncentiveAd", false);
            mContext.startService(mIntent);
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    /**
     * The lazy creation is not synchronized.
     */
    public static FaceBookAdCameraShare getInstace() {

        if (null == mFaceBookNativeAd) {
            mFaceBookNativeAd = new FaceBookAdCameraShare();
        }

        return mFaceBookNativeAd;
    }

    public void initNativeAd(Context context, int faceBookAdType, String adId) {


        mContext = context;
        // Type 1 and every type other than 3 use the normal placement, and only type 3 picks the
        // lite one.
        String mPlacementId = PLACEMENT_ID_NORMAL;
        if (faceBookAdType == 1) {//普通广告位
            mPlacementId = PLACEMENT_ID_NORMAL;
        } else if (faceBookAdType == 3) {
            mPlacementId = PLACEMENT_ID_LITE;
        }
        LogUtil.info("video_show_ad_log","facebook导出结果页shoot广告初始化并加载物料");
        int view_width = context.getResources().getDisplayMetrics().widthPixels;

        // A non-null, non-empty adId overrides the type-based placement. Example: on the first
        // call, type 3 with adId null gives the lite placement, while type 3 with adId "x" gives
        // "x".
        mPalcementId = mPalcementId.equals("") ? getAdId(adId, mPlacementId) : mPalcementId;
        LogUtil.debug("ADSShare","FaceBookAdCameraShare mPlacementId:" + mPalcementId);
        // Cleared before the new request so isLoaded does not report the previous ad while this
        // one loads.
        setIsLoaded(false);
        mNativeAd = new NativeAd(context, mPalcementId);
        mNativeAd.setAdListener(mAdListener);
        mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoad) {
        isLoaded = isLoad;
    }

    /**
     * Returns id unless it is null or empty, in which case it returns placementId.
     */
    private String getAdId(String id, String placementId) {
        String adId = placementId;

        if (id == null || id.equals("")) {

        } else {
            adId = id;

        }
        return adId;
    }

}
