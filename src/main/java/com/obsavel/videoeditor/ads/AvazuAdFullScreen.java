/*
 * Keeps one shared instance that loads a single native ad shown while exporting and preloads its
 * images. The first initAd builds the a_2 object and its e_2 listener; later calls only request
 * another ad. On success the listener stores the list, loads two image URLs one after the other
 * and broadcasts "ad_full_screen_re". On failure it clears isLoaded and calls FullScreenAdHandle's
 * initAd. getINativeAd also calls that initAd on every call and clears isLoaded whenever it hands
 * out an ad.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

/**
 * 广告管理类;Exporting_Ad 广告ID
 */
public class AvazuAdFullScreen {
    private static final String TAG = "Exporting_Ad";
    private static final int LOAD_AD_NUM = 1;
    private static AvazuAdFullScreen sAvazuAdWaterMark;
    private Context mContext;
    private String UNIT_ID_MAIN = "20cca1cjhgfedc1";

    private b_2 mAdvancedNativeAd;
    private List<d_2> mAds;
    private boolean isLoaded = false;
    public String mAvUnitId = "";

    public static AvazuAdFullScreen getInstance(){
        if(sAvazuAdWaterMark==null){
            sAvazuAdWaterMark=new AvazuAdFullScreen();
        }
        return sAvazuAdWaterMark;
    }

    /**
     * When the object already exists, the context, unit id and listener from the first call are
     * kept. A different adId passed later is ignored.
     */
    public void initAd(Context context, String adId) {
        if (mAdvancedNativeAd != null) {
            loadAd();
        } else {
            this.mContext = context;
            String avazuFullScreenId = AdIdProvider.getInstance().getAdCode(TAG);
            // A non-empty adId wins; a null or empty one falls back to the Exporting_Ad code from
            // AdIdProvider. A unit id already set is never replaced.
            mAvUnitId = mAvUnitId.equals("") ? getAdId(adId, avazuFullScreenId) : mAvUnitId;
            LogUtil.log(TAG, adId + "== Avazu+ init = " + mAvUnitId);
            mAdvancedNativeAd = new a_2(context, mAvUnitId);
            mAdvancedNativeAd.a(new e_2() {
                @Override
                public void onAdListLoaded(List<d_2> list) {
                    LogUtil.log(TAG, "Avazu+ onAdListLoaded = " + list.size());
                    MobclickAgent.onEvent(AvazuAdFullScreen.this.mContext,"ADS_EXPORT_PAGE_INIT_SUCCESS","avazu");
                    setIsLoaded(true);
                    mAds = list;
                    // Captured before the first image request so that each callback of that
                    // request can start the second load.
                    final String imageUrl = mAds.get(0).c();
                    // load the icon first, then the main image
                    VideoEditorApplication.getInstance().loadImage(mAds.get(0).d(), null, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        // Failure and cancellation chain on just as success does, so the second
                        // URL is always requested whatever happens to the first.
                        @Override
                        public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                            loadImage(imageUrl);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            loadImage(imageUrl);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            loadImage(imageUrl);
                        }
                    });
                    // Sent as soon as the image requests have started, without waiting for either
                    // of them to finish.
                    AvazuAdFullScreen.this.mContext.sendBroadcast(new Intent("ad_full_screen_re"));
                }

                @Override
                public void onError(String s) {
                    MobclickAgent.onEvent(AvazuAdFullScreen.this.mContext,"ADS_EXPORT_PAGE_INIT_FAIL","avazu");
                    LogUtil.log(TAG, "Avazu+ onError = " + s);
                    setIsLoaded(false);
                    FullScreenAdHandle.getInstance().initAd();

                }

                @Override
                public void onAdClicked(d_2 avazuNativeAd) {
                    LogUtil.log(TAG, "Avazu+ onClick");
                    MobclickAgent.onEvent(AvazuAdFullScreen.this.mContext,"ADS_EXPORT_PAGE_ONCLICK_SUCCESS","avazu");
                }
            });
            loadAd();
        }

    }

    /**
     * Only starts the download; every callback is empty, so the outcome is neither checked nor
     * reported.
     */
    private void loadImage(String imageUrl) {
        VideoEditorApplication.getInstance().loadImage(imageUrl, null, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Requests LOAD_AD_NUM (1) ad. It depends on initAd having created mAdvancedNativeAd,
     * otherwise it throws NullPointerException.
     */
    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    /**
     * Calls FullScreenAdHandle's initAd before anything else, even when no ad is stored. A stored
     * ad is returned but not removed: isLoaded becomes false while later calls keep returning the
     * same ad.
     */
    public d_2 getINativeAd() {
        FullScreenAdHandle.getInstance().initAd();
        if (mAds != null && mAds.size() > 0) {
            setIsLoaded(false);
            return mAds.get(0);
        }else {
            return null;
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns adCode unless it is null or empty, else avazuAdId.
     */
    private String getAdId(String adCode, String avazuAdId) {
        if (adCode == null || adCode.equals("")) {
            return avazuAdId;
        } else {
            return adCode;
        }
    }
}
