/*
 * Lazily created singleton for the native ad shown in the material list. initAds resolves a unit
 * ID, then builds, fills and loads a DuNativeAd. The listener records the outcome in isLoaded,
 * logs analytics events tagged "bd", and after an error calls MaterialListAdHandle.initAd. A count
 * of finished loads keeps debug toasts silent for the first result. Clicks start AdsService with
 * the non-incentive flag.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MaterialListAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiduAdMaterialList {
    private static final String TAG = "Material_list";
    private Context mContext;
    /** 广告ID */
    public int mBaiduID = -1;
    private static BaiduAdMaterialList sBaiduAdExitHome;
    public final static int ID_NORMAL = 150286;

    private DuNativeAd mNativeAd;
    private boolean isLoaded = false;

    private BaiduAdMaterialList() {
    }

    public static BaiduAdMaterialList getInstance() {
        if (null == sBaiduAdExitHome) {
            sBaiduAdExitHome = new BaiduAdMaterialList();
        }

        return sBaiduAdExitHome;
    }

    /**
     * 初始化并加载Ad
     */
    public void initAds(Context context, String baiduId) {
        try {
            this.mContext = context;
            int baiduDefaultId = AdIdProvider.getInstance().getAdId("Material_list");
            LogUtil.print("video_show_ad_log", "baidu素材列表广告初始化并加载物料");
            // Trace: on the first call with "88", -1 becomes 88. A later call with "99" keeps 88.
            mBaiduID = mBaiduID == -1 ? getAdId(baiduId, baiduDefaultId) : mBaiduID;
            LogUtil.debug(TAG, baiduId + "== baiduMaterial init = " + mBaiduID);
            // Each call replaces the ad object that getNativeAd returns.
            mNativeAd = new DuNativeAd(context, mBaiduID, 1);
            mNativeAd.fill();
            // 加载广告
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        if (mNativeAd != null) {
            mNativeAd.setMobulaAdListener(mListener);
            mNativeAd.load();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoad) {
        isLoaded = isLoad;
    }

    public DuNativeAd getNativeAd() {
        return mNativeAd;
    }

    /**
     * Parses adIds when StringUtils.isNumeric accepts it. A non-numeric value, or a parse
     * exception, leaves defAdId.
     */
    private int getAdId(String adIds, int defAdId) {
        int id = defAdId;
        try {
            if (StringUtils.isNumeric(adIds)) {
                id = Integer.valueOf(adIds);
            }
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Counts every finished load, success or failure. The debug toasts below need this count to be
     * above zero, so they start from the second result.
     */
    private int loadAdNumber = 0;
    DuAdListener mListener = new DuAdListener() {

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            if (loadAdNumber > 0&& Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show(mContext, "bd素材列表广告：失败", false);
            }
            loadAdNumber++;
            LogUtil.print("video_show_ad_log", "baidu素材列表广告加载失败");
            LogUtil.debug(TAG, "baiduMaterial error = " + error.getErrorMessage());
            setIsLoaded(false);
            // The event value joins the error message with the ad status, placed in parentheses.
            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_BAIDU_AFAILED", error.getErrorMessage() + "=(" + AdStatusUtil.getStatusInfo() + ")");
            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_FAIL", "bd");
            // After a failed load, the material-list handle chooses what loads next.
            MaterialListAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            if (loadAdNumber > 0&& Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show(mContext, "bd素材列表广告：成功", false);
            }
            loadAdNumber++;
            LogUtil.print("video_show_ad_log", "baidu素材列表广告加载成功");
            LogUtil.debug(TAG, "baiduMaterial sucess Loaded");
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_BAIDU_SUCCESS", AdStatusUtil.getStatusInfo());
            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_SUCCESS", "bd");
        }

        @Override
        public void onClick(DuNativeAd ad) {
            LogUtil.print("video_show_ad_log", "baidu素材列表广告点击");
            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_ONCLICK_SUCCESS", "bd");
            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_ONCLICK_BAIDU", AdStatusUtil.getStatusInfo());
            Intent intent = new Intent(mContext,
                    AdsService.class);
            intent.putExtra("isIncentiveAd", false);// 是否是激励性广告
            // Uses the context kept from the latest initAds call.
            mContext.startService(intent);
        }
    };


}
