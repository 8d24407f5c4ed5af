/*
 * Loads and holds one native ad for the camera share screen. initAd picks a unit id, wires a
 * listener and immediately requests LOAD_AD_NUM ads. The listener stores the returned list and
 * sets isLoaded, or on error clears isLoaded and calls WaterMarkAdHandle.initAd(). Callers read
 * the first ad through getINativeAd, which returns null until a non-empty list arrives. Clicks are
 * reported and start AdsService with isIncentiveAd false.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.WaterMarkAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

public class AvazuAdCamereShare {
    /**
     * Replaced on every initAd call. loadAd uses it, so initAd must run first.
     */
    private b_2 mAdvancedNativeAd;
    private Context mContext;
    private final static String TAG = "ShareAd";
    private List<d_2> mAds;
    private static final int LOAD_AD_NUM = 1;
    private String UNIT_ID_MAIN = "0eajjfaj76fed2b";
    private String UNIT_ID_LITE = "bgd1bgajhgfedcb";


    private boolean isLoaded = false;
    private static AvazuAdCamereShare sAvazuAdWaterMark;

    public static AvazuAdCamereShare getInstance() {
        if (sAvazuAdWaterMark == null)
            sAvazuAdWaterMark = new AvazuAdCamereShare();
        return sAvazuAdWaterMark;
    }


    public String mAvUnitId = "";
    public boolean isOnClicked = false;

    public void initAd(Context context, String unitVersionType) {
        mContext = context;
        // UNIT_ID_MAIN is also kept when the build is neither the normal nor the lite variant.
        String unitId = UNIT_ID_MAIN;
        if (VideoEditorApplication.isNormalVersion()) {
            unitId = UNIT_ID_MAIN;
        } else if (VideoEditorApplication.isLiteVersion()) {
            unitId = UNIT_ID_LITE;
        }
        // Chosen once: later calls reuse mAvUnitId. Example: first call with unitVersionType "" on
        // a lite build gives UNIT_ID_LITE, and a later call passing "xyz" still uses UNIT_ID_LITE.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(unitVersionType, unitId) : mAvUnitId;
        LogUtil.d(TAG, unitVersionType + "== Avazu+ init = " + mAvUnitId);
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        mAdvancedNativeAd.a(new e_2() {
            @Override
            public void onAdListLoaded(List<d_2> list) {
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + list.size());
                MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_SUCCESS", "AV");
                setIsLoaded(true);
                // isLoaded becomes true even for an empty list, in which case getINativeAd still
                // returns null.
                mAds = list;
            }

            @Override
            public void onError(String s) {
                MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_FAIL", "AV");
                LogUtil.d(TAG, "Avazu+ onError = " + s);
                setIsLoaded(false);
                // mAds is left as it was, so an ad from an earlier successful load can still be
                // returned after an error.
                WaterMarkAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 ad) {
                LogUtil.d(TAG, "Avazu+ onClick");
                MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_ONCLICK_SUCCESS", "AV");

                Intent intent = new Intent(mContext, AdsService.class);
                intent.putExtra("isIncentiveAd", false);
                // The click starts AdsService with isIncentiveAd false. isOnClicked is not changed
                // here.
                mContext.startService(intent);
            }
        });
        loadAd();
    }

    /**
     * Requests LOAD_AD_NUM (1) ads. The result arrives through the listener set in initAd.
     */
    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    /**
     * Returns the first stored ad, or null when nothing has loaded or the list was empty.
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
