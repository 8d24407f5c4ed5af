/*
 * Manages the native ad slot for the studio video list. initAds resolves the placement id, creates
 * a DuNativeAd and starts a load, and mListener records success or failure in isLoaded for
 * isLoaded() and getNativeAd(). This class shares failure state with BaiduAdMyDraft through
 * MyStudioAdHandle. Its failure sets mBaiduMyVideoError, and it triggers MyStudioAdHandle.initAd()
 * only if mBaiduMyVideoDraft is already set. Load results and clicks become analytics events, and
 * a click starts AdsService. The callbacks depend on the mContext from the latest initAds call.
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
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiduAdMyVideo {
	
	private static BaiduAdMyVideo sBaiduAdExitHome;
	
	private Context mContext;
	
	private DuNativeAd mNativeAd;
	private boolean isLoaded = false;
	private final int UNIT_ID_MAIN = 150285;
	/**
	 * 0 means unresolved. After the first initAds, later calls keep this value.
	 */
	public int mBaiduID = 0;
	
	private static final String TAG = "My_Studio";
	/**
	 * Counts all load results. Only the first result skips the debug toast.
	 */
	private int loadAdNumber = 0;
	
	private BaiduAdMyVideo(){
		
	}
	
	/**
	 * Lazily creates the single instance and returns it on every later call.
	 */
	public static BaiduAdMyVideo getInstance() {
		if (sBaiduAdExitHome == null) {
			sBaiduAdExitHome = new BaiduAdMyVideo();
		}
		
		return sBaiduAdExitHome;
	}
	
	public void initAds(Context context, String baiduID){
		
		try{
			mContext = context;

			// This id is the fallback when baiduID is empty or does not parse as an integer.
			int id = AdIdProvider.getInstance().getAdId(TAG);

			LogUtil.log("video_show_ad_log", "baidu工作室草稿箱列表广告初始化并加载物料");

			// Example: baiduID "abc" throws inside getAdId and is swallowed, so the provider id is
			// used.
			mBaiduID = (mBaiduID == 0)?getAdId(baiduID,id):mBaiduID;
			LogUtil.d(TAG, baiduID+"== baiduMaterial init = " + mBaiduID);

			// A fresh ad object replaces the previous one each call.
			mNativeAd = new DuNativeAd(context, mBaiduID, 1);
			mNativeAd.fill();

			loadAd();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sets the listener before loading so callbacks reach mListener. Does nothing while mNativeAd
	 * is null.
	 */
	public void loadAd(){
		if (mNativeAd != null) {
			mNativeAd.setMobulaAdListener(mListener);
			mNativeAd.load();
		}
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoade) {
		isLoaded = isLoade;
	}

	public DuNativeAd getNativeAd() {
		return mNativeAd;
	}
	
	DuAdListener mListener = new DuAdListener() {
		@Override
		public void onError(DuNativeAd ad, AdError error) {
			if (loadAdNumber > 0) {
				if (Tools.isDebugMode(VideoEditorApplication.getContext())) {
					ToastUtil.showToast(mContext, "bd_video工作室广告：失败", false);
				}
			}
			loadAdNumber++;
			LogUtil.d(TAG,
					"duNativeAds onAdError == " + error.getErrorMessage());
			setIsLoaded(false);
			// Marks this slot as failed on the shared handle. BaiduAdMyDraft reads this flag when
			// it fails.
			MyStudioAdHandle.getInstance().mBaiduMyVideoError = true;

			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_BAIDU_FAILED", error.getErrorMessage()+"=("+AdStatusUtil.getStatusInfo()+")");

			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_FAILED", "bd_video");

			// Example: if the draft slot has already failed, this second failure calls initAd. If
			// the draft slot has not failed yet, nothing more happens here, and the draft slot
			// will call initAd if it fails later.
			if (MyStudioAdHandle.getInstance().mBaiduMyVideoDraft) {
				MyStudioAdHandle.getInstance().initAd();
			}
		}

		@Override
		public void onAdLoaded(DuNativeAd ad) {
			if (loadAdNumber > 0) {
				if (Tools.isDebugMode(VideoEditorApplication.getContext())) {
					ToastUtil.showToast(mContext, "bd_video工作室广告：成功", false);
				}
			}
			loadAdNumber++;
			// Success sets the ready flag but does not clear the shared failure flags.
			setIsLoaded(true);
			LogUtil.d(TAG, "duNativeAds sucess Loaded");


			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_BAIDU_SUCCESS", AdStatusUtil.getStatusInfo());
			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_SUCCESS", "bd_video");


		}

		@Override
		public void onClick(DuNativeAd ad) {
			LogUtil.d(TAG, "baidu工作室草稿箱列表广告点击");
			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_ONCLICK_BAIDU", AdStatusUtil.getStatusInfo());
			
			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_CLICK", "bd_video");

			// Starts AdsService with isIncentiveAd set to false.
			Intent i = new Intent(mContext,AdsService.class);
			i.putExtra("isIncentiveAd", false);
			mContext.startService(i);
		}

	};

	// Parses the given id, falling back to the default when it is not usable
	private int getAdId(String id,int def){
		int adId = def;
		try{

			if (StringUtils.isNotEmpty(id)) {
				adId = Integer.valueOf(id);
			}

		}catch(Exception e){
		}
		return adId;
	}
}
