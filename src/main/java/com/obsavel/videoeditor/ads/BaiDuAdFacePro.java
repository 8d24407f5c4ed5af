/*
 * Keeps one shared native ad from the com.duapps ad library for the shooting-material reward
 * placement, loads it and warms the image cache for it. initAds settles the placement id once,
 * builds a fresh DuNativeAd and calls loadAd, which attaches the shared listener and starts
 * loading. The listener sets isLoaded, reports each outcome to analytics, calls
 * FaceMaterialProAdHandle.initAd on error, and on success preloads the icon and then the large
 * image. Callers read isLoaded, getNativeAd and isOnClicked from the singleton; the listener uses
 * the context from the latest initAds call.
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
import com.obsavel.videoeditor.ads.handle.FaceMaterialProAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiDuAdFacePro {
    /**
     * Placement id, where -1 means not yet resolved. The first initAds sets it, and later calls
     * keep it even when they pass a different adId.
     */
    public int mBaiduAdPid = -1;

    private Context mContext;
    private final static String TAG = "faceProAd";

    private boolean isLoaded = false;

     public boolean isErrorBaidu = false;

    private DuNativeAd mNativeAd;
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the fields below.
     */
    private static BaiDuAdFacePro sBaiDuAds = new BaiDuAdFacePro();

    /**
     * Set by the listener's onClick and never cleared in this class, so it stays true after the
     * first click.
     */
    public boolean isOnClicked = false;
    /**
     * Fallback ids chosen by app variant in initAds; a numeric adId overrides them.
     */
    private int UNIT_ID_MAIN = 147548;
    private int UNIT_ID_LITE = 147550;

    public static BaiDuAdFacePro getInstance() {
        return sBaiDuAds;
    }

    /**
     * 初始化百度bd广告
     */
    public void initAds(Context context, String adId) {
        try{
            // Stays 0 when the app is neither the normal nor the lite variant and adId is not
            // numeric.
            int defaultAdsID = 0;
            if(VideoEditorApplication.isNormalVersion()){
                defaultAdsID = UNIT_ID_MAIN;
            }
            else if(VideoEditorApplication.isLiteVersion()){
                defaultAdsID = UNIT_ID_LITE;
            }
			
            //bd 拍摄素材
            mContext = context;

            int tmpdid = -1;
            // Example: a first call with "200" sets the id to 200, and a later call with "300"
            // still uses 200.
            if (mBaiduAdPid == -1) {

                tmpdid = getAdId(adId, defaultAdsID);

            } else {
                tmpdid = mBaiduAdPid;
            }
            mBaiduAdPid = tmpdid;
            LogUtil.d(TAG,"baidu id="+mBaiduAdPid);
            // Each call replaces the previous ad object, so getNativeAd then returns this one
            // whether or not it has loaded yet.
            mNativeAd = new DuNativeAd(context, mBaiduAdPid,1);
            mNativeAd.fill();
            loadAd();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts callbacks of both kinds. The debug toasts are skipped for the first callback and
     * shown for every later one.
     */
    private int loadAdNumber = 0;
    DuAdListener mAdsListener = new DuAdListener() {

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.showToast(mContext, "bd=拍摄素材激励广告：失败", false);
            }
            loadAdNumber++;
            LogUtil.d(TAG, "duNativeAds error == " + error.getErrorMessage()
                    + "=" + AdStatusUtil.getSdkStatus() + "=" + mBaiduAdPid + "="
                    +AdStatusUtil.getAdStatus(mContext));
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext,
                    "ADS_PAGE_SHOOT_FAILED", "BD");
            // After the ad is marked not loaded, control passes to FaceMaterialProAdHandle to
            // start its own initialisation.
            FaceMaterialProAdHandle.getInstance().initAd();

        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.showToast(mContext, "bd=拍摄素材激励广告：成功", false);
            }
            loadAdNumber++;
            LogUtil.d(TAG, "duNativeAd sucess=" + AdStatusUtil.getSdkStatus()
                    + "=" + mBaiduAdPid + "="
                    + AdStatusUtil.getAdStatus(mContext));
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext,
                    "ADS_PAGE_SHOOT_SUCCESS", "BD");

            // Final so that each icon callback below can start the large-image preload.
            final String ImageUrl = ad.getImageUrl();

            if(Tools.isDebugMode(VideoEditorApplication.getInstance())){
                ToastUtil.showToast(mContext, "开始预加载拍摄素材百度激励广告的图片", false);
            }

            // preload the icon first, then the large image whatever the outcome
            VideoEditorApplication.getInstance().loadImage(ad.getIconUrl(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    LogUtil.i("video_show_ad_log", "baidu拍摄素材激励广告icon预加载开始");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LogUtil.i("video_show_ad_log", "baidu拍摄素材激励广告icon预加载结束");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LogUtil.i("video_show_ad_log", "baidu拍摄素材激励广告icon预加载成功");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    LogUtil.i("video_show_ad_log", "baidu拍摄素材激励广告icon预加载取消");
                    loadImage(ImageUrl);
                }
            });

        }

        // Preloads the large image; every outcome is only logged, and isLoaded does not depend on
        // it.
        private void loadImage(String imageUrl) {
            VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    LogUtil.i("video_show_ad_log", "baidu拍摄素材激励广告大图预加载开始");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LogUtil.i("video_show_ad_log", "baidu拍摄素材激励广告大图预加载结束");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LogUtil.i("video_show_ad_log", "baidu拍摄素材激励广告大图预加载成功");
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    LogUtil.i("video_show_ad_log", "baidu拍摄素材激励广告大图预加载取消");
                }
            });
        }

        @Override
        public void onClick(DuNativeAd duNativeAd) {
            MobclickAgent.onEvent(mContext,
                    "ADS_PAGE_SHOOT_CLICK", "BD");
            LogUtil.d(TAG, "duNativeAd onClick");
            isOnClicked = true;
            VideoEditorApplication.getInstance().adClicked = true;
            mContext.startService(new Intent(mContext, AdsService.class));
        }
    };

    public void loadAd() {
        // Does nothing until initAds has created an ad. The listener is registered again before
        // each load.
        if (mNativeAd != null) {
            mNativeAd.setMobulaAdListener(mAdsListener);
            mNativeAd.load();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public DuNativeAd getNativeAd() {
        LogUtil.d(TAG, "duNativeAds getNativeAd");
        return mNativeAd;

    }

    /**
     * Returns adId as an int when StringUtils.isNumeric accepts it, and defaultId otherwise.
     * Example: "147600" gives 147600 and "abc" gives defaultId. A numeric string too large for an
     * int makes Integer.valueOf throw, and defaultId is kept.
     */
    private int getAdId(String adId, int defaultId) {
        int tmpId = defaultId;
        try {
            if (StringUtils.isNumeric(adId)) {
                tmpId = Integer.valueOf(adId);
            }
        } catch (Exception e) {
            // fall back to the default id
        }
        return tmpId;
    }


}
