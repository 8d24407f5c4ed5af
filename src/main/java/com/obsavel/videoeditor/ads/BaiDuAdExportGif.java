/*
 * Keeps one shared native ad for the mosaic export reward slot, loaded through the DuNativeAd SDK.
 * initAds must run first: it picks the placement id, builds the ad and requests it. The listener
 * then records success or failure in isLoaded and reports analytics. After a load it preloads the
 * icon and then the large image, and a failure calls ExportGifAdHandle.initAd to load again.
 * Callers poll isLoaded and take the ad from getNativeAd, and a click starts AdsService with the
 * context that initAds saved.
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
import com.obsavel.videoeditor.ads.handle.ExportGifAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

import org.json.JSONObject;

public class BaiDuAdExportGif {

    private final static String TAG = "Gif_moti";
    private Context mContext;
    private DuNativeAd mNativeAd;

    //百度是否加载完毕
    private boolean isLoaded = false;
    /**
     * The value -1 means no id has been chosen yet. Once initAds sets a real id, later calls keep
     * it, so a different baiduAdPid passed afterwards is ignored.
     */
    public int mBaiduAdPid = -1;
    //加载百度广告过程中是否出错
    public boolean isErrorBaidu = false;
    //是否点击过百度广告
    public boolean isOnClicked = false;

    /**
     * 百度广告的id
     */
    private int UNIT_ID_MAIN = 150294;

    /**
     * Built when the class loads, so getInstance never returns null and every caller shares the
     * same flags and ad object.
     */
    private static BaiDuAdExportGif sBaiDuAds = new BaiDuAdExportGif();

    /**
     * Counts load results of both kinds. The first result shows no toast, and only later results
     * toast in debug mode.
     */
    private int loadAdNumber = 0;

    public static BaiDuAdExportGif getInstance() {
        return sBaiDuAds;
    }

    public void initAds(Context mContext, String baiduAdPid) {
        try {
            // This fallback id is looked up by this class's TAG and is used only when baiduAdPid
            // is empty or not a number.
            int UNIT_ID_SERVER = AdIdProvider.getInstance().getAdId(TAG);

            //保存context
            this.mContext = mContext;

            // For example, a first call with "150294" gives 150294, and a first call with "abc"
            // falls back to UNIT_ID_SERVER. A second call keeps whatever the first call chose.
            mBaiduAdPid = mBaiduAdPid == -1 ? getAdId(baiduAdPid, UNIT_ID_SERVER) : mBaiduAdPid;
            LogUtil.d(TAG, "baidu id=" + mBaiduAdPid);
            // Each call replaces the previous ad object, so getNativeAd returns the newest one.
            // The third argument asks for a single ad.
            mNativeAd = new DuNativeAd(mContext, mBaiduAdPid, 1);
            mNativeAd.fill();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        // Does nothing until initAds has built the ad. The listener is attached before load so the
        // result callback is received.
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

            // The first result is not toasted, so in debug builds only reloads announce their
            // outcome.
            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast(mContext, "bd=gif导出激励广告：失败", false);
                }
            }

            loadAdNumber++;

            LogUtil.d(TAG, "duNativeAds error == " + e.getErrorMessage() + "=" + AdStatusUtil.getStatusInfo() + "="
                    + mBaiduAdPid + "=" + AdStatusUtil.getContextStatusInfo(mContext));
            // Cleared so callers checking isLoaded do not try to show an ad that failed to load.
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_GIFMODE_INIT_FAILED", "BD");
            //刷新广告
            ExportGifAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {

            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast(mContext, "bd=gif导出激励广告：成功", false);
                }
            }

            loadAdNumber++;
            LogUtil.d(TAG, "duNativeAd sucess=" + AdStatusUtil.getStatusInfo() + "=" + mBaiduAdPid
                    + "=" + AdStatusUtil.getContextStatusInfo(mContext));
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_GIFMODE_INIT_SUCCESS", "BD");


            //先预加载icon，结束后再预加载大图
            final String imageUrl = ad.getImageUrl();
            // The large image URL is captured before the icon request, so the large-image preload
            // starts on every icon outcome: failure, success or cancel. A missing icon therefore
            // does not block the large image.
            VideoEditorApplication.getInstance().loadImage(ad.getIconUrl(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    LogUtil.log("video_show_ad_log", "baidu gif导出激励广告icon预加载开始");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    LogUtil.log("video_show_ad_log", "baidu gif导出激励广告icon预加载结束");
                    loadImage(imageUrl);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil.log("video_show_ad_log", "baidu gif导出激励广告icon预加载成功");
                    loadImage(imageUrl);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtil.log("video_show_ad_log", "baidu gif导出激励广告icon预加载取消");
                    loadImage(imageUrl);
                }
            });
        }

        // Preloads the image with no target view. Each callback only logs, so a failed large image
        // leaves isLoaded true.
        private void loadImage(String imageUrl) {
            VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    LogUtil.log("video_show_ad_log", "baidugif导出激励广告大图预加载开始");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    LogUtil.log("video_show_ad_log", "baidu gif导出激励广告大图预加载结束");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil.log("video_show_ad_log", "baidu gif导出激励广告大图预加载成功");
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtil.log("video_show_ad_log", "baidu gif导出激励广告大图预加载取消");
                }
            });
        }

        @Override
        public void onClick(DuNativeAd ad) {
            MobclickAgent.onEvent(mContext, "ADS_PAGE_GIFMODE_CLICK", "BD");
            // Click analytics are split by whether the app is in GIF mode at the moment of the
            // click.
            if (VideoEditorApplication.isGifMode) {
                MobclickAgent.onEvent(mContext, "ADS_PAGE_GIFMODE_CLICK_GIFMODE", "BD");
            } else {
                MobclickAgent.onEvent(mContext, "ADS_PAGE_GIFMODE_CLICK_TOGIF", "BD");
            }
            StatisticsUtil.trackEvent("gif导出激励广告",new JSONObject());
            LogUtil.d(TAG, "duNativeAd onClick");
            // Nothing in this class resets these flags to false. The service is then started with
            // the context saved by initAds.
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
        // Returns defaultId when adId is empty or Integer.valueOf throws. For example, "12a" falls
        // back to the default, and "150295" becomes 150295. The parse error is dropped without
        // logging.
        try {
            if (StringUtils.isNotEmpty(adId)) {
                defaultId = Integer.valueOf(adId);
            }
        } catch (Exception e) {

        }
        return defaultId;
    }
}
