/*
 * Keeps one shared native ad from the com.duapps ad library for the purchase-material reward
 * placement, loads it and warms the image cache for it. initAds settles the placement id once,
 * from adId or from the AdIdProvider default, then builds a fresh DuNativeAd and calls loadAd,
 * which attaches the shared listener and starts loading. The listener sets isLoaded and sends two
 * analytics events per outcome, a library-specific one and a generic one tagged BD. On error it
 * calls MaterialProAdHandle.initAd, and on success it preloads the icon and then the large image.
 * On a click it records which material screen the click came from and starts AdsService.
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
import com.obsavel.videoeditor.ads.handle.MaterialProAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiDuAdMaterialPro {
    /**
     * Placement id, where -1 means not yet resolved. The first initAds sets it, and later calls
     * reuse it whatever adId they pass.
     */
    public int mBaiduAdPid = -1;

    private Context mContext;
    private final static String TAG = "Material_list_moti";

    private boolean isLoaded = false;

    private DuNativeAd mNativeAd;
    public final static int ID_NORMAL = 150287;
    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share this state.
     */
    private static BaiDuAdMaterialPro sBaiDuAds = new BaiDuAdMaterialPro();

    /**
     * Set by the listener's onClick and never cleared in this class.
     */
    public boolean isOnClicked = false;

    public static BaiDuAdMaterialPro getInstance() {
        return sBaiDuAds;
    }

    /**
     * 初始化百度bd广告
     */
    public void initAds(Context context, String adId) {
        try{
            // Logs the stored id and the incoming adId before resolution, so the log shows whether
            // a later adId was ignored.
            LogUtil.d(TAG,"baidu="+mBaiduAdPid+"=="+adId);

            mContext = context;

            // The default comes from AdIdProvider under the same key as TAG; it is used only when
            // adId is not numeric.
            int defaultId = AdIdProvider.getInstance().getAdId("Material_list_moti");

            int tmpdid = -1;
            // Example: a first call with "150300" fixes the id at 150300; a later call with
            // "150400" still loads 150300.
            if (mBaiduAdPid == -1) {

                tmpdid = getAdId(adId, defaultId);

            } else {
                tmpdid = mBaiduAdPid;
            }
            mBaiduAdPid = tmpdid;
            LogUtil.d(TAG,"baidu id="+mBaiduAdPid);
            // Every call replaces the previous ad object, so getNativeAd returns the newest one
            // even before it has loaded.
            mNativeAd = new DuNativeAd(context, mBaiduAdPid,1);
            mNativeAd.fill();
            loadAd();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shared by success and error callbacks; debug toasts appear only from the second callback
     * onward.
     */
    private int loadAdNumber = 0;
    DuAdListener mAdsListener = new DuAdListener() {

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            if(loadAdNumber>0&& Tools.isDebugMode(VideoEditorApplication.getInstance())){
                ToastUtil.showToast(mContext,"bd素材激励广告：失败",false);
            }
            loadAdNumber++;
            LogUtil.d(TAG,"duNativeAds error == "+error.getErrorMessage());
            setIsLoaded(false);

            // The first event carries the error message plus the SDK status; the second counts the
            // failure under the generic material event.
            MobclickAgent.onEvent(mContext,
                    "ADS_PAGE_MATERIAL_BAIDU_FAILED", error.getErrorMessage()+"="+"("+ AdStatusUtil.getSdkStatus()+")");

            MobclickAgent.onEvent(mContext,
                    "ADS_PAGE_MATERIAL_FAILED", "BD");
            // After the failure is recorded, control passes to MaterialProAdHandle to start its
            // own initialisation.
            MaterialProAdHandle.getInstance().initAd();

        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            if(loadAdNumber>0&& Tools.isDebugMode(VideoEditorApplication.getInstance())){
                ToastUtil.showToast(mContext,"bd素材激励广告：成功",false);
            }
            loadAdNumber++;
            LogUtil.d(TAG,"duNativeAd sucess");
            setIsLoaded(true);
            // Success is also reported twice, once with the SDK status and once under the generic
            // event tagged BD.
            MobclickAgent.onEvent(mContext,
                    "ADS_PAGE_MATERIAL_BAIDU_SUCCESS",AdStatusUtil.getSdkStatus());

            MobclickAgent.onEvent(mContext,
                    "ADS_PAGE_MATERIAL_SUCCESS", "BD");

            // Final so the icon callbacks can start the large-image preload whether the icon
            // succeeds, fails or is cancelled.
            final String ImageUrl = ad.getImageUrl();

            if(Tools.isDebugMode(VideoEditorApplication.getInstance())){
                ToastUtil.showToast(mContext, "开始预加载购买素材pro百度激励广告的图片", false);
            }

            // preload the icon first, then the large image whatever the outcome
            VideoEditorApplication.getInstance().loadImage(ad.getIconUrl(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    LogUtil.i("video_show_ad_log", "baidu素材激励广告icon预加载开始");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LogUtil.i("video_show_ad_log", "baidu素材激励广告icon预加载结束");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LogUtil.i("video_show_ad_log", "baidu素材激励广告icon预加载成功");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    LogUtil.i("video_show_ad_log", "baidu素材激励广告icon预加载取消");
                    loadImage(ImageUrl);
                }
            });

        }

        // Preloads the large image; every outcome is only logged and does not change isLoaded.
        private void loadImage(String imageUrl) {
            VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    LogUtil.i("video_show_ad_log", "baidu素材激励广告大图预加载开始");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LogUtil.i("video_show_ad_log", "baidu素材激励广告大图预加载失败");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LogUtil.i("video_show_ad_log", "baidu素材激励广告大图预加载成功");
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    LogUtil.i("video_show_ad_log", "baidu素材激励广告大图预加载取消");
                }
            });
        }

        @Override
        public void onClick(DuNativeAd duNativeAd) {
            LogUtil.d(TAG, "baidu素材激励广告点击");
            isOnClicked = true;
            VideoEditorApplication.getInstance().adClicked = true;
            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_BAIDU_CLICK",AdStatusUtil.getSdkStatus());

            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_CLICK", "BD");

            // The flags are checked in order: isMaterialFromMs wins over isMaterialFromTheme, and
            // when neither is set the click is counted as FX.
            if(VideoEditorApplication.isMaterialFromMs){
                MobclickAgent.onEvent(mContext,"ADS_PAGE_MATERIAL_CLICK_MS", "BD");
            }else if(VideoEditorApplication.isMaterialFromTheme){
                MobclickAgent.onEvent(mContext,"ADS_PAGE_MATERIAL_CLICK_THEME", "BD");
            }else {
                MobclickAgent.onEvent(mContext,"ADS_PAGE_MATERIAL_CLICK_FX", "BD");
            }

            // Unlike the face ad, this service start passes extras: is_show_progress_name set to
            // false and isIncentiveAd set to true.
            Intent intent = new Intent(mContext, AdsService.class);
            intent.putExtra("is_show_progress_name", false);
            intent.putExtra("isIncentiveAd",true);
            mContext.startService(intent);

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
     * Example: "150287" gives 150287 and "x1" gives defaultId. If the number does not fit in an
     * int, Integer.valueOf throws and defaultId is kept.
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
