/*
 * Keeps one native ad for the full-screen page shown while exporting. The first initAds call
 * creates and fills the DuNativeAd, and later calls only reload it. On a successful load the
 * listener marks the ad loaded, requests the icon image and then the main image, and broadcasts
 * "ad_full_screen_re". Calling getNativeAd consumes the ad: it clears the flag and asks
 * FullScreenAdHandle.initAd to prepare the next one, as a load error also does.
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
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiduAdFullScreen {
    private static final String TAG = "Exporting_Ad";
    private Context mContext;
    private boolean isLoaded = false;
    /** 主版广告ID */
    private final int UNIT_ID_MAIN = 150290;
    /** 广告ID */
    public int mBaiduID = 0;
    private static BaiduAdFullScreen sBaiDuAds = new BaiduAdFullScreen();
    private DuNativeAd mNativeAd;

    public static BaiduAdFullScreen getInstance() {
        return sBaiDuAds;
    }

    public BaiduAdFullScreen() {
    }

    public void initAds(Context context, String baiduId) {
        try {
            // Once created, the ad object is reused. On later calls the context and baiduId are
            // ignored, and only a new load starts.
            if (mNativeAd != null) {
                loadAd();
                return;
            }
            this.mContext = context;
            int baiduDefaultId = AdIdProvider.getInstance().getAdId("Exporting_Ad");
            // The ID is resolved only while mBaiduID is 0, with the AdIdProvider entry for
            // "Exporting_Ad" as the fallback.
            mBaiduID = mBaiduID == 0 ? getAdId(baiduId, baiduDefaultId) : mBaiduID;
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
            mNativeAd.setMobulaAdListener(mListener);
            mNativeAd.load();
        }
    }

    /**
     * Requests the image through the application loader with no target view. Every callback is
     * empty, so the result of the request is ignored here.
     */
    private void loadImage(String imageUrl) {
        VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoad) {
        isLoaded = isLoad;
    }

    /**
     * Reading the ad has side effects. isLoaded becomes false and the handle's initAd runs before
     * the object is returned, so two calls trigger initAd twice.
     */
    public DuNativeAd getNativeAd() {
        setIsLoaded(false);
        FullScreenAdHandle.getInstance().initAd();
        return mNativeAd;
    }

    /**
     * Returns adId as an int when StringUtils.isNumeric accepts it. Otherwise, or when parsing
     * throws, it returns defAdId.
     */
    private int getAdId(String adId, int defAdId) {
        int id = defAdId;
        try {
            if (StringUtils.isNumeric(adId)) {
                id = Integer.valueOf(adId);
            }
        } catch (Exception e) {
        }
        return id;
    }

    DuAdListener mListener = new DuAdListener() {

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            LogUtil.debug(TAG, "baidu error:" + error.getErrorMessage());
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_EXPORT_PAGE_INIT_FAIL", "baidu");
            FullScreenAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            LogUtil.debug(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_EXPORT_PAGE_INIT_SUCCESS", "baidu");
            // Captured as final so that the anonymous listener below can pass it on once the icon
            // request ends.
            final String ImageUrl = ad.getImageUrl();
            // Preload the icon first, then the main image whatever the outcome
            VideoEditorApplication.getInstance().loadImage(ad.getIconUrl(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadImage(ImageUrl);
                }
            });
            // Sent right after the icon request is issued, without waiting for either image to
            // finish.
            mContext.sendBroadcast(new Intent("ad_full_screen_re"));
        }

        @Override
        public void onClick(DuNativeAd ad) {
            // A click here only logs and sends an event. Unlike the other ad slots, it does not
            // start AdsService.
            LogUtil.debug(TAG, "onClick");
            MobclickAgent.onEvent(mContext, "ADS_EXPORT_PAGE_ONCLICK_SUCCESS", "baidu");
        }
    };

}
