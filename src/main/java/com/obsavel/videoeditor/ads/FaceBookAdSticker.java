/*
 * Loads one Facebook native ad for the sticker material list through a shared instance that is
 * created on first use. initNativeAd picks a placement ID from adButtonType, and a non-empty
 * placementId argument overrides it. It then creates a NativeAd wired to mAdListener and loads it
 * with all media cached. The callbacks update isLoaded, show debug toasts, pass failures to
 * StickerAdHandle.initAd and post click event 35 to EventCenter. Any exception during setup is
 * caught and printed, so a failure there reaches no callback.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.StickerAdHandle;
import com.obsavel.videoeditor.event.EditorEventBus;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

/**
 * faceBook原生广告平台加载类
 *
 */
public class FaceBookAdSticker {
    private final static String TAG = "AdSticker";

    public final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_STICKER";
    public final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID_STICKER_LITE";
    private static FaceBookAdSticker mFaceBookNativeAd;
    private Context mContext;
    private NativeAd mNativeAd;
    public String mPalcementId = "";
    private boolean isLoaded = false;

    public static FaceBookAdSticker getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdSticker();
        }
        return mFaceBookNativeAd;
    }

    private int loadAdNumber = 0;

    public void initNativeAd(Context context, int adButtonType, final String placementId) {
        try {
            this.mContext = context;
            String mPaletmentId = PLACEMENT_ID_NORMAL;

            // Type 1 and any value other than 3 use the normal ID. Only 3 selects the lite ID.
            if (adButtonType == 1) {
                mPaletmentId = PLACEMENT_ID_NORMAL;
            } else if (adButtonType == 3) {
                mPaletmentId = PLACEMENT_ID_LITE;
            }
            LogUtil.log("video_show_ad_log", "facebook素材列表广告初始化并加载物料");

            // The resolved ID is cached in mPalcementId, so adButtonType matters only on the first
            // call, the one that fills the cache.
            mPalcementId = mPalcementId.equals("") ? getAdId(placementId, mPaletmentId) : mPalcementId;
            setIsLoaded(false);
            mNativeAd = new NativeAd(context, mPalcementId);
            mNativeAd.setAdListener(mAdListener);
            mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {

            if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("fb素材商店广告：失败");
            }
            loadAdNumber++;

            LogUtil.d("materialList", "facebook素材列表广告加载失败" + adError.getErrorMessage());
            LogUtil.log("video_show_ad_log", "facebook素材列表广告加载失败");
            setIsLoaded(false);
            LogUtil.log(TAG, "Native ads manager failed to load" + adError.getErrorMessage());
            StickerAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogUtil.log("video_show_ad_log", "facebook素材商店广告加载成功");
            // The identity check ignores callbacks from a NativeAd that a later initNativeAd call
            // has replaced.
            if (mNativeAd != null && mNativeAd == ad) {
                // Failures and successes both increment loadAdNumber. The debug toast therefore
                // appears for any successful load after the first counted callback.
                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("fb素材商店广告：成功");
                }
                loadAdNumber++;

                LogUtil.d(TAG, "Facebook init sucess");
                setIsLoaded(true);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // A click is only forwarded as event 35 with no payload. No analytics event is sent
            // and no service is started here.
            EditorEventBus.getInstance().post(35, null);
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
