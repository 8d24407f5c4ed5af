/*
 * Manages the native ad slot for the export result page. initAds resolves the placement id, builds
 * a DuNativeAd and starts a load, and mListener records the outcome in isLoaded, which callers
 * read with getNativeAd(). A failure passes control to ShareAdHandle.initAd(), and a click starts
 * AdsService. Each result and each click is logged as an analytics event. The shared instance is
 * created when the class loads. The listener uses the mContext stored by the latest initAds call.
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
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiduAdShare {

	/**
	 * Created eagerly, so getInstance always returns this object. The public constructor can still
	 * make separate instances that have their own state.
	 */
	private static BaiduAdShare sBaiDuAds = new BaiduAdShare();
	private static final String TAG = "Share_Ad";
	private Context mContext;
	private DuNativeAd mNativeAd;
	private final int UNIT_ID_MAIN = 150283;
	private boolean isLoaded = false;
	/**
	 * 0 means unresolved. After the first successful assignment, later initAds calls reuse it.
	 */
	public int mBaiduID = 0;
	/**
	 * Counts every load result, whether success or failure. The first result shows no debug toast.
	 */
	private int loadAdNumber = 0;
	
	
	public static BaiduAdShare getInstance() {
		return sBaiDuAds;
	}
	
	public BaiduAdShare() {
	}
	
	public void initAds(Context context,String baiduID) {
		
		try{
			mContext = context;

			// The provider id is used only when baiduID is empty or not an integer.
			int id = AdIdProvider.getInstance().getAdId(TAG);

			LogUtil.d(TAG, "baidu导出结果页广告初始化并加载物料");
			// Example: baiduID "42" with mBaiduID 0 gives 42. baiduID "" gives the provider id.
			mBaiduID = (mBaiduID == 0)?getAdId(baiduID,id):mBaiduID;

			// Each call creates a new ad object, replacing the previous one.
			mNativeAd = new DuNativeAd(context, mBaiduID, 1);
			mNativeAd.fill();
			loadAd();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the listener before each load. Does nothing until initAds has created the ad.
	 */
	public void loadAd(){
		if(mNativeAd != null){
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
        public void onAdLoaded(DuNativeAd duNativeAds) {
            // Debug toasts appear only from the second result on.
            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getContext())) {
                    ToastUtil.showToast(mContext, "bd导出结果页广告：成功", false);
                }
            }
            loadAdNumber++;
            LogUtil.d(TAG, "duNativeAd sucess");

            setIsLoaded(true);

            MobclickAgent.onEvent(mContext, "ADS_SHARE_RESULT_INIT_BAIDU_SUCCESS", AdStatusUtil.getStatusInfo());
            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_SUCCESS", "bd");
        }

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getContext())) {
                    ToastUtil.showToast(mContext, "bd导出结果页广告：失败", false);
                }
            }
            loadAdNumber++;
            LogUtil.d(TAG, "baidu error:" + error.getErrorMessage());
            // Clears the ready flag so callers stop using an ad from an earlier load.
            setIsLoaded(false);

            MobclickAgent.onEvent(mContext, "ADS_SHARE_RESULT_INIT_BAIDU_FAILED", error.getErrorMessage()+"=("+AdStatusUtil.getStatusInfo()+")");

            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_FAIL", "bd");


            // Each failure lets ShareAdHandle choose the next ad to initialise.
            ShareAdHandle.getInstance().initAd();

        }

        @Override
        public void onClick(DuNativeAd ad) {

            LogUtil.log("video_show_ad_log", "baidu导出结果页广告点击");
            MobclickAgent.onEvent(mContext, "ADS_SHARE_RESULT_INIT_BAIDU_CLICK", AdStatusUtil.getStatusInfo());
            MobclickAgent.onEvent(mContext, "ADS_SHARE_ONCLICK_SUCCESS", "bd");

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
