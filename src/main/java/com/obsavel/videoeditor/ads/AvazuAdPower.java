/*
 * Keeps one shared AvazuAdPower that builds an a_2 for a chosen unit id, attaches an e_2 listener
 * and calls loadAd right away. The listener's callbacks record the result in isLoaded and mAds and
 * send Umeng events whose names depend on isIncebtiveAd. They also notify the optional
 * PowerAdClickListener and, in debug mode, push the status and elapsed time to
 * VideoEditorApplication. A failed load passes control to PowerAdHandle.initAd. Call setListener
 * before initAd so the success callback can reach the listener, and read getINativeAd only once
 * isLoaded is true.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.PowerAdHandle;
import com.obsavel.videoeditor.listener.PowerAdListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.LocaleUtil;

import java.util.List;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.a.e_2;
import nativesdk.ad.nt.a_2;

public class AvazuAdPower {

    /**
     * Shared instance returned by getInstance; the callbacks also read it through getInstance()
     * instead of using the enclosing object directly.
     */
    private static AvazuAdPower sAvazuAdWaterMark = null;

    private static final String TAG = "PowerAd";
    private b_2 mAdvancedNativeAd;
    private static final int LOAD_AD_NUM = 1;
    /**
     * Optional: every callback checks it for null first, so initAd works even if setListener was
     * never called.
     */
    private PowerAdListener mPowerAdClickImp;


    private Context mContext;
    private boolean isLoaded = false;
    /**
     * Empty until the first initAd and kept from then on, so later initAd calls reuse it and
     * ignore their id argument.
     */
    public String mAvUnitId = "";
    public int mIsIncentive = 0;

    public static AvazuAdPower getInstance() {
        if (sAvazuAdWaterMark == null) {
            sAvazuAdWaterMark = new AvazuAdPower();
        }
        return sAvazuAdWaterMark;
    }

    public void setListener(PowerAdListener powerAdClickListener) {
        this.mPowerAdClickImp = powerAdClickListener;
    }

    public void initAd(Context context, String mAdUnitId, int isIncentive) {
        this.mContext = context;
        setIsIncentive(isIncentive);
        // Example: initAd(ctx, "", 1) finds mAvUnitId empty, so getAdId falls back to getdefId();
        // a later initAd(ctx, "other", 0) keeps the first id because mAvUnitId is no longer empty.
        mAvUnitId = mAvUnitId.equals("") ? getAdId(mAdUnitId) : mAvUnitId;
        LogUtil.d(TAG, mAdUnitId + "== Avazu+ init = " + mAvUnitId);
        // Captured before the request so both callbacks can report elapsed milliseconds; a start
        // of 1000 and a callback at 1350 give "350".
        final long startTime = System.currentTimeMillis();
        mAdvancedNativeAd = new a_2(context, mAvUnitId);
        mAdvancedNativeAd.a(new e_2() {

            @Override
            public void onAdListLoaded(List<d_2> nativeAds) {
                LogUtil.d(TAG, "Avazu+ onAdListLoaded = " + nativeAds.size());
                // The event name depends on comparing the stored unit id with the default id, not
                // on mIsIncentive.
                if (getInstance().isIncebtiveAd()) {
                    MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_RW_CHARGE_INIT_SUCCESS_AVAZU", LocaleUtil.getLocaleInfo());
                } else {
                    MobclickAgent.onEvent(mContext, "ADS_NOINCENTIVE_CHARGE_INIT_SUCCESS_AVAZU", LocaleUtil.getLocaleInfo());
                }
                // isLoaded becomes true even when the list is empty; getINativeAd then still
                // returns null.
                setIsLoaded(true);
                mAds = nativeAds;

                if (mPowerAdClickImp != null) {
                    LogUtil.d(TAG, "avazu=power广告加载成功回调");
                    mPowerAdClickImp.onAdLoaded();
                }
                // The debug reporting is wrapped so that an exception there cannot escape the
                // callback after the listener has already been told of success.
                try {
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        VideoEditorApplication.getInstance().setAdLoadStatus("avazu下载广告加载成功");
                        VideoEditorApplication.getInstance().setAdLoadDuration((System.currentTimeMillis() - startTime) + "");
                        if (mPowerAdClickImp != null) {
                            mPowerAdClickImp.onDebugInfoChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                if (getInstance().isIncebtiveAd()) {
                    MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_RW_CHARGE_INIT_FAIL_AVAZU",
                            LocaleUtil.getLocaleInfo() + "=" + err);
                } else {
                    MobclickAgent.onEvent(mContext, "ADS_NOINCENTIVE_CHARGE_INIT_FAIL_AVAZU",
                            LocaleUtil.getLocaleInfo() + "=" + err);
                }
                LogUtil.d(TAG, "Avazu+ onError = " + err);
                setIsLoaded(false);
                try {
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        VideoEditorApplication.getInstance().setAdLoadStatus(err + "，avazu加载加载失败");
                        VideoEditorApplication.getInstance().setAdLoadDuration((System.currentTimeMillis() - startTime) + "");
                        if (mPowerAdClickImp != null) {
                            mPowerAdClickImp.onDebugInfoChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After a failure, control goes to PowerAdHandle.initAd; isLoaded stays false, but
                // mAds keeps any list stored by an earlier success.
                PowerAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdClicked(d_2 avazuNativeAd) {
                if (getInstance().isIncebtiveAd()) {
                    // Only clicks on the incentive unit set the app-wide adClicked flag and save
                    // avazuNativeAd.a() under the "avazu" tag; other clicks only log an event.
                    VideoEditorApplication.getInstance().adClicked = true;
                    AppSettings.saveIncentiveAdClick(mContext, avazuNativeAd.a(), "avazu");
                    MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_RW_CHARGE_ONCLICK_SUCCESS_AVAZU");
                } else {
                    MobclickAgent.onEvent(mContext, "ADS_NOINCENTIVE_CHARGE_ONCLICK_SUCCESS_AVAZU");
                }
                if (mPowerAdClickImp != null) {
                    mPowerAdClickImp.onAdClick();
                }
            }

        });
        loadAd();
    }

    /**
     * initAd must run first because mAdvancedNativeAd is created there; this passes LOAD_AD_NUM
     * (1).
     */
    public void loadAd() {
        mAdvancedNativeAd.a(LOAD_AD_NUM);
    }

    private List<d_2> mAds;

    /**
     * Returns the first ad of the last successful list, or null if no list has arrived or the list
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

    public int getIsIncentive() {
        return mIsIncentive;
    }

    /**
     * Only stored; the callbacks choose incentive handling through isIncebtiveAd instead.
     */
    public void setIsIncentive(int isIncentive) {
        this.mIsIncentive = isIncentive;
    }

    // 获取当前广告的AdId
    private String getAdId(String mAdUnitId) {
        return (mAdUnitId == null || mAdUnitId.equals("")) ? getdefId() : mAdUnitId;
    }

    private String getdefId() {
        return "b8ij80cjhgfedc1";
    }

    // The default unit id is the incentive one
    public boolean isIncebtiveAd() {
        return mAvUnitId.equals("b8ij80cjhgfedc1");
    }
}
