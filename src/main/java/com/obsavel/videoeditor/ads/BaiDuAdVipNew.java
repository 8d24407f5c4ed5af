/*
 * The Baidu (DU) native ad of the VIP promotion page (GoogleVipPromotionsActivity), whose install
 * unlocks the VIP trial (BaiduAdInstallReceiver). loadAd creates the ad once, with the "vipNew"
 * pid from AdIdProvider, and loads it; the page reloads it after showing it. No other network is
 * tried for this placement.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

public class BaiDuAdVipNew {

    private static final String TAG = "vipNew";
    private static BaiDuAdVipNew sBaiDuAds = new BaiDuAdVipNew();
    private Context mContext;
    private DuNativeAd mNativeAd;
    private boolean isLoaded = false;
    public int mBaiduAdPid = -1;
    public boolean isOnClicked = false;

    public static BaiDuAdVipNew getInstance() {
        return sBaiDuAds;
    }

    public void loadAd() {
        if (mNativeAd == null) {
            mContext = VideoEditorApplication.getInstance();
            mBaiduAdPid = AdIdProvider.getInstance().getAdId(TAG);
            LogUtil.d(TAG, "baidu id=" + mBaiduAdPid);
            mNativeAd = new DuNativeAd(mContext, mBaiduAdPid, 1);
            mNativeAd.fill();
        }
        mNativeAd.setMobulaAdListener(mAdsListener);
        mNativeAd.load();
    }

    private DuAdListener mAdsListener = new DuAdListener() {
        @Override
        public void onError(DuNativeAd duNativeAd, AdError adError) {
            LogUtil.d(TAG, "baidu onError " + adError.getErrorMessage());
            setIsLoaded(false);
        }

        @Override
        public void onAdLoaded(DuNativeAd duNativeAd) {
            LogUtil.d(TAG, "baidu onAdLoaded");
            setIsLoaded(true);
        }

        @Override
        public void onClick(DuNativeAd duNativeAd) {
            LogUtil.d(TAG, "baidu onClick");
            isOnClicked = true;
            VideoEditorApplication.getInstance().adClicked = true;
            mContext.startService(new Intent(mContext, AdsService.class));
        }
    };

    public DuNativeAd getNativeAd() {
        return mNativeAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
