/*
 * Loads and shows the interstitial used when leaving the home screen. initAds picks a default
 * placement from the app variant, resolves the id, creates the InterstitialAd and loads it. Each
 * loadAd reattaches the listener and enables fill before requesting. Callbacks set isLoaded and
 * log analytics; a failure calls ExitAdHandle's initAd, and dismissal broadcasts
 * "action_close_screen_ad". showAd displays the ad at once, without the dialog and delay used on
 * the home screen.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.duapps.ad.AbsInterstitialListener;
import com.duapps.ad.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiduInterstitialHomeExitAd {
	private static BaiduInterstitialHomeExitAd sBaiDuAds = new BaiduInterstitialHomeExitAd();
	private Context mContext;
	private static final String TAG = "baidu_home_exit_interstitial";
	public int mBaiduID = 0;
	private InterstitialAd mNativeAd;
	private boolean isLoaded = false;
	private int loadAdNumber =0;
	/** 版本01:  */
	private String PLACEMENT_ID_01 = "157939";
	/** 版本02:  */
	private String PLACEMENT_ID_02 = "158005";
	/** 版本03:  */
	private String PLACEMENT_ID_03 = "158018";
	/** 版本05:  */
	private String PLACEMENT_ID_05 = "158020";
	/** 版本06: */
	private String PLACEMENT_ID_06 = "158023";
	/**
	 * Shows as soon as mNativeAd exists. isLoaded is not consulted, so callers that need a loaded
	 * ad must check it themselves.
	 */
	public void showAd(){
		if(mNativeAd!=null){
			if(Tools.isDebugMode(mContext)){
				ToastUtil.showToast( "BD退出插屏广告展示---bd--screen---ID:"+mBaiduID, 1);
		    }
			mNativeAd.show();
			MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA", "baidu");
		}
	}
	public static BaiduInterstitialHomeExitAd getInstance() {
		return sBaiDuAds;
	}
	public void initAds(Context mContext,String adCode) {
		try {
			this.mContext = mContext;
			// Starting from PLACEMENT_ID_01 gives a placement even when no variant check matches.
			// The checks run in order, and the first match wins.
			String defaultAdId = PLACEMENT_ID_01;
			if (VideoEditorApplication.getContext().isAppVariant01()) {
				defaultAdId = PLACEMENT_ID_01;
			} else if (VideoEditorApplication.getContext().isAppVariant02()) {
				defaultAdId = PLACEMENT_ID_02;
			} else if (VideoEditorApplication.getContext().isAppVariant03()) {
				defaultAdId = PLACEMENT_ID_03;
			} else if (VideoEditorApplication.getContext().isAppVariant05()){
				defaultAdId = PLACEMENT_ID_05;
			} else if (VideoEditorApplication.getContext().isAppVariant06()){
				defaultAdId = PLACEMENT_ID_06;
			}
			// 0 marks an unresolved id, so only the first call resolves it. A numeric adCode such
			// as "20001" overrides the parsed default; "abc" keeps the variant default.
			mBaiduID = mBaiduID==0?getAdId(adCode,Integer.parseInt(defaultAdId)):mBaiduID;
			LogUtil.d(TAG, "baidu+++ID==="+mBaiduID+"+++++插屏广告初始化并加载物料");
			mNativeAd = new InterstitialAd(mContext,mBaiduID, InterstitialAd.Type.SCREEN);
			loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadAd(){
		if( mNativeAd !=null){
			mNativeAd.setInterstitialListener(mListener);
			// Fill is enabled on every loadAd call here, reloads included, not once at creation.
			mNativeAd.fill();
			mNativeAd.load();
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
			// The debug failure toast is skipped for the first finished request, because
			// loadAdNumber starts at 0.
			if (loadAdNumber > 0) {
				if(Tools.isDebugMode(VideoEditorApplication.getContext())){
					ToastUtil.showToast("bd退出插屏广告：失败");
				}
			}
			loadAdNumber ++;
			LogUtil.d(TAG, "---退出广告加载失败---baidu error:"+errorCode);
			setIsLoaded(false);
			MobclickAgent.onEvent(mContext, "EXITAD_FAIL", "baidu");
			// After a failure, isLoaded is false and ExitAdHandle's initAd is called.
			ExitAdHandle.getInstance().initAd();
		}

		/**
		 * adRequest 成功回调
		 */
		@Override
		public void onAdReceive() {
			if (loadAdNumber > 0) {
			    if(Tools.isDebugMode(VideoEditorApplication.getContext())){
			        ToastUtil.showToast("bd退出插屏广告：成功");
			    }
			}
			// Unlike the counter-gated toast above, this one appears on every success in debug
			// mode, the first included.
			if(Tools.isDebugMode(mContext)){
				ToastUtil.showToast("BD退出插屏广告--AdId="+mBaiduID, 1);
		    }
			loadAdNumber ++;
			LogUtil.d(TAG, "duNativeAd sucess---退出广告加载成功---baidu");
			setIsLoaded(true);
			MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS", "baidu");
		}

		/**
		 * adClick 广告被点击
		 */
		@Override
		public void onAdClicked() {
			super.onAdClicked();
			LogUtil.i("video_show_ad_log", "baidu插屏广告点击");
			MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLICK", "baidu");
			Intent intent = new Intent(mContext, AdsService.class);
			intent.putExtra("isIncentiveAd", false);
			mContext.startService(intent);
		}

		@Override
		public void onAdDismissed() {
			super.onAdDismissed();
			// Receivers registered for this action are told the exit ad closed before the close
			// event is logged.
			mContext.sendBroadcast(new Intent(
					"action_close_screen_ad"));

			MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLOSE", "baidu");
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
	 * A numeric adCode replaces the default. An overflowing one is caught, and the default comes
	 * back.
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
	 * Drops the listener before destory so that mListener is not attached while the ad is
	 * released.
	 */
	public void destroyShow(){
		if(mNativeAd!=null){
			mNativeAd.setInterstitialListener(null);
			mNativeAd.destory();
		}
	}
	
}
