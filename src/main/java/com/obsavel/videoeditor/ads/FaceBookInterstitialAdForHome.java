/*
 * Loads a Facebook interstitial for the home screen and shows it as soon as it arrives, unless one
 * of the checks in onAdLoaded stops it. The shared instance is its own InterstitialAdListener.
 * initInterstitialAd creates and loads the ad once. onAdLoaded marks it loaded and calls show, and
 * onError marks it unloaded and calls HomeInterstitialAdHandle.initAd. showInterstitialAd lets
 * callers show the same ad again later. Analytics events record display, close, failure and click.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.GoogleVipPromotionsActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

/**
 * FaceBook插屏广告加载类
 *
 */
public class FaceBookInterstitialAdForHome implements InterstitialAdListener {
    private final static String TAG = "home_interstitial";

    private final int AD_NUMBER = 2;

    private static FaceBookInterstitialAdForHome mFaceBookNativeAd;
    private Context mContext;
    public InterstitialAd ad;
    private Handler mHandler;


    private boolean isLoaded = false;
    public String mPalcementId = "";

    public static FaceBookInterstitialAdForHome getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookInterstitialAdForHome();
        }
        return mFaceBookNativeAd;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void initInterstitialAd(Context context, int adButtonType, final String placementId) {
        this.mContext = context;
        // Only the first call builds and loads an ad. The code shown never resets ad to null, so
        // later calls only replace mContext.
        if (ad == null) {
            String mPaletmentId = AdIdProvider.getInstance().getFacebookId(TAG);
            // A non-empty placementId argument takes priority over the provider's ID, and the
            // result is cached for the life of the instance.
            mPalcementId = mPalcementId.equals("") ? getAdId(placementId, mPaletmentId) : mPalcementId;
            LogUtil.d(TAG, "=facebook--mPalcementId=" + mPalcementId);
            ad = new InterstitialAd(context, mPalcementId);
            ad.setAdListener(this);
            ad.loadAd();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLOSE", "facebook");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        LogUtil.d(TAG, "facebook--error:" + adError.getErrorMessage());
        setLoaded(false);
        MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW_FAILD", "facebook");
        HomeInterstitialAdHandle.getInstance().initAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.d(TAG, "=facebook--adLoaded=");

        if (Tools.isDebugMode(mContext)) {
            ToastUtil.show("FaceBook插屏广告加载成功--AdId=" + mPalcementId, Toast.LENGTH_LONG);
        }
        MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW_SUCCESS", "facebook");
        setLoaded(true);

        // Showing is skipped when there is no current activity, when the VIP promotions screen is
        // in front, or when the user is VIP. In those cases the ad stays loaded and isLoaded stays
        // true.
        if (BaseActivity.currentActivity == null || ((BaseActivity) BaseActivity.currentActivity instanceof GoogleVipPromotionsActivity)
                || AppSettings.isVip(mContext)) {
            return;
        }
        MobclickAgent.onEvent(mContext, "ADS_SCREEN_FACEBOOK_DISPLAY_SUCCESS");
        MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW", "facebook");
        this.ad.show();
        // The app-wide adShown flag is set after every show call, both here and in
        // showInterstitialAd.
        VideoEditorApplication.hasShownAd = true;
    }

    @Override
    public void onAdClicked(Ad ad) {
        MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLICK", "facebook");
        // Starts AdsService with isIncentiveAd set to false after logging the click.
        Intent fbClickService = new Intent(mContext, AdsService.class);
        fbClickService.putExtra("isIncentiveAd", false);
        mContext.startService(fbClickService);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * 展示插屏广告
     */
    public void showInterstitialAd() {
        // Checks only that ad exists; isLoaded is not consulted.
        if (ad != null) {
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW", "facebook");
            ad.show();
            VideoEditorApplication.hasShownAd = true;
        }
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    private String getAdId(String adId, String defId) {
        return (adId == null || adId.equals("")) ? defId : adId;
    }
}
