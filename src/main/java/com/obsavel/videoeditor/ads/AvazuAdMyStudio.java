/*
 * Loads one native ad for My Studio through a shared instance. initAd resolves the unit id, builds
 * the native ad object, registers callbacks and starts a load. Success stores the list and sets
 * isLoaded, which getINativeAd and isLoaded read. A failure clears isLoaded, records an event and
 * passes control to MyStudioAdHandle.initAd. A click records an event and starts AdsService with
 * isIncentiveAd false.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

/**
 * My Studio av广告类
 */
public class AvazuAdMyStudio {

    private static final String TAG = "My_Studio";
    private static AvazuAdMyStudio sAvazuAdShare;
    private b_2 mAdvancedNativeAd;
    public String mAvUnitId = "";
    private String UNIT_ID_MAIN = "YOUR_AVAZU_UNIT_ID";
    private Context mContext;
    private boolean isLoaded = false;
    private List<d_2> mAds;
    public boolean isOnClicked = false;
    private static final int LOAD_AD_NUM = 1;

    public static AvazuAdMyStudio getInstance() {

        if (sAvazuAdShare == null) {
            sAvazuAdShare = new AvazuAdMyStudio();
        }
        return sAvazuAdShare;
    }

    public void initAd(Context context, String placementId) {
        mContext = context;
        //avAd
        String defaultAdId = AdIdProvider.getInstance().getAdCode(TAG);
        // Resolved only while mAvUnitId is empty. A null or empty placementId falls back to the
        // AdIdProvider code for TAG, and later calls keep the first id.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(placementId, defaultAdId) : mAvUnitId;

        LogUtil.d(TAG, placementId + "== Avazu+ init = " + mAvUnitId);
        // Replaced on each call, together with its listener.
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        //初始化回调
        mAdvancedNativeAd.a(new e_2() {

            @Override
            public void onAdListLoaded(List<d_2> list) {
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + list.size());

                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_SUCCESS", "av");
                setIsLoaded(true);
                // Only success replaces mAds, so after an error the previous list is still
                // readable through getINativeAd.
                mAds = list;
            }

            @Override
            public void onError(String s) {
                LogUtil.d(TAG, "Avazu+ onError = " + s);
                setIsLoaded(false);

                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_FAILED", "av");
                //初始化下一个
                MyStudioAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {

                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_CLICK", "av");

                LogUtil.d(TAG, "Avazu+ onClick");

                //启动广告服务
                Intent startServiceItent = new Intent(mContext, AdsService.class);
                startServiceItent.putExtra("isIncentiveAd",false);
                mContext.startService(startServiceItent);
            }
        });

        loadAd();
    }

    public void loadAd() {
        // Requires initAd first, since mAdvancedNativeAd is null until it runs.
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    public d_2 getINativeAd() {
        // Returns the first ad of the last successful list, or null if there is none or it was
        // empty.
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
        // A null or empty adId gives defaultAdId.
        if (resultAdId == null || resultAdId.equals("")) {
            resultAdId = defaultAdId;
        }
        return resultAdId;
    }

}
