/*
 * Loads and holds one native ad for the exit page. initAd resolves a unit id and attaches a
 * listener that stores the loaded list and sets isLoaded. On error it clears isLoaded and calls
 * ExitAdHandle.initAd(). It then requests one ad. getINativeAd hands out the first ad, and clicks
 * are reported to Umeng and start AdsService.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

/**
 * 退出页
 */

public class AvazuAdExit {
    /**
     * Rebuilt on each initAd call. loadAd depends on initAd having created it.
     */
    private b_2 mAdvancedNativeAd;
    private Context mContext;
    private final static String TAG = "exit_ad";
    private List<d_2> mAds;
    private String UNIT_ID_MAIN = "ffjf10cjhgfedc1";
    private static final int LOAD_AD_NUM = 1;

    private boolean isLoaded = false;
    private static AvazuAdExit sAvazuAdWaterMark;

    public static AvazuAdExit getInstance() {
        if (sAvazuAdWaterMark == null)
            sAvazuAdWaterMark = new AvazuAdExit();
        return sAvazuAdWaterMark;
    }


    public String mAvUnitId = "";
    public boolean isOnClicked = false;

    public void initAd(Context context, String unitVersionType) {
        mContext = context;
        // The default id comes from AdIdProvider, keyed by TAG.
        String unitId = AdIdProvider.getInstance().getAdCode(TAG);
        // Set only while empty. Example: first call with null unitVersionType uses the provider
        // id, and every later call keeps that id even if it passes another.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(unitVersionType, unitId) : mAvUnitId;
        LogUtil.d(TAG, unitVersionType + "== Avazu init = " + mAvUnitId);
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        mAdvancedNativeAd.a(new e_2() {
            @Override
            public void onAdListLoaded(List<d_2> list) {
                LogUtil.d(TAG, "Avazu onAdListLoaded = " + list.size());
                MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_SUCCESS", "AV");
                // Set even when the list is empty, so isLoaded true does not guarantee
                // getINativeAd returns an ad.
                setIsLoaded(true);
                mAds = list;
            }

            @Override
            public void onError(String s) {
                MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_FAILED", "AV");
                LogUtil.d(TAG, "Avazu onError = " + s);
                setIsLoaded(false);
                // mAds is not cleared here, so a previously loaded ad stays available after the
                // error.
                ExitAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 ad) {
                LogUtil.d(TAG, "Avazu onClick");
                MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_CLICK", "AV");
                Intent intent = new Intent(mContext, AdsService.class);
                intent.putExtra("isIncentiveAd", false);
                // The click starts AdsService with isIncentiveAd false. isOnClicked is not
                // touched.
                mContext.startService(intent);
            }
        });
        loadAd();
    }

    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    /**
     * Returns null until at least one non-empty list has been stored.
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

    private String getAdId(String adId, String default_adId) {
        if (adId == null || adId.equals("")) {
            return default_adId;
        } else {
            return adId;
        }
    }
}
