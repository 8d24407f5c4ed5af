/*
 * Loads one native ad for the material store through a shared instance, without debug toasts or
 * load counting. initAd resolves the unit id once, builds the native ad object, registers
 * callbacks and starts a load. Success stores the list and sets isLoaded. Failure clears isLoaded
 * and passes control to MaterialStoreAdHandle.initAd. A click starts AdsService with isIncentiveAd
 * set to false.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

/**
 * 素材广场av广告类
 */
public class AvazuAdMaterialStore {

    private static final String TAG = "Material_Store";
    private static AvazuAdMaterialStore sAvazuAdWaterMark;
    private b_2 mAdvancedNativeAd;
    public String mAvUnitId = "";
    private String UNIT_ID_MAIN = "YOUR_AVAZU_UNIT_ID";
    private Context mContext;
    private boolean isLoaded = false;
    private List<d_2> mAds;
    public boolean isOnClicked = false;
    private static final int LOAD_AD_NUM = 1;

    public static AvazuAdMaterialStore getInstance() {
        if (sAvazuAdWaterMark == null) {
            sAvazuAdWaterMark = new AvazuAdMaterialStore();
        }
        return sAvazuAdWaterMark;
    }

    public void initAd(Context context, String placementId) {
        mContext = context;
        //avAd
        String defaultAdId = AdIdProvider.getInstance().getAdCode(TAG);
        // Example: a placementId of "" with a default code X gives X. Once set, the id is kept on
        // later calls, whatever placementId they pass.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(placementId, defaultAdId) : mAvUnitId;

        LogUtil.d(TAG, placementId + "== Avazu+ init = " + mAvUnitId);
        // Every initAd call builds a fresh native ad object and listener.
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        //初始化回调
        mAdvancedNativeAd.a(new e_2() {

            @Override
            public void onAdListLoaded(List<d_2> list) {
                // Logging list.size() requires a non-null list.
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + list.size());
                MobclickAgent.onEvent(mContext,
                        "ADS_MATERIAL_INIT_SUCCESS", "av");
                setIsLoaded(true);
                // mAds is only replaced here, so after an error getINativeAd can still return the
                // ad from an earlier success.
                mAds = list;
            }

            @Override
            public void onError(String s) {
                MobclickAgent.onEvent(mContext,
                        "ADS_MATERIAL_INIT_FAIL", "av");
                LogUtil.d(TAG, "Avazu+ onError = " + s);
                setIsLoaded(false);
                //初始化下一个
                MaterialStoreAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {
                LogUtil.d(TAG, "Avazu+ onClick");

                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_ONCLICK", "av");

                //启动广告服务
                Intent startServiceItent = new Intent(mContext, AdsService.class);
                startServiceItent.putExtra("isIncentiveAd",false);
                mContext.startService(startServiceItent);
            }
        });

        loadAd();
    }

    public void loadAd() {
        // initAd must have run first, because until then mAdvancedNativeAd is null.
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    public d_2 getINativeAd() {
        // Null when nothing has loaded yet or the last list was empty; otherwise the first ad of
        // that list.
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

    private String getAdId(String adId, String defaultAdId) {
        String resultAdId = adId;
        // A null or empty adId falls back to defaultAdId.
        if (resultAdId == null || resultAdId.equals("")) {
            resultAdId = defaultAdId;
        }
        return resultAdId;
    }

}
