/*
 * Keeps one shared AvazuAdShare whose initAd resolves a unit id, builds an a_2 with it, attaches
 * an e_2 listener and calls loadAd right away. A success stores the returned list and sets
 * isLoaded. A failure clears the flag and hands control to ShareAdHandle.initAd. A click logs
 * Umeng events and starts AdsService marked as non-incentive.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

public class AvazuAdShare {

    private static AvazuAdShare sAvazuAdShare = null;

    private static final String TAG = "Share_Ad";
    private String UNIT_ID_MAIN = "67c820cjhgfedc1";
    private b_2 mAdvancedNativeAd;
    private static final int LOAD_AD_NUM = 1;

    private Context mContext;
    private boolean isLoaded = false;
    public String mAvUnitId = "";
    public boolean isOnClicked = false;

    public static AvazuAdShare getInstance() {
        if (sAvazuAdShare == null) {
            sAvazuAdShare = new AvazuAdShare();
        }
        return sAvazuAdShare;
    }

    public void initAd(Context context, String adUnitId) {
        mContext = context;
        // The fallback id comes from AdIdProvider, keyed by this class's TAG, and is fetched even
        // when an id is already stored.
        String defaultId = AdIdProvider.getInstance().getAdCode(TAG);
        // A null or empty adUnitId on the first call selects defaultId; after that mAvUnitId is
        // reused, so the adUnitId of later calls is ignored.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(adUnitId, defaultId) : mAvUnitId;
        LogUtil.d(TAG, adUnitId + "== Avazu+ init = " + mAvUnitId);
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        mAdvancedNativeAd.a(new e_2() {

            @Override
            public void onAdListLoaded(List<d_2> nativeAds) {
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + nativeAds.size());
                MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_SUCCESS", "AV");
                setIsLoaded(true);
                // No listener is told; callers poll isLoaded and getINativeAd instead.
                mAds = nativeAds;

            }

            @Override
            public void onError(String err) {
                MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_FAIL", "AV");
                LogUtil.d(TAG, "Avazu+ onError = " + err);
                setIsLoaded(false);
                ShareAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {
                LogUtil.d(TAG, "Avazu+ onClick");
                MobclickAgent.onEvent(mContext, "ADS_SHARE_ONCLICK_SUCCESS_AVAZU");
                MobclickAgent.onEvent(mContext, "ADS_SHARE_ONCLICK_SUCCESS", "av");
                // Starts AdsService with the extra isIncentiveAd set to false, unlike the
                // watermark click, which sends no extra.
                Intent service = new Intent(mContext, AdsService.class);
                service.putExtra("isIncentiveAd", false);
                mContext.startService(service);
            }

        });
        loadAd();
    }

    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    private List<d_2> mAds;

    /**
     * Returns the first ad of the last successful list, or null if none has arrived or the list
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

    // 获取当前广告的AdId
    private String getAdId(String adUnitId, String defaultId) {
        return (adUnitId == null || adUnitId.equals("")) ? defaultId : adUnitId;
    }
}
