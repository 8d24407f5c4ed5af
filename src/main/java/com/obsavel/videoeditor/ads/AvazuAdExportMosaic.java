/*
 * Holds one shared instance that loads a single native ad for the mosaic export feature and tracks
 * whether it is ready. initAd stores the context, settles the unit id, creates the a_2 object in
 * mAdvancedNativeAd, attaches an e_2 listener and starts the first load. The listener callbacks
 * update isLoaded and mAds, which isLoaded and getINativeAd later read. They also report Umeng
 * events and, on error, call ExportMosaicAdHandle's initAd. A click marks the application's
 * adClicked flag, saves the ad through AppSettings and starts AdsService.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportMosaicAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

import org.json.JSONObject;

/**
 * 广告管理类;Mosaic_moti 广告ID
 */
public class AvazuAdExportMosaic {
    private static final String TAG = "Mosaic_moti";

    private static final int LOAD_AD_NUM = 1;
    private static AvazuAdExportMosaic sAvazuAdWaterMark;
    private Context mContext;
    private String UNIT_ID_MAIN = "6ie1fbcjhgfedcb";
    private b_2 mAdvancedNativeAd;
    private List<d_2> mAds;
    private boolean isLoaded = false;
    public String mAvUnitId = "";
    public boolean isOnClicked=false;
    /**
     * Counts success and error callbacks together. A debug toast appears only once this is already
     * positive, so the first callback is silent and the second and later ones show one.
     */
    private int loadAdNumber = 0;
    public static AvazuAdExportMosaic getInstance(){
        if(sAvazuAdWaterMark==null){
            sAvazuAdWaterMark=new AvazuAdExportMosaic();
        }
        return sAvazuAdWaterMark;
    }

    public void initAd(Context context, String adId) {
        this.mContext = context;
        String avazuMosaicId = AdIdProvider.getInstance().getAdCode("Mosaic_moti");
        // Only an empty mAvUnitId is replaced. A non-empty adId is used, otherwise the Mosaic_moti
        // code from AdIdProvider. Once set, the id survives further initAd calls even if they pass
        // a different adId.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(adId, avazuMosaicId) : mAvUnitId;
        LogUtil.d(TAG, adId + "== Avazu+ init = " + mAvUnitId);
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        mAdvancedNativeAd.a(new e_2() {
            @Override
            public void onAdListLoaded(List<d_2> list) {
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + list.size());
                MobclickAgent.onEvent(AvazuAdExportMosaic.this.mContext,"ADS_PAGE_MOSAICS_SUCCESS","AV");
                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("av=mosaic激励广告：成功");
                }
                loadAdNumber++;
                setIsLoaded(true);
                // The whole list is stored, but getINativeAd only ever hands out index 0.
                mAds = list;
            }

            @Override
            public void onError(String s) {
                MobclickAgent.onEvent(AvazuAdExportMosaic.this.mContext,"ADS_PAGE_MOSAICS_FAILED","AV");
                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("av=mosaic激励广告：失败");
                }
                loadAdNumber++;
                LogUtil.d(TAG, "Avazu+ onError = " + s);
                // mAds keeps any list from an earlier success, so a stale ad stays available after
                // this failure.
                setIsLoaded(false);
                ExportMosaicAdHandle.getInstance().initAd();

            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {
                LogUtil.d(TAG, "Avazu+ onClick");
                isOnClicked=true;
                MobclickAgent.onEvent(AvazuAdExportMosaic.this.mContext,"ADS_PAGE_MOSAICS_CLICK","AV");
                StatisticsUtil.trackEvent("mosaic广告", new JSONObject());
                VideoEditorApplication.getInstance().adClicked = true;
                AppSettings.saveClickedAd(AvazuAdExportMosaic.this.mContext, avazuNativeAd.a());
                AvazuAdExportMosaic.this.mContext.startService(new Intent(AvazuAdExportMosaic.this.mContext, AdsService.class));
            }
        });
        loadAd();
    }

    /**
     * Needs initAd to have built mAdvancedNativeAd first; otherwise it throws
     * NullPointerException. It requests LOAD_AD_NUM, which is one.
     */
    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    /**
     * Returns null for a missing or empty list, else the first ad; repeated calls return the same
     * ad.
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
     * Returns adCode unless it is null or empty, in which case avazuAdId is returned.
     */
    private String getAdId(String adCode, String avazuAdId) {
        if (adCode == null || adCode.equals("")) {
            return avazuAdId;
        } else {
            return adCode;
        }
    }
}
