/*
 * Keeps one shared AdMob interstitial for the home flow. initInterstitialAd builds the ad,
 * resolves its unit id and starts the first load. The listener stores load success in isLoaded and
 * reports each lifecycle event to Umeng analytics. Showing goes either straight through showAd, or
 * through showInterstitialAd, which puts up a loading dialog on the current activity and shows the
 * ad one second later from a Handler message. A failed load clears isLoaded and calls
 * HomeInterstitialAdHandle.initAd(), so callers check isLoaded before showing.
 */
package com.obsavel.videoeditor.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdmobInterstitialAdForHome {


    private InterstitialAd interstitialAd;
    public AdView adView;
    private Context mContext;
    private ProgressDialog pd;
    private boolean isLoaded = false;
    /**
     * Shared instance. getInstance creates it on the first call and never replaces it afterwards.
     */
    private static AdmobInterstitialAdForHome mFaceBookNativeAd;
    private static final String TAG = "home_interstitial";

    /**
     * Unit id is fixed on the first initInterstitialAd call. Once it is non-empty, later calls
     * keep it whatever id they pass.
     */
    public String mPalcementId = "";

    public static AdmobInterstitialAdForHome getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new AdmobInterstitialAdForHome();
        }
        return mFaceBookNativeAd;
    }


    /**
     * mContext is replaced on every call, so analytics events use the latest context. The ad is
     * built and loaded only while interstitialAd is null, so repeated calls do not start new
     * loads.
     */
    public void initInterstitialAd(Context context, String palcement_id_version) {
        LogUtil.d(TAG, "=====Admob=====palcement_id_version=");
        mContext = context;
        if (interstitialAd == null) {
            String palcement_id_normal = AdIdProvider.getInstance().getAdmobId(TAG);
            LogUtil.d(TAG, "=====Admob=====palcement_id_version=" + palcement_id_normal);

            // Example: with mPalcementId empty and palcement_id_version null or "", the
            // AdIdProvider id for TAG is used. A version id of "abc" is used as given.
            mPalcementId = mPalcementId.equals("") ? getAdId(palcement_id_version, palcement_id_normal) : mPalcementId;
            interstitialAd = new InterstitialAd(mContext);
            interstitialAd.setAdUnitId(mPalcementId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLOSE", "admob");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Clearing the flag first means anything polling isLoaded treats the ad as
                    // unavailable before the handle starts its next attempt.
                    setIsLoaded(false);
                    LogUtil.d(TAG, "=======onAdFailedToLoad=======");
                    MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW_FAILD", "admob");
                    // Runs on every load failure, so each failure triggers another round of
                    // initialisation through the handle.
                    HomeInterstitialAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLICK", "admob");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LogUtil.d(TAG, "=======onAdLoaded====mmmmmmmmmmmmmmmmmmm===");
                    MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW_SUCCESS", "admob");
                    setIsLoaded(true);
                    if (Tools.isDebugMode(mContext)) {
                        ToastUtil.showToastWithDuration("AdMob插屏广告加载成功--AdId=" + mPalcementId, 1);
                    }
                }
            });
            // Plain request with no targeting. loadAd returns at once, and the outcome arrives
            // later through the listener above.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * adView is a public field that this class never assigns, so this returns whatever other code
     * stored there, or null.
     */
    public AdView getNextBannerAd() {
        return adView;
    }

    public void showInterstitialAd() {
        // Needs BaseActivity.currentActivity to be non-null. The dialog is dismissed by the
        // handler below.
        pd = ProgressDialog.show(BaseActivity.currentActivity, "", BaseActivity.currentActivity.getString(R.string.loading));
        // The ad is shown after a 1000 ms delay. The message code 0 is not inspected by the
        // handler.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first creates this instance. That thread needs a Looper, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed first, and the ad is shown only if it was built. isLoaded is
            // not checked here.
            if (pd != null)
                pd.dismiss();

            if (interstitialAd != null) {
                MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW", "ADMOB");
                interstitialAd.show();
                VideoEditorApplication.hasShownAd = true;
            }
        }
    };

    /**
     * Has no null check, so initInterstitialAd must have run first.
     */
    public void showAd() {
        MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW", "ADMOB");
        interstitialAd.show();
        VideoEditorApplication.hasShownAd = true;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns adId unless it is null or empty, in which case it falls back to default_adId.
     */
    private String getAdId(String adId, String default_adId) {
        if (adId == null || adId.equals("")) {
            return default_adId;
        } else {
            return adId;
        }
    }
}
