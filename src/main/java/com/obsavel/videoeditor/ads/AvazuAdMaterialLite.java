/*
 * Loads one native ad for the material list through a single shared instance and keeps its state.
 * initAd picks the unit id, builds the native ad object, registers a callback object and then
 * starts a load. The callbacks set isLoaded and mAds, which isLoaded and getINativeAd later read.
 * A failed load hands over to MaterialListAdHandle.initAd, and a click starts AdsService. initAd
 * must run before loadAd, because mAdvancedNativeAd stays null until then.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MaterialListAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.LocaleUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

/**
 * 素材列表av广告类
 */
public class AvazuAdMaterialLite {

    private static final String TAG = "Material_list";
    private static AvazuAdMaterialLite sAvazuAdWaterMark;
    private b_2 mAdvancedNativeAd;
    /**
     * Filled on the first initAd call and kept after that. It is public, so a caller that sets it
     * before initAd overrides the resolved id.
     */
    public String mAvUnitId = "";
    private String UNIT_ID_MAIN = "YOUR_AVAZU_UNIT_ID";
    private Context mContext;
    private boolean isLoaded = false;
    private List<d_2> mAds;
    public boolean isOnClicked = false;
    private static final int LOAD_AD_NUM = 1;
    /**
     * Counts finished loads, successes and errors alike, so the debug toasts skip the first
     * result. The first callback sees 0 and stays silent; the second sees 1 and shows a toast.
     */
    private int loadAdNumber = 0;

    public static AvazuAdMaterialLite getInstance() {
        if (sAvazuAdWaterMark == null) {
            sAvazuAdWaterMark = new AvazuAdMaterialLite();
        }
        return sAvazuAdWaterMark;
    }

    public void initAd(Context context, String placementId) {
        mContext = context;
        //avAd
        String defaultAdId = AdIdProvider.getInstance().getAdCode(TAG);
        // Example: with mAvUnitId empty, placementId null and a default code X, the id becomes X.
        // A later call with any placementId keeps X.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(placementId, defaultAdId) : mAvUnitId;

        LogUtil.d(TAG, placementId + "== Avazu+ init = " + mAvUnitId);
        // Every call builds a new native ad object and listener, replacing the earlier ones.
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        //初始化回调
        mAdvancedNativeAd.a(new e_2() {

            @Override
            public void onAdListLoaded(List<d_2> list) {
                // list.size() here assumes the list is non-null.
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + list.size());
                MobclickAgent.onEvent(mContext,
                        "ADS_MATERIAL_LIST_INIT_SUCCESS_AVAZU", LocaleUtil.getLocaleInfo());

                MobclickAgent.onEvent(mContext,
                        "ADS_MATERIAL_LIST_INIT_SUCCESS", "av");

                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast("av素材列表广告：成功");
                }
                loadAdNumber++;
                setIsLoaded(true);
                // mAds is only replaced on success. onError leaves the previous list in place, so
                // getINativeAd may still return an older ad while isLoaded is false.
                mAds = list;
            }

            @Override
            public void onError(String s) {
                MobclickAgent.onEvent(mContext,
                        "ADS_MATERIAL_LIST_INIT_FAIL_AVAZU", s
                                + "=(" + LocaleUtil.getLocaleInfo() + ")");

                MobclickAgent.onEvent(mContext,
                        "ADS_MATERIAL_LIST_INIT_FAIL", "av");

                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast("av素材列表广告：失败");
                }
                loadAdNumber++;
                LogUtil.d(TAG, "Avazu+ onError = " + s);
                setIsLoaded(false);
                // Hands over to MaterialListAdHandle after the failure has been logged and
                // isLoaded cleared.
                MaterialListAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {
                LogUtil.d(TAG, "Avazu+ onClick");

                MobclickAgent.onEvent(mContext,
                        "ADS_MATERIAL_LIST_ONCLICK_SUCCESS", "av");
                MobclickAgent.onEvent(mContext,
                        "ADS_MATERIAL_LIST_ONCLICK_AVAZU", LocaleUtil.getLocaleInfo());

                //启动广告服务
                Intent startServiceItent = new Intent(mContext, AdsService.class);
                startServiceItent.putExtra("isIncentiveAd",false);
                mContext.startService(startServiceItent);
            }
        });

        loadAd();
    }

    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    /**
     * Returns the first ad of the last successful list, or null before any success or when that
     * list was empty.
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
     * Falls back to defaultAdId when adId is null or empty; otherwise returns adId unchanged.
     */
    private String getAdId(String adId, String defaultAdId) {
        String resultAdId = adId;
        if (resultAdId == null || resultAdId.equals("")) {
            resultAdId = defaultAdId;
        }
        return resultAdId;
    }
}
