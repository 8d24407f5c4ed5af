/*
 * Loads one native ad for the material pages through a shared instance, with its own event names
 * and click handling. initAd resolves the unit id, builds the native ad object, registers
 * callbacks and starts a load. The callbacks fill isLoaded and mAds for getINativeAd. A failure
 * passes control to MaterialProAdHandle.initAd. A click sets isOnClicked and the application's
 * materialAdClicked flag, saves the clicked ad through AppSettings and starts AdsService.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MaterialProAdHandle;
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
 * 素材主题av广告类
 */
public class AvazuAdMaterialPro {

    private static final String TAG = "Material_list_moti";
    private static AvazuAdMaterialPro sAvazuAdWaterMark;
    private b_2 mAdvancedNativeAd;
    public String mAvUnitId = "";
    private String UNIT_ID_MAIN = "YOUR_AVAZU_UNIT_ID";
    private Context mContext;
    private boolean isLoaded = false;
    private List<d_2> mAds;
    public boolean isOnClicked = false;
    private static final int LOAD_AD_NUM = 1;
    /**
     * Number of finished loads of either outcome. The debug toasts only appear once it is above 0,
     * so the first result never shows one.
     */
    private int loadAdNumber = 0;

    public static AvazuAdMaterialPro getInstance() {
        if (sAvazuAdWaterMark == null) {
            sAvazuAdWaterMark = new AvazuAdMaterialPro();
        }
        return sAvazuAdWaterMark;
    }

    public void initAd(Context context, String placementId) {
        mContext = context;
        //avAd
        String defaultAdId = AdIdProvider.getInstance().getAdCode(TAG);
        // Only the first call with an empty mAvUnitId resolves an id. A null or empty placementId
        // falls back to the code AdIdProvider returns for TAG.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(placementId, defaultAdId) : mAvUnitId;

        LogUtil.d(TAG, placementId + "== Avazu+ init = " + mAvUnitId);
        // Each call replaces the native ad object and registers a new listener before loading.
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        //初始化回调
        mAdvancedNativeAd.a(new e_2() {

            @Override
            public void onAdListLoaded(List<d_2> list) {
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + list.size());
                MobclickAgent.onEvent(mContext,
                        "ADS_PAGE_MATERIAL_AVAZU_SUCCESS", LocaleUtil.getLocaleInfo());

                MobclickAgent.onEvent(mContext,
                        "ADS_PAGE_MATERIAL_SUCCESS", "AV");

                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast("av素材激励广告：成功");
                }
                loadAdNumber++;
                setIsLoaded(true);
                // Replaced only on success, so a later error keeps the old list.
                mAds = list;
            }

            @Override
            public void onError(String s) {
                MobclickAgent.onEvent(mContext,
                        "ADS_PAGE_MATERIAL_FAILED", "AV");
                MobclickAgent.onEvent(mContext,
                        "ADS_PAGE_MATERIAL_AVAZU_FAILED", s
                                + "=(" + LocaleUtil.getLocaleInfo() + ")");

                if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast("av素材激励广告：失败");
                }
                loadAdNumber++;
                LogUtil.d(TAG, "Avazu+ onError = " + s);
                setIsLoaded(false);
                //初始化下一个
                MaterialProAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {
                LogUtil.d(TAG, "Avazu+ onClick");
                isOnClicked = true;

                MobclickAgent.onEvent(mContext,
                        "ADS_PAGE_MATERIAL_AVAZU_CLICK", LocaleUtil.getLocaleInfo());

                MobclickAgent.onEvent(mContext,
                        "ADS_PAGE_MATERIAL_CLICK", "AV");

                // The flags are checked in order: isFromMsPage wins over isFromThemePage. When
                // neither is set, the click is counted under the FX event.
                if(VideoEditorApplication.isMaterialFromMs){
                    MobclickAgent.onEvent(mContext,
                            "ADS_PAGE_MATERIAL_CLICK_MS", "AV");
                }else if(VideoEditorApplication.isMaterialFromTheme){
                    MobclickAgent.onEvent(mContext,
                            "ADS_PAGE_MATERIAL_CLICK_THEME", "AV");
                }else {
                    MobclickAgent.onEvent(mContext,
                            "ADS_PAGE_MATERIAL_CLICK_FX", "AV");
                }
                VideoEditorApplication.getInstance().adClicked = true;

                // Stores the value taken from the clicked ad through AppSettings before the
                // service starts.
                AppSettings.saveClickedAd(mContext, avazuNativeAd.a());

                //启动广告服务
                Intent startServiceItent = new Intent(mContext, AdsService.class);
                // Unlike the list, store and studio classes, this intent carries no isIncentiveAd
                // extra.
                mContext.startService(startServiceItent);
            }
        });
        loadAd();
    }

    public void loadAd() {
        // Passes LOAD_AD_NUM to the native ad object. Calling this before initAd fails because
        // mAdvancedNativeAd is still null.
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    public d_2 getINativeAd() {
        // Returns the first ad of the last successful list, or null when none has arrived or the
        // list was empty.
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
        // A null or empty adId yields defaultAdId; anything else is returned as is.
        if (resultAdId == null || resultAdId.equals("")) {
            resultAdId = defaultAdId;
        }
        return resultAdId;
    }
}
