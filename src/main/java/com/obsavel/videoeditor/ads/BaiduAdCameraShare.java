/*
 * Holds one native ad slot for the camera export-share result page. initAds picks a numeric unit
 * ID, builds and fills a DuNativeAd, and starts loading it. The shared listener stores the outcome
 * in isLoaded and reports analytics events. Callers poll isLoaded and take the ad through
 * getNativeAd. A load error hands control to ExportCameraAdHandle.initAd, and a click starts
 * AdsService as a non-incentive ad. Every callback uses the context saved by initAds.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.ExportCameraAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiduAdCameraShare {
    private static final String TAG = "ShareAdCamera";
    /** 主版广告ID */
    private final int UNIT_ID_MAIN = 147549;
    /** Lite版广告ID */
    private final int UNIT_ID_LITE = 147551;
    private Context mContext;
    /** 广告ID */
    public int mBaiduID = 0;
    private static BaiduAdCameraShare sBaiDuAds = new BaiduAdCameraShare();
    private DuNativeAd mNativeAd;
    private boolean isLoaded;

    public static BaiduAdCameraShare getInstance() {
        return sBaiDuAds;
    }

    public BaiduAdCameraShare() {
        isLoaded = false;
    }

    public void initAds(Context context, String baiduId) {
        try {
            this.mContext = context;
            // Stays 0 when the build is neither the main nor the lite version, so in that case the
            // fallback unit ID passed to getAdId is 0.
            int baiduDefaultId = 0;
            if (VideoEditorApplication.isNormalVersion()) { // 主版
                baiduDefaultId = UNIT_ID_MAIN;
            } else if (VideoEditorApplication.isLiteVersion()) { // Lite版
                baiduDefaultId = UNIT_ID_LITE;
            }
            LogUtil.print("video_show_ad_log", "baidu导出结果页shoot广告初始化并加载物料");
            // The ID is resolved only while mBaiduID is still 0. For example, a first call with
            // "123" sets 123, and a later call with "456" keeps 123.
            mBaiduID = mBaiduID == 0 ? getAdId(baiduId, baiduDefaultId) : mBaiduID;
            // Each call builds a fresh ad object, which replaces the one that getNativeAd returned
            // before.
            mNativeAd = new DuNativeAd(context, mBaiduID, 1);
            mNativeAd.fill();
            // 加载广告
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadAd() {
        if (mNativeAd != null) {
            // The listener is attached again before every load, so any reload reports through the
            // same callbacks.
            mNativeAd.setMobulaAdListener(mListener);
            mNativeAd.load();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoad) {
        isLoaded = isLoad;
    }

    public DuNativeAd getNativeAd() {
        return mNativeAd;
    }

    /**
     * Returns adIds as an int when StringUtils.isNumeric accepts it, and defAdId otherwise. A
     * parse exception, for instance on a value too large for int, is swallowed and also yields
     * defAdId. For example, ("12a", 5) returns 5.
     */
    private int getAdId(String adIds, int defAdId) {
        int id = defAdId;
        try {
            if (StringUtils.isNumeric(adIds)) {
                id = Integer.valueOf(adIds);
            }
        } catch (Exception e) {
        }
        return id;
    }

    DuAdListener mListener = new DuAdListener() {

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            LogUtil.print("video_show_ad_log", "baidu导出结果页shoot广告加载失败:" + error.getErrorMessage());
            LogUtil.debug(TAG, "baidu error:" + error.getErrorMessage());
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_FAIL", "baidu");
            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_FAIL", "baidu");
            // After a failed load, the export-camera handle decides what is tried next.
            ExportCameraAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            LogUtil.print("video_show_ad_log", "baidu导出结果页shoot广告加载成功");
            LogUtil.debug(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_SUCCESS", "baidu");
            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_SUCCESS", "baidu");
        }

        @Override
        public void onClick(DuNativeAd ad) {
            LogUtil.print("video_show_ad_log", "baidu导出结果页shoot广告点击");
            MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_ONCLICK_SUCCESS", "baidu");
            Intent intent = new Intent(mContext,
                    AdsService.class);
            intent.putExtra("isIncentiveAd", false);//是否是激励性广告
            mContext.startService(intent);
        }
    };
}
