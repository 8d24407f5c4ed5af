/*
 * Keeps one native ad for a sticker/material list. initAds picks the ad id and builds the
 * DuNativeAd, and loadAd attaches the shared listener and requests it. The listener stores the
 * outcome in isLoaded for callers to poll, and on error it calls StickerAdHandle's initAd.
 * getNativeAd returns the ad and starts the next load; loadAd and getNativeAd do nothing useful
 * until initAds has run.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.StickerAdHandle;
import com.obsavel.videoeditor.event.EditorEventBus;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiduAdSticker {

	private static BaiduAdSticker sBaiduAdExitHome;
	private static final String TAG = "AdSticker";
    private boolean isLoaded = false;
    private DuNativeAd mNativeAd;
	public int mBaiduID = -1;
    private int loadAdNumber =0;
	private Context mContext;

	/** 普通版 */
	public static final int ID_NORMAL = 18731;
	/** 极速版 */
	public static final int ID_LITE = 18732;
	
	private BaiduAdSticker() {

	}

	/**
	 * Builds the instance on first call and returns the same one afterwards, so the id and ad
	 * object are shared across callers.
	 */
	public static BaiduAdSticker getInstance() {
		if (sBaiduAdExitHome == null) {
			sBaiduAdExitHome = new BaiduAdSticker();
		}
		return sBaiduAdExitHome;
	}


	public void initAds(Context mContext,String adCode) {
		try {
			this.mContext = mContext;
			int defaultAdId = 0;
			if (VideoEditorApplication.isNormalVersion()) {
				defaultAdId = ID_NORMAL;
			} else if (VideoEditorApplication.isLiteVersion()) {
				defaultAdId = ID_LITE;
			}
			LogUtil.i("video_show_ad_log",
					"baidu素材列表广告初始化并加载物料");
			// -1 marks an unresolved id, so only the first initAds resolves it and later calls
			// keep it. A numeric adCode such as "20001" gives 20001; "abc" falls back to ID_NORMAL
			// or ID_LITE, or to 0 if neither version flag is set.
			mBaiduID = mBaiduID==-1?getAdId(adCode,defaultAdId):mBaiduID;
			LogUtil.d(TAG, adCode + "== baiduMaterial init = " + mBaiduID);
			mNativeAd = new DuNativeAd(mContext, mBaiduID,
                    1);
			// 启用智能填充功能
			mNativeAd.fill();
			loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadAd(){
		if( mNativeAd !=null){
			mNativeAd.setMobulaAdListener(mListener);
			mNativeAd.load();
		}
	}
	DuAdListener mListener = new DuAdListener() {
		@Override
		public void onError(DuNativeAd ad, AdError e) {
			// 错误处理
			if (loadAdNumber > 0) {
			    if(Tools.isDebugMode(VideoEditorApplication.getContext())){
			        ToastUtil.showToast(mContext, "bd素材列表广告：失败", false);
			    }
			}
			loadAdNumber ++;
			LogUtil.i("video_show_ad_log",
					"baidu素材列表广告加载失败");
			LogUtil.d(TAG, "baiduMaterial error = " + e.getErrorMessage());
			setIsLoaded(false);
			StickerAdHandle.getInstance().initAd();
		}

		@Override
		public void onAdLoaded(DuNativeAd ad) {
			if (loadAdNumber > 0) {
			    if(Tools.isDebugMode(VideoEditorApplication.getContext())){
			        ToastUtil.showToast(mContext, "bd素材列表广告：成功", false);
			    }
			}
			loadAdNumber ++;
			LogUtil.i("video_show_ad_log",
					"baidu素材列表广告加载成功");
			LogUtil.d(TAG, "baiduMaterial sucess Loaded");
			setIsLoaded(true);
		}

		@Override
		public void onClick(DuNativeAd ad) {
			EditorEventBus.getInstance().post(35, null);
			
		}
	};
	
	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
	
	/**
	 * Clears isLoaded and requests again on the same object before returning it, so isLoaded stays
	 * false until that request succeeds.
	 */
	public DuNativeAd getNativeAd(){
		setIsLoaded(false);
		loadAd();
		return mNativeAd;
	}
	private int getAdId(String adCode,  int adId){
		try{
			// A string that passes isNumeric but overflows int makes valueOf throw; the empty
			// catch then returns the default unchanged.
			if(StringUtils.isNumeric(adCode)){
				adId = Integer.valueOf(adCode);
			}
		}catch(Exception e){}
		return adId;
	}
}
