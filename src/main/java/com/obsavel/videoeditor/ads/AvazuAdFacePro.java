/*
 * Manages one shared instance that loads a single native ad for the shooting-material feature.
 * initAd chooses a unit id from the build flavour or the caller, creates the a_2 object, registers
 * an e_2 listener and requests an ad. The listener keeps isLoaded and mAds current for isLoaded
 * and getINativeAd, and sends Umeng events. On error it calls FaceMaterialProAdHandle's initAd; on
 * a click it sets adClicked, saves the ad through AppSettings and starts AdsService.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.FaceMaterialProAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

/**
 * 广告管理类
 */
public class AvazuAdFacePro {
    private static final String TAG = "faceProAd";
    private static final int LOAD_AD_NUM = 1;
    private static AvazuAdFacePro sAvazuAdWaterMark;
    private Context mContext;
    private String UNIT_ID_MAIN = "ijdehfajhgfedc1";
    private String UNIT_ID_LITE = "9bhg8509hg543c1";
    private b_2 mAdvancedNativeAd;
    private List<d_2> mAds;
    private boolean isLoaded = false;
    public String mAvUnitId = "";
    public boolean isOnClicked=false;
    /**
     * Incremented by every success or error callback. The debug toasts check it before the
     * increment, so they skip the very first result.
     */
    private int loadAdNumber = 0;
    public static AvazuAdFacePro getInstance(){
        if(sAvazuAdWaterMark==null){
            sAvazuAdWaterMark=new AvazuAdFacePro();
        }
        return sAvazuAdWaterMark;
    }

    public void initAd(Context context, String adId) {
        this.mContext = context;
        // Defaults to UNIT_ID_MAIN, so a build that is neither the main nor the lite app still
        // gets the main id. The lite app gets UNIT_ID_LITE.
        String avazuFacePro = UNIT_ID_MAIN;
        if (VideoEditorApplication.isNormalVersion()) {
            avazuFacePro = UNIT_ID_MAIN;
        } else if (VideoEditorApplication.isLiteVersion()) {
            avazuFacePro = UNIT_ID_LITE;
        }
        // A caller's non-empty adId overrides the flavour id, but only on the first call. Once
        // mAvUnitId is non-empty, later calls reuse it unchanged.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(adId, avazuFacePro) : mAvUnitId;
        LogUtil.d(TAG, adId + "== Avazu+ init = " + mAvUnitId);
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        mAdvancedNativeAd.a(new e_2() {
            @Override
            public void onAdListLoaded(List<d_2> list) {
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + list.size());
                MobclickAgent.onEvent(AvazuAdFacePro.this.mContext,"ADS_PAGE_SHOOT_SUCCESS","AV");
                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("av=拍摄素材激励广告：成功");
                }
                loadAdNumber++;
                setIsLoaded(true);
                mAds = list;
            }

            @Override
            public void onError(String s) {
                MobclickAgent.onEvent(AvazuAdFacePro.this.mContext,"ADS_PAGE_SHOOT_FAILED","AV");
                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("av=拍摄素材激励广告：失败");
                }
                loadAdNumber++;
                LogUtil.d(TAG, "Avazu+ onError = " + s);
                // The previous mAds list is kept, so getINativeAd may still return an earlier ad
                // after isLoaded has been cleared.
                setIsLoaded(false);
                FaceMaterialProAdHandle.getInstance().initAd();

            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {
                LogUtil.d(TAG, "Avazu+ onClick");
                isOnClicked=true;
                MobclickAgent.onEvent(AvazuAdFacePro.this.mContext,"ADS_PAGE_SHOOT_CLICK","AV");
                VideoEditorApplication.getInstance().adClicked = true;
                AppSettings.saveClickedAd(AvazuAdFacePro.this.mContext, avazuNativeAd.a());
                AvazuAdFacePro.this.mContext.startService(new Intent(AvazuAdFacePro.this.mContext, AdsService.class));
            }
        });
        loadAd();
    }

    /**
     * Requires the mAdvancedNativeAd created in initAd; calling this first throws
     * NullPointerException.
     */
    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    /**
     * Hands out the first stored ad without removing it, or null when no list has arrived or it
     * was empty.
     */
    public d_2 getINativeAd() {
        if (mAds != null && mAds.size() > 0) {
            return mAds.get(0);
        }
        return null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * A null or empty adCode falls back to avazuAdId; any other value is returned unchanged.
     */
    private String getAdId(String adCode, String avazuAdId) {
        if (adCode == null || adCode.equals("")) {
            return avazuAdId;
        } else {
            return adCode;
        }
    }
}
