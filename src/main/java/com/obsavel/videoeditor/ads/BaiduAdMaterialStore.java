/*
 * Manages one native ad slot for the material store. initAds resolves the placement id, builds a
 * DuNativeAd and starts a load, and mListener records the outcome in isLoaded, which callers read
 * along with getNativeAd(). Each load result and each click is sent as an analytics event. A
 * failed load passes control to MaterialStoreAdHandle.initAd(), and a click starts AdsService. The
 * listener callbacks use the mContext stored by the latest initAds call, so initAds must run
 * before any load is started.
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
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiduAdMaterialStore {

	public static final int ID_NORMAL = 150284;

	/**
	 * -1 means not resolved yet. Once initAds sets it, later initAds calls keep the stored id and
	 * ignore both the argument and the provider.
	 */
	public int mBaiduID = -1;

	private Context mContext;

	private DuNativeAd mNativeAd;
	private boolean isLoaded = false;

	private static BaiduAdMaterialStore sBaiduAdExitHome;
	private static final String TAG = "Material_Store";
	/**
	 * Counts every load result, successes and failures together. The first result is never
	 * toasted.
	 */
	private int loadAdNumber = 0;

	private BaiduAdMaterialStore() {

	}

	/**
	 * Creates the single instance on the first call and returns the same object after that.
	 */
	public static BaiduAdMaterialStore getInstance() {
		if (sBaiduAdExitHome == null) {
			sBaiduAdExitHome = new BaiduAdMaterialStore();
		}

		return sBaiduAdExitHome;
	}



	public void initAds(Context context, String baiduID) {

		try{
			mContext = context;

			// The provider id is only used as the fallback. For example, baiduID "abc" fails
			// parsing, the exception is swallowed, and this id is returned, while baiduID "123"
			// gives 123.
			int id = AdIdProvider.getInstance().getAdId(TAG);
			mBaiduID = (mBaiduID == -1)?getAdId(baiduID,id):mBaiduID;

			LogUtil.d(TAG, baiduID+"== baiduMaterial init = " + mBaiduID);

			// Each call replaces any earlier ad object, so getNativeAd returns the newest one.
			mNativeAd = new DuNativeAd(context, mBaiduID, 1);
			mNativeAd.fill();
			loadAd();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Sets the listener before every load so results reach mListener. Does nothing until initAds
	 * has created the ad.
	 */
	public void loadAd() {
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
			// Toasts only from the second result on, and only in debug mode.
			if (loadAdNumber > 0) {
				if(Tools.isDebugMode(VideoEditorApplication.getContext())){
					ToastUtil.showToast(mContext, "bd素材商店广告：失败", false);
				}
			}
			loadAdNumber++;
			LogUtil.d(TAG,
					"baiduMaterial error = " +  error.getErrorMessage());
			// Clears the ready flag so callers do not show an ad from an earlier successful load.
			setIsLoaded(false);

			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_BAIDU_FAILED", error.getErrorMessage()+"=("+AdStatusUtil.getStatusInfo()+")");

			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_INIT_FAIL", "db");

			// Each failure hands the slot to MaterialStoreAdHandle, which decides what to load
			// next.
			MaterialStoreAdHandle.getInstance().initAd();

		}

		@Override
		public void onAdLoaded(DuNativeAd ad) {
			if (loadAdNumber > 0) {
				if (Tools.isDebugMode(VideoEditorApplication.getContext())) {
					ToastUtil.showToast(mContext, "bd素材商店广告：成功", false);
				}
			}
			loadAdNumber++;
			LogUtil.d(TAG, "baiduMaterial sucess Loaded");

			setIsLoaded(true);

			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_BAIDU_SUCCESS", AdStatusUtil.getStatusInfo());

			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_INIT_SUCCESS", "bd");

		}

		@Override
		public void onClick(DuNativeAd ad) {
			LogUtil.log("video_show_ad_log", "baidu素材商店广告点击");
			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_ONCLICK_BAIDU",AdStatusUtil.getStatusInfo());
			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_ONCLICK", "bd");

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
