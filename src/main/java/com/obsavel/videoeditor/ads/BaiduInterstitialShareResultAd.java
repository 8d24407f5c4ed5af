/*
 * Keeps one shared duapps interstitial ad for the share-result screen. initAds picks a placement
 * by app variant, builds a SCREEN InterstitialAd and calls loadAd, which attaches mListener and
 * requests the ad. The listener keeps the isLoaded flag, sends analytics events, and on failure
 * passes control to ShareResultScreenAdHandle. showAd shows a loading dialog and posts a message;
 * about a second later the handler closes the dialog and shows the ad. initAds must run first, or
 * showAd, loadAd and destroyShow do nothing.
 */
package com.obsavel.videoeditor.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.duapps.ad.AbsInterstitialListener;
import com.duapps.ad.InterstitialAd;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ShareResultScreenAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiduInterstitialShareResultAd {
    private static final String TAG = "baidu_Share_Result_interstitial";
    /**
     * Created when the class loads, so getInstance never returns null; the public constructor
     * still lets other instances be made.
     */
    private static BaiduInterstitialShareResultAd sBaiDuAds=new BaiduInterstitialShareResultAd();
    private InterstitialAd mNativeAd;
    private Context mContext;
    /**
     * Ad id in use. Zero means none has been chosen yet; once initAds reaches the id step with it
     * at zero, the result is kept for later calls.
     */
    public int mBaiduID= 0;
    private boolean isLoaded;
    /**
     * Counts load results, success or failure. The debug toasts in onAdReceive and onAdFail are
     * skipped while it is zero, so the first result never shows one.
     */
    private int loadAdNumber;
    private String PLACEMENT_ID_01 = "YOUR_BAIDU_PLACEMENT_ID_01";
    private String PLACEMENT_ID_02 = "YOUR_BAIDU_PLACEMENT_ID_02";
    private String PLACEMENT_ID_03 = "YOUR_BAIDU_PLACEMENT_ID_03";
    private String PLACEMENT_ID_05 = "YOUR_BAIDU_PLACEMENT_ID_05";
    private String PLACEMENT_ID_06 = "YOUR_BAIDU_PLACEMENT_ID_06";
    private ProgressDialog pd;
    public BaiduInterstitialShareResultAd() {
        isLoaded = false;
        loadAdNumber = 0;
    }

    /**
     * Does nothing until initAds has created mNativeAd. It does not check isLoaded, and the ad is
     * shown from handleMessage after a 1000 ms delay, not here.
     */
    public void showAd( Context context) {
        if (mNativeAd!=null){
            pd = ProgressDialog.show(context, "", context.getString(R.string.loading));
            handler.sendEmptyMessageDelayed(0,1000);
        }
    }
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates this object. handleMessage ignores which message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (mNativeAd!=null){
                mNativeAd.show();
                MobclickAgent.onEvent(mContext, "AD_OUTPUT_SHOW_SUCCESS", "baidu");
            }
            // Set after the delay even when mNativeAd is null.
            VideoEditorApplication.hasShownAd = true;
        }
    };

    public static BaiduInterstitialShareResultAd getInstance(){

        return sBaiDuAds;

    }
    /**
     * Stores the context that the listener and analytics calls use. Any exception in these steps
     * is caught and printed, and the steps after it are skipped.
     */
    public void initAds(Context context,String adId) {
        try {
            this.mContext = context;
            // Variant 01 is also the default when none of the variant checks below match.
            String PLACEMENT_ID=PLACEMENT_ID_01;
            if (VideoEditorApplication.getInstance().isAppVariant01()) {
                PLACEMENT_ID=PLACEMENT_ID_01;
            }
            else  if (VideoEditorApplication.getInstance().isAppVariant02()) {
                PLACEMENT_ID=PLACEMENT_ID_02;
            }
            else  if (VideoEditorApplication.getInstance().isAppVariant03()) {
                PLACEMENT_ID=PLACEMENT_ID_03;
            }
            else  if (VideoEditorApplication.getInstance().isAppVariant05()) {
                PLACEMENT_ID=PLACEMENT_ID_05;
            }
            else  if (VideoEditorApplication.getInstance().isAppVariant06()) {
                PLACEMENT_ID=PLACEMENT_ID_06;
            }
            LogUtil.debug(TAG, "baidu插屏广告初始化并加载物料");
            // The placement string is parsed to an int before getAdId runs, and getAdId prefers a
            // numeric adId. Example: with mBaiduID at 0, adId "123" gives 123, and adId "abc"
            // falls back to the parsed placement.
            mBaiduID = mBaiduID == 0 ? getAdId(adId, Integer.parseInt(PLACEMENT_ID)) : mBaiduID;
            mNativeAd = new InterstitialAd(context, mBaiduID, InterstitialAd.Type.SCREEN);
            loadAd();
            MobclickAgent.onEvent(mContext, "AD_OUTPUT_PRELOADING_SUCCESS", "baidu");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The listener is attached before fill and load so that the load callbacks reach mListener.
     */
    public void loadAd() {
        if (mNativeAd!=null){
            mNativeAd.setInterstitialListener(mListener);
            mNativeAd.fill();
            mNativeAd.load();
        }
    }

    AbsInterstitialListener mListener = new AbsInterstitialListener() {
        /**
         * 广告请求成功返回
         */
        @Override
        public void onAdReceive() {
            if (loadAdNumber>0&&Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.showToast("bd导出结果页插屏广告：成功");
            }
            if (Tools.isDebugMode(mContext)) {
                ToastUtil.showToast("BD插屏广告加载成功--AdId="+mBaiduID, 1);
            }
            // Incremented after the toast checks, so those checks see the count from before this
            // result.
            loadAdNumber++;
            LogUtil.debug(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "AD_OUTPUT_LOADING_SUCCESS", "baidu");
        }

        @Override
        public void onAdFail(int errorCode) {
            if (loadAdNumber>0&&Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.showToast("bd导出结果页插屏广告：失败");
            }
            loadAdNumber++;
            // 请求失败回调
            LogUtil.debug(TAG, "baidu error:" + errorCode);
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW_FAILD", "baidu");
            // Runs after isLoaded is cleared, so the handle sees this ad as not loaded.
            ShareResultScreenAdHandle.getInstance().onLoadAdHandle();

        }

        /**
         * 广告展示时回调
         *
         * */
        @Override
        public void onAdPresent() {
            super.onAdPresent();
        }

        /**
         * 广告关闭时回调
         *
         * */
        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLOSE", "baidu");
        }
        /**
         * 广告被点击时回调
         *
         * */
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LogUtil.info("video_show_ad_log","baidu插屏广告点击");
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLICK", "baidu");
            // A click starts AdsService with isIncentiveAd false, using the context stored by
            // initAds.
            Intent mIntent = new Intent(mContext,AdsService.class);
            mIntent.putExtra("isIncentiveAd", false);
            mContext.startService(mIntent);

        }
    };

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoad) {
        this.isLoaded = isLoad;
    }

    public InterstitialAd getNativeAd() {
        return mNativeAd;
    }

    /**
     * Returns id as an int when StringUtils.isNumeric accepts it, and placementId otherwise. A
     * numeric string beyond int range, such as "9999999999", makes Integer.valueOf throw, and the
     * empty catch then keeps placementId.
     */
    private int getAdId(String id, int placementId) {
        int adId = placementId;
        try {
            if (StringUtils.isNumeric(id)) {
                adId = Integer.valueOf(id);
            }
        } catch (Exception e) {

        }
        return adId;
    }
    /**
     * Detaches the listener and calls the SDK's destory. mNativeAd and isLoaded are left
     * unchanged.
     */
    public void destroyShow() {
        if (mNativeAd!=null){
            mNativeAd.setInterstitialListener(null);
            mNativeAd.destory();
        }
    }

}
