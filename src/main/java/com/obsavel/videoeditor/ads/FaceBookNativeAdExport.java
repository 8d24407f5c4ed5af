/*
 * Loads a Facebook native ad for the 1080p export page and preloads its icon and cover image
 * through the app's image loader. initNativeAd resolves the placement ID once, creates a NativeAd
 * and loads it with all media cached. mAdListener then accepts the ad only if its call-to-action
 * text is one of three values. Otherwise it hands over to ExportAdHandle.initAd, the same path as
 * an error. Once an ad is accepted, the icon load is chained to the cover image load through
 * loadImage. Callers read isLoaded, getNextNativeAd and the public isOnClicked and material fields
 * of the shared instance.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.LocaleUtil;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 1080p导出的FaceBook原生广告加载类的封装
 */
public class FaceBookNativeAdExport {
    private final static String TAG = "exportAd";

    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_EXPORT";
    private final int AD_NUMBER = 5;
    private static FaceBookNativeAdExport mFaceBookNativeAd;
    private Context mContext;
    private ImageSize mImageSize;
    private boolean isLoading = true;
    private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
    public NativeAd ad;
    private NativeAd mNativeAd;
    public Material material;


    private boolean isLoaded = false;
    public String mPalcementId = "";
    public boolean isOnClicked = false;

    /**
     * Creates the single instance on first use, and every caller shares it. Once a click sets
     * isOnClicked, it stays true within this class.
     */
    public static FaceBookNativeAdExport getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdExport();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(Context context, int adButtonType, final String placementId) {
        this.mContext = context;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The size is the full screen width by half that width. For a 1080-pixel-wide screen this
        // gives 1080 by 540.
        mImageSize = new ImageSize(screenWidth, screenWidth / 2);

        // Uses placementId if it is non-empty, otherwise the built-in ID, and keeps the first
        // resolved value for all later calls.
        mPalcementId = mPalcementId.equals("") ? getAdId(placementId, PLACEMENT_ID_NORMAL) : mPalcementId;
        LogUtil.d(TAG, "FaceBookNativeAdExport.initNativeAd mPlacementId:" + mPalcementId);
        setLoaded(false);
        mNativeAd = new NativeAd(context, mPalcementId);

        mNativeAd.setAdListener(mAdListener);

        mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_FB_FAILED", adError.getErrorMessage() + "=" + LocaleUtil.getLocale());
            MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_FAILED", "FB");
            // A failure clears material and ends the loading state before ExportAdHandle.initAd
            // runs, so isLoaded is already false when it runs.
            material = null;
            isLoading = false;
            setLoaded(false);
            LogUtil.d(TAG, "FaceBookNativeAdExport.onAdError errorCode:" + adError.getErrorCode() + " errorMsg:" + adError.getErrorMessage());
            ExportAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Ignores callbacks for any NativeAd other than the one created by the latest
            // initNativeAd call.
            if (mNativeAd != null && mNativeAd == ad) {
                // 只接受这几种行动按钮的广告，其余的重新加载
                if (mNativeAd.getAdCallToAction().equals("Play Game")
                        || mNativeAd.getAdCallToAction().equals("Install Now")
                        || mNativeAd.getAdCallToAction().equals("Download")) {
                    LogUtil.d(TAG, "facebook onAdLoaded");
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_FB_SUCCESS", LocaleUtil.getLocale());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_SUCCESS", "FB");
                    // isLoaded turns true before any image is fetched, and the image preloads
                    // below do not change it.
                    isLoading = false;
                    setLoaded(true);
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.show("开始预加载1080pfacebook激励广告的图片");
                    }

                    // Falls back to an empty string when the ad has no cover image. The value is
                    // computed once and captured by every icon callback.
                    final String ImageUrl = mNativeAd.getAdCoverImage() == null ? "" : mNativeAd.getAdCoverImage()
                            .getUrl();
                    // The icon loads first. Failure, completion and cancellation all start the
                    // cover image load, so the cover is fetched whatever happens to the icon.
                    VideoEditorApplication.getInstance().loadImage(
                            mNativeAd.getAdIcon().getUrl(),
                            null, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    LogUtil.log("video_show_ad_log", "facebook1080p广告icon预加载开始");
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    LogUtil.log("video_show_ad_log", "facebook1080p广告icon预加载结束");
                                    loadImage(ImageUrl);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    LogUtil.log("video_show_ad_log", "facebook1080p广告icon预加载成功");
                                    loadImage(ImageUrl);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    LogUtil.log("video_show_ad_log", "facebook1080p广告icon预加载失败");
                                    loadImage(ImageUrl);
                                }
                            });
                } else {
                    // Ads with any other call-to-action are marked unloaded and passed to
                    // ExportAdHandle.initAd, the same path as a load error.
                    setLoaded(false);
                    ExportAdHandle.getInstance().initAd();
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_FB_CLICK", LocaleUtil.getLocale());
            MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_CLICK", "FB");
            LogUtil.d("video_show_ad_log", "facebook onAdClicked");
            // Sets this class's isOnClicked and the app-wide adClicked flag, then starts
            // AdsService with no extras.
            isOnClicked = true;
            VideoEditorApplication.getInstance().adClicked = true;
            mContext.startService(new Intent(mContext, AdsService.class));
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    /**
     * Preloads one image URL with no target view. A null or empty URL returns at once, and every
     * outcome is only logged.
     */
    private void loadImage(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }

        VideoEditorApplication.getInstance().loadImage(
                iconUrl,
                null, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LogUtil.log("video_show_ad_log", "facebook1080p激励广告大图预加载开始");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        LogUtil.log("video_show_ad_log", "facebook1080p激励广告大图预加载结束");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        LogUtil.log("video_show_ad_log", "facebook1080p激励广告大图预加载成功");
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LogUtil.log("video_show_ad_log", "facebook1080p激励广告大图预加载取消");
                    }
                });
    }

    /**
     * Returns the latest NativeAd whether or not it has loaded or passed the call-to-action check;
     * isLoaded tells which.
     */
    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    private String getAdId(String adId, String defId) {
        return (adId == null || adId.equals("")) ? defId : adId;
    }

}
