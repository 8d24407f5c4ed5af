/*
 * Manages the native ad slot for the studio draft list. initAds resolves the placement id, builds
 * a DuNativeAd and starts a load, and mListener stores the outcome in isLoaded for callers of
 * isLoaded() and getNativeAd(). This class coordinates with BaiduAdMyVideo through two flags on
 * MyStudioAdHandle. A draft failure sets mBaiduMyVideoDraft, and it calls
 * MyStudioAdHandle.initAd() only if mBaiduMyVideoError is already set. Results and clicks are
 * reported as analytics events, and a click starts AdsService. The callbacks use the mContext from
 * the latest initAds call.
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

public class BaiduAdMyDraft {
	
	private static BaiduAdMyDraft sBaiduAdExitHome;
	
	private Context mContext;
	
	private DuNativeAd mNativeAd;
	private boolean isLoaded = false;
	private final int UNIT_ID_MAIN = 150737;
	/**
	 * 0 means not resolved yet. Once set, later initAds calls reuse this id.
	 */
	public int mBaiduID = 0;
	
	private static final String TAG = "My_Draft";
	/**
	 * Counts all load results. It suppresses the debug toast for the first result only.
	 */
	private int loadAdNumber = 0;
	
	private BaiduAdMyDraft(){
		
	}
	
	/**
	 * Creates the single instance on the first call and returns the same object after that.
	 */
	public static BaiduAdMyDraft getInstance() {
		if (sBaiduAdExitHome == null) {
			sBaiduAdExitHome = new BaiduAdMyDraft();
		}
		
		return sBaiduAdExitHome;
	}
	
	public void initAds(Context context, String baiduID){
		
		try{
			mContext = context;

			// This id is the fallback used when baiduID is empty or not an integer.
			int id = AdIdProvider.getInstance().getAdId(TAG);

			LogUtil.log("video_show_ad_log", "baidu Draft工作室导出视频列表广告初始化并加载物料");

			// Example: with mBaiduID 0 and baiduID "77", the id becomes 77. With baiduID null, it
			// becomes the provider id.
			mBaiduID = (mBaiduID == 0)?getAdId(baiduID,id):mBaiduID;
			LogUtil.d(TAG, baiduID+"== baidu Draft init = " + mBaiduID);

			// A new ad object replaces any earlier one on each call.
			mNativeAd = new DuNativeAd(context, mBaiduID, 1);
			mNativeAd.fill();

			loadAd();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sets the listener before each load. Has no effect before initAds has created the ad.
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
					ToastUtil.showToast(mContext, "bd_draft工作室广告：失败", false);
				}
			}
			loadAdNumber++;
			LogUtil.log("video_show_ad_log", "baidu Draft工作室导出视频列表广告加载失败");
			// Records this slot's failure on the shared handle. BaiduAdMyVideo checks this flag in
			// its own onError, and nothing here clears it.
			MyStudioAdHandle.getInstance().mBaiduMyVideoDraft = true;
			LogUtil.d(TAG, "baidu Draft duNativeAds onAdError == " + error.getErrorMessage());
			setIsLoaded(false);

			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_BAIDU_FAILED", error.getErrorMessage()+"=("+AdStatusUtil.getStatusInfo()+")");

			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_FAILED", "bd_draft");

			// Re-initialisation happens only after both studio slots have failed, and it is
			// triggered by whichever slot fails second. Example: the video slot fails first and
			// sets its flag but does not call initAd. The draft slot fails later, finds that flag
			// set, and calls initAd.
			if (MyStudioAdHandle.getInstance().mBaiduMyVideoError) {
				MyStudioAdHandle.getInstance().initAd();
			}
		}

		@Override
		public void onAdLoaded(DuNativeAd ad) {
			if (loadAdNumber > 0) {
				if (Tools.isDebugMode(VideoEditorApplication.getContext())) {
					ToastUtil.showToast(mContext, "bd_draft工作室广告：成功", false);
				}
			}
			loadAdNumber++;
			LogUtil.log("video_show_ad_log", "baidu Draft工作室导出视频列表广告加载成功");

			// A success sets the ready flag but leaves the shared failure flags as they are.
			setIsLoaded(true);
			LogUtil.d(TAG, "baidu Draft duNativeAds sucess Loaded");

			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_BAIDU_SUCCESS", AdStatusUtil.getStatusInfo());
			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_SUCCESS", "bd_draft");


		}

		@Override
		public void onClick(DuNativeAd ad) {
			LogUtil.log("video_show_ad_log", "baidu Draft工作室导出视频列表广告点击");
			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_ONCLICK_BAIDU", AdStatusUtil.getStatusInfo());
			
			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_CLICK", "bd_draft");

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
