/*
 * Manages a lazily created native ad for the exit prompt on the home screen. The first getInstance
 * call creates the instance and two image display option sets. initAds resolves a unit ID, then
 * builds, fills and loads a DuNativeAd. The listener stores the result in isLoaded, logs analytics
 * events that carry an ad status string, and after an error calls ExitAdHandle.initAd. A count of
 * finished loads keeps debug toasts silent for the first result. Clicks start AdsService as a
 * non-incentive ad.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiduAdExitHome {
    private static final String TAG = "exit_ad";
    private Context mContext;
    /**
     * 广告ID
     */
    public int mBaiduID = 0;
    private static BaiduAdExitHome sBaiduAdExitHome;

    public final static int ID_NORMAL = 150282;
    private DuNativeAd mNativeAd;
    private boolean isLoaded = false;

    private static DisplayImageOptions mOptions;
    private static DisplayImageOptions mIconOptions;

    private BaiduAdExitHome() {
    }

    public static BaiduAdExitHome getInstance() {
        // The option fields below are checked on every call, not only when the instance is
        // created, so both exist whenever getInstance has returned.
        if (null == sBaiduAdExitHome) {
            sBaiduAdExitHome = new BaiduAdExitHome();
        }
        // The placeholder image and flags come from ImageOptionsUtil; the icon options below
        // skip it and only set RGB_565.
        if (mOptions == null) {
            mOptions = ImageOptionsUtil.createOptions(R.drawable.exit_empty_photo, true, true, true);
        }
        if (mIconOptions == null) {
            mIconOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return sBaiduAdExitHome;
    }

    /**
     * 初始化并加载Ad
     */
    public void initAds(Context context, String baiduId) {
        try {
            this.mContext = context;
            // The default unit comes from AdIdProvider under the key "exit_ad", not from ID_NORMAL.
            int baiduDefaultId = AdIdProvider.getInstance().getAdId("exit_ad");
            // A value of 0 means the ID is not resolved yet. Once a call has set a nonzero ID,
            // that ID wins over any baiduId passed later.
            mBaiduID = mBaiduID == 0 ? getAdId(baiduId, baiduDefaultId) : mBaiduID;
            LogUtil.debug(TAG, baiduId + "== baidu init = " + mBaiduID);
            // Each call replaces the ad object that getNativeAd hands out.
            mNativeAd = new DuNativeAd(context, mBaiduID, 2);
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

    public DuNativeAd getNativeAd() {
        return mNativeAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoad) {
        isLoaded = isLoad;
    }

    /**
     * Parses adIds when StringUtils.isNumeric accepts it. Otherwise, or when parsing throws, it
     * keeps defAdId. For example, ("abc", 7) returns 7.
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
     * Counts finished loads, successes and failures together, across every reload. The toasts
     * below appear only once this count is above zero.
     */
    private int loadAdNumber = 0;
    DuAdListener mListener = new DuAdListener() {

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            // Trace: the first error sees 0, so there is no toast, and the count becomes 1. In
            // debug mode, any later success or failure shows its toast.
            if (loadAdNumber > 0&& Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show(mContext, "bd退出广告：失败", false);
            }
            loadAdNumber++;
            LogUtil.debug(TAG, "baidu onError = " + error.getErrorMessage() + "("
                    + error.getErrorCode() + ") adName:" + ad.getTitle());
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BAIDU_FAILED", error.getErrorMessage());
            MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_FAILED", "BD");
            // Appends the status info in parentheses, so a single event value holds both the error
            // and the ad status.
            MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BAIDU_FAILED", error.getErrorMessage() + "=(" + AdStatusUtil.getStatusInfo() + ")");
            // The exit handle takes over after each failure.
            ExitAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            if (loadAdNumber > 0&& Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show(mContext, "bd退出广告：成功", false);
            }
            loadAdNumber++;
            LogUtil.debug(TAG, "baidu onAdLoaded");
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BAIDU_SUCCESS");
            MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_SUCCESS", "BD");
            MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BAIDU_SUCCESS", AdStatusUtil.getStatusInfo());
        }

        @Override
        public void onClick(DuNativeAd ad) {
            LogUtil.debug(TAG, "baidu onClick");
            MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BAIDU_CLICK");
            MobclickAgent.onEvent(mContext, "ADS_EXIT_ONCLICK_BAIDU_SUCCESS", AdStatusUtil.getStatusInfo());
            MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_CLICK", "BD");
            // Uses the context stored by the most recent initAds call.
            Intent intent = new Intent(mContext,
                    AdsService.class);
            intent.putExtra("isIncentiveAd", false);//是否是激励性广告
            mContext.startService(intent);
        }
    };

}
