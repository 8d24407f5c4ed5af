/*
 * Manages a full-screen interstitial for the home screen. initAds resolves the id, creates the
 * InterstitialAd with fill enabled and loads it. Listener callbacks set isLoaded, send analytics
 * events, and on failure call HomeInterstitialAdHandle's initAd. showAd opens a loading dialog,
 * and one second later the handler closes it and shows the ad. The instance is created eagerly and
 * shared, and destroyShow detaches the listener before releasing the ad.
 */
package com.obsavel.videoeditor.ads;

import android.annotation.SuppressLint;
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
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.StringUtils;

@SuppressLint("HandlerLeak")
public class BaiduInterstitialAdForHome {
	private static BaiduInterstitialAdForHome sBaiDuAds = new BaiduInterstitialAdForHome();
	private Context mContext;
	private static final String TAG = "home_interstitial";
	public int mBaiduID = 0;
	private InterstitialAd mNativeAd;
	private boolean isLoaded = false;
	private ProgressDialog pd;
	private int loadAdNumber =0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(pd!=null){
				pd.dismiss();
			}
			if(mNativeAd!=null){
				MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW", "baidu");
					//全屏
					mNativeAd.show();
					VideoEditorApplication.hasShownAd = true;
			}
		};
	};
	public void showAd(Context context){
		if(mNativeAd!=null){
			// The context must be able to host a dialog. Only null is checked here, so the ad is
			// shown after the 1000 ms delay whether or not isLoaded is true.
			pd = ProgressDialog.show(context, "", context.getString(R.string.loading));
			handler.sendEmptyMessageDelayed(0, 1000);
			
		}
		
	}
	public static BaiduInterstitialAdForHome getInstance() {
		return sBaiDuAds;
	}
	public void initAds(Context mContext,String adCode) {
		try {
			this.mContext = mContext;
			// The default id comes from AdIdProvider under the "home_interstitial" key; a numeric
			// adCode overrides it.
			int defaultAdId = AdIdProvider.getInstance().getAdId("home_interstitial");
			LogUtil.d(TAG, "baidu插屏广告初始化并加载物料");
			// 0 marks an unset id, so only the first initAds resolves it. Later calls build a new
			// ad with the kept id.
			mBaiduID = mBaiduID==0?getAdId(adCode,defaultAdId):mBaiduID;
			mNativeAd = new InterstitialAd(mContext,mBaiduID, InterstitialAd.Type.SCREEN);
			// 启用智能填充功能
			mNativeAd.fill();
			loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadAd(){
		if( mNativeAd !=null){
			// The listener is attached before load so that this request's callbacks reach
			// mListener.
			mNativeAd.setInterstitialListener(mListener);
			mNativeAd.load();
			LogUtil.d(TAG,"baidu插屏广告初始化并加载物料----mBaiduID:"+mBaiduID);
		}
	}
	AbsInterstitialListener mListener = new AbsInterstitialListener() {
		/**
		 * adRequest 失败回调
		 * 
		 * @param errorCode
		 *            错误码类型为int
		 */
		@Override
		public void onAdFail(int errorCode) {
			// The debug toast appears only from the second finished request on, because
			// loadAdNumber starts at 0.
			if (loadAdNumber > 0) {
			    if(Tools.isDebugMode(VideoEditorApplication.getContext())){
			        ToastUtil.showToast("bd插屏广告：失败");
			    }
			}
			loadAdNumber ++;
			LogUtil.d(TAG, "baidu error:"+errorCode);
			setIsLoaded(false);
			MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW_FAILD", "baidu");
			// By this point isLoaded is false and the failure event is logged; the home ad handle
			// then runs its own initAd.
			HomeInterstitialAdHandle.getInstance().initAd();
		}

		/**
		 * adRequest 成功回调
		 */
		@Override
		public void onAdReceive() {
			if (loadAdNumber > 0) {
			    if(Tools.isDebugMode(VideoEditorApplication.getContext())){
			        ToastUtil.showToast("bd插屏广告：成功");
			    }
			}
			// This toast with the ad id shows on every success, including the first, whenever the
			// app is a debug build.
			if(Tools.isDebugMode(mContext)){
				ToastUtil.showToast( "BD插屏广告加载成功--AdId="+mBaiduID, 1);
		    }
			loadAdNumber ++;
			LogUtil.d(TAG, "duNativeAd sucess");
			setIsLoaded(true);
			MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW_SUCCESS", "baidu");
		}

		/**
		 * adClick 广告被点击
		 */
		@Override
		public void onAdClicked() {
			super.onAdClicked();
			LogUtil.i("video_show_ad_log", "baidu插屏广告点击");
			MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLICK", "baidu");
			// A click starts AdsService with isIncentiveAd false, using the context saved by
			// initAds.
			Intent intent = new Intent(mContext, AdsService.class);
			intent.putExtra("isIncentiveAd", false);
			mContext.startService(intent);
		}

		@Override
		public void onAdDismissed() {
			super.onAdDismissed();
			MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLOSE", "baidu");
		}

		@Override
		public void onAdPresent() {
			super.onAdPresent();
			
		}

	};
	
	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
	public InterstitialAd getNativeAd() {
		return mNativeAd;
	}

	/**
	 * A numeric adCode replaces the default. An overflowing one throws inside the try, so the
	 * default is returned.
	 */
	private int getAdId(String adCode,  int adId){
		try{
			if(StringUtils.isNumeric(adCode)){
				adId = Integer.valueOf(adCode);
			}
		}catch(Exception e){}
		return adId;
	}
	/**
	 * Detaches mListener before destory, so the ad is released with no listener of this class
	 * attached.
	 */
	public void destroyShow(){
		if(mNativeAd!=null){
			mNativeAd.setInterstitialListener(null);
			mNativeAd.destory();
		}
	}
	
}
