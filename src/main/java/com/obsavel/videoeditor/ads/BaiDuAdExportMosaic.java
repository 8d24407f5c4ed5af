/*
 * Keeps one shared native ad for the mosaic export reward slot through the DuNativeAd SDK. initAds
 * chooses the placement id, builds the ad and calls loadAd, and the listener records the outcome
 * in isLoaded. On success it preloads the icon and then the large image. On failure it asks
 * ExportMosaicAdHandle.initAd to reload. Callers read isLoaded and getNativeAd from the single
 * instance, and a click sets flags and starts AdsService with the context saved by initAds.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportMosaicAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

import org.json.JSONObject;

public class BaiDuAdExportMosaic {

    private final static String TAG = "Mosaic_moti";
    private Context mContext;
    private DuNativeAd mNativeAd;

    //百度是否加载完毕
    private boolean isLoaded = false;
    /**
     * -1 marks an id that has not been resolved yet. After initAds replaces it, the stored id is
     * reused and any new baiduAdPid argument is ignored.
     */
    public int mBaiduAdPid = -1;
    //加载百度广告过程中是否出错
    public boolean isErrorBaidu = false;
    //是否点击过百度广告
    public boolean isOnClicked = false;

    /**
     * 百度广告的id
     */
    private int UNIT_ID_MAIN = 150295;

    /**
     * Incremented on every success or error callback, so the debug toast is skipped only for the
     * first result.
     */
    private int loadAdNumber = 0 ;

    /**
     * Created when the class loads, so every caller of getInstance sees the same ad and flags.
     */
    private static BaiDuAdExportMosaic sBaiDuAds = new BaiDuAdExportMosaic();

    public static BaiDuAdExportMosaic getInstance() {
        return sBaiDuAds;
    }

    public void initAds(Context mContext, String baiduAdPid) {
        try {
            // This id is looked up by this class's TAG and is used as the fallback when baiduAdPid
            // is empty or cannot be parsed.
            int UNIT_ID_SERVER = AdIdProvider.getInstance().getAdId(TAG);

            //保存context
            this.mContext = mContext;

            // For example, a first call with "" uses UNIT_ID_SERVER, while a first call with
            // "150295" uses 150295. Later calls skip getAdId because the id is no longer -1.
            mBaiduAdPid = mBaiduAdPid == -1 ? getAdId(baiduAdPid, UNIT_ID_SERVER) : mBaiduAdPid;
            LogUtil.d(TAG, "baidu id=" + mBaiduAdPid);
            // Builds a new ad on every call, which replaces the object that getNativeAd returns,
            // and asks the SDK for one ad.
            mNativeAd = new DuNativeAd(mContext, mBaiduAdPid, 1);
            mNativeAd.fill();
            loadAd();
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failed setup leaves isLoaded unchanged
            // and gives the caller no error.
            e.printStackTrace();
        }
    }

    public void loadAd() {
        // Skipped while no ad exists, that is, before initAds succeeds in building one. The
        // listener is set before load so the result is delivered to it.
        if (null != mNativeAd) {
            //设置百度广告监听器
            mNativeAd.setMobulaAdListener(mAdsListener);
            //用于请求广告填充
            mNativeAd.load();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean mIsLoaded) {
        isLoaded = mIsLoaded;
    }


    public DuNativeAd getNativeAd() {
        LogUtil.d(TAG, "duNativeAds getNativeAd");
        return mNativeAd;
    }

    DuAdListener mAdsListener = new DuAdListener() {

        @Override
        public void onError(DuNativeAd ad, AdError e) {
            // No toast for the first load result. Later reloads are toasted only in debug builds.
            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast(mContext, "bd=mosaic激励广告：失败", false);
                }
            }
            loadAdNumber++;
            LogUtil.d(TAG, "duNativeAds error == " + e.getErrorMessage() + "=" + AdStatusUtil.getStatusInfo() + "="
                    + mBaiduAdPid + "=" + AdStatusUtil.getContextStatusInfo(mContext));
            // Reset so code that checks isLoaded does not present an ad whose load failed.
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_MOSAICS_FAILED", "BD");
            //重新加载
            ExportMosaicAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast(mContext, "bd=mosaic激励广告：成功", false);
                }
            }
            loadAdNumber++;
            LogUtil.d(TAG, "duNativeAd sucess=" + AdStatusUtil.getStatusInfo() + "=" + mBaiduAdPid
                    + "=" + AdStatusUtil.getContextStatusInfo(mContext));
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_MOSAICS_SUCCESS", "BD");

            // Captured before the icon request so the icon callbacks can preload the large image
            // afterwards.
            final String imageUrl = ad.getImageUrl();

            // Debug-only toast shown on every successful load, including the first, which the
            // toast above skips.
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.showToast(mContext, "开始预加载mosaic百度激励广告的图片", false);
            }

            //先预加载icon，结束后再预加载大图
            VideoEditorApplication.getInstance().loadImage(ad.getIconUrl(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    LogUtil.log("video_show_ad_log", "baidu mosaic激励广告icon预加载开始");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    LogUtil.log("video_show_ad_log", "baidu mosaic激励广告icon预加载结束");
                    // The large image is requested whether the icon fails, completes or is
                    // cancelled, so one icon error never stops it.
                    loadImage(imageUrl);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil.log("video_show_ad_log", "baidu mosaic激励广告icon预加载成功");
                    loadImage(imageUrl);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtil.log("video_show_ad_log", "baidu mosaic激励广告icon预加载取消");
                    loadImage(imageUrl);
                }
            });
        }

        // Preloads the large image without a view. All four callbacks only log, so a failure here
        // does not touch isLoaded.
        private void loadImage(String imageUrl){
            VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    LogUtil.log("video_show_ad_log", "baidu mosaic激励广告大图预加载开始");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    LogUtil.log("video_show_ad_log", "baidu mosaic激励广告大图预加载结束");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil.log("video_show_ad_log", "baidu mosaic激励广告大图预加载成功");
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtil.log("video_show_ad_log", "baidu mosaic激励广告大图预加载取消");
                }
            });
        }

        @Override
        public void onClick(DuNativeAd ad) {
            // Records the click in analytics. Unlike the GIF slot, there is no mode split here.
            MobclickAgent.onEvent(mContext, "ADS_PAGE_MOSAICS_CLICK", "BD");
            LogUtil.log("video_show_ad_log","baidu mosaic激励广告点击");
            StatisticsUtil.trackEvent("mosaic",new JSONObject());
            LogUtil.d(TAG, "duNativeAd onClick");
            // Both click flags stay set, since this class never clears them. AdsService then
            // starts with the context stored by initAds.
            isOnClicked = true;
            VideoEditorApplication.getInstance().adClicked = true;
            //点击广告后启动广告服务
            mContext.startService(new Intent(mContext, AdsService.class));
        }
    };

    /**
     * 获取广告id，无法解析时返回默认id
     */
    private int getAdId(String adId, int defaultId) {
        // Returns the parsed value when adId is non-empty and numeric. Otherwise, for example with
        // "x9", the exception is swallowed and defaultId is returned unchanged.
        try {
            if (StringUtils.isNotEmpty(adId)) {
                defaultId = Integer.valueOf(adId);
            }
        } catch (Exception e) {

        }
        return defaultId;
    }
}
