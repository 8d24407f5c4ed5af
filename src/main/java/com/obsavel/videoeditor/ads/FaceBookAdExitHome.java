/*
 * Holds one Facebook NativeAd for the exit screen, reached through the lazily created getInstance.
 * initNativeAd takes its placement from AdIdProvider under the "exit_ad" tag or from adId, clears
 * isLoaded and starts a load with all media cached; exceptions are caught and printed. mAdListener
 * sets isLoaded for each result, counts results in loadAdNumber to gate the debug toasts, sends
 * analytics events, and on error calls ExitAdHandle.initAd. A click starts AdsService.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;

public class FaceBookAdExitHome {
    private final static String TAG = "exit_ad";
    private static FaceBookAdExitHome sFaceBookAdMaterialList;
    private Context mContext;
    private NativeAd mNativeAd;
    public String mPalcementId = "";
    private boolean isLoaded=false;
    /**
     * Counts load results. Errors are counted for any ad, but successes are counted only for the
     * current mNativeAd.
     */
    private int loadAdNumber;

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError e) {
            // The first load result (loadAdNumber 0) shows no toast; later ones do when the
            // app is a debug build.
            if (loadAdNumber>0&&Tools.isDebugMode(VideoEditorApplication.getInstance())){
                ToastUtil.showToast(mContext,"fb退出广告广告：失败",false);
            }
            // Counted without checking which ad failed, unlike onAdLoaded, which checks the ad.
            loadAdNumber++;
            LogUtil.debug("materialList", "facebook退出广告广告加载失败" + e.getErrorMessage());
            LogUtil.info(TAG,"facebook退出广告广告加载失败");
            setIsLoaded(false);
            LogUtil.info(TAG, "Native ads manager failed to load:ErrorCode:" + e.getErrorCode() + " "+ e.getErrorMessage());
            MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_FAILED", e.getErrorMessage() + "=" + AdStatusUtil.getAdStatus());
            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_FAIL", "fb");
            // Runs after isLoaded is cleared, so the handle sees this ad as not loaded.
            ExitAdHandle.getInstance().initAd();

        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogUtil.info(TAG,"facebook退出广告广告加载成功");
            // Ignores a success from a NativeAd that a later initNativeAd has replaced.
            if (mNativeAd != null && mNativeAd == ad) {
                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast(mContext, "fb退出广告广告：成功", false);
                }
                loadAdNumber++;
                LogUtil.debug("exit_ad", "Facebook init sucess");
                setIsLoaded(true);
                MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_SUCCESSFUL", AdStatusUtil.getAdStatus());
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_SUCCESS", "fb");

            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.info(TAG,"facebook退出广告广告点击");
            LogUtil.debug(TAG, " facebook click");

            MobclickAgent.onEvent(mContext, "CLICK_MATERIAL_STORE_FACEBOOK_AD", AdStatusUtil.getAdStatus());
            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_ONCLICK_SUCCESS", "fb");

            // A click starts AdsService with isIncentiveAd false, using the context stored by
            // initNativeAd.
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
    public static FaceBookAdExitHome getInstance() {

        if (null == sFaceBookAdMaterialList) {
            sFaceBookAdMaterialList = new FaceBookAdExitHome();
        }
        return sFaceBookAdMaterialList;
    }

    public void initNativeAd(Context context, String adId) {
        try {
            mContext = context;
            // Looked up on every call, but the result is used only while mPalcementId is still
            // empty.
            String mPlacementId = AdIdProvider.getInstance().getFacebookId(TAG);
            LogUtil.info(TAG,"facebook退出广告广告初始化并加载物料");
            // The placement id from AdIdProvider and adId are used only on the first call; once
            // mPalcementId is set it is kept for the life of the singleton.
            mPalcementId = mPalcementId.equals("") ? getAdId(adId, mPlacementId) : mPalcementId;
            // Cleared before the new request so isLoaded does not report the previous ad while
            // this one loads.
            setIsLoaded(false);
            mNativeAd = new NativeAd(context, mPalcementId);
            mNativeAd.setAdListener(mAdListener);
            mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }
    public void setIsLoaded(boolean isLoad) {
        isLoaded=isLoad;
    }
    /**
     * Returns adId unless it is null or empty, in which case it returns placementId. Example:
     * (null, "p") gives "p", and ("a", "p") gives "a".
     */
    private String getAdId(String adId, String placementId) {
        String id=placementId;

        if (adId == null || adId.equals("")){

        }
        else{
            id= adId;
        }

        return id;
    }

}
