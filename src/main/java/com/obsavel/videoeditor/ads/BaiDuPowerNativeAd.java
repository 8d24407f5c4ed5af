/*
 * Keeps one shared native ad for the power placement and reports load and click results to an
 * optional PowerAdListener. initAds stores the incentive mode, fixes the placement id and calls
 * loadAd, which stamps startTime before loading. mAdsListener then sets isLoaded and sends
 * analytics events whose names depend on isIncebtiveAd(). In debug mode it also publishes the load
 * status and elapsed time to the application. A successful load preloads the icon, then the large
 * image, and notifies the listener; a failure calls PowerAdHandle.initAd(), and every listener
 * call is null-checked.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.PowerAdHandle;
import com.obsavel.videoeditor.listener.PowerAdListener;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

public class BaiDuPowerNativeAd {
	private static final String TAG = "PowerAd";
	private static BaiDuPowerNativeAd sBaiDuAds = new BaiDuPowerNativeAd();
	private Context mContext;
	private boolean isLoaded = false;
	private DuNativeAd mNativeAd;
	private PowerAdListener mPowerAdclick;
	public int mBaiduAdPid = -1;
	public boolean isOnClicked = false;
	/**
	 * Written by initAds through setIsIncentive and read only by getIsIncentive. The analytics
	 * choice uses isIncebtiveAd instead.
	 */
	public int mIsIncentive=0;
	/**
	 * Time of the latest load call in milliseconds. Debug mode reports now minus this value, so a
	 * load started at 1000 and answered at 1750 reports "750".
	 */
	private long startTime=0;
	private BaiDuPowerNativeAd() {
		
	}

	public static BaiDuPowerNativeAd getInstance() {
		return sBaiDuAds;
	}
	
	public void initAds(Context mContext, String baiduId,int isIncentive) {
		try {	
			this.mContext = mContext;
			setIsIncentive(isIncentive);
			LogUtil.info("video_show_ad_log","baidu=power广告初始化并加载物料");
			// Once set, the id is kept for later calls. An empty or non-numeric baiduId falls back
			// to 150288.
			mBaiduAdPid = mBaiduAdPid == -1 ? getAdId(baiduId)
					: mBaiduAdPid;
			LogUtil.d(TAG, "baidu id=" + mBaiduAdPid);
			// Every initAds call replaces the ad object, even though the placement id stays the
			// same.
			mNativeAd = new DuNativeAd(mContext, mBaiduAdPid, 1);
			mNativeAd.fill();
			loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadAd() {
		if (mNativeAd != null) {
			mNativeAd.setMobulaAdListener(mAdsListener);
			// Stamped just before load, so the reported duration covers only the SDK load.
			startTime=System.currentTimeMillis();
			mNativeAd.load();
		}
	}
	public void setListener(PowerAdListener clickAd) {
		this.mPowerAdclick = clickAd;
	}
	public boolean isLoaded() {
		return isLoaded;
	}
	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
	public int getIsIncentive() {
		return mIsIncentive;
	}
	public void setIsIncentive(int mIsIncentive) {
		this.mIsIncentive = mIsIncentive;
	}
    public DuNativeAd getNativeAd() {
		LogUtil.d(TAG, "duNativeAds getNativeAd");
		return mNativeAd;
	}
	DuAdListener  mAdsListener = new DuAdListener() {
	
		@Override
		public void onError(DuNativeAd ad, AdError error) {
			LogUtil.info("video_show_ad_log","baidu=power广告加载失败");
			LogUtil.d(TAG, "duNativeAds error == " + error.getErrorMessage()
					+ "=" + AdStatusUtil.getDeviceLabel() + "=" + mBaiduAdPid + "="
					+ AdStatusUtil.getDeviceState(mContext));
			setIsLoaded(false);
			// The debug bookkeeping is wrapped in a try block, so an exception there cannot stop
			// the failure events and the PowerAdHandle.initAd() call below.
			try {
				if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
					VideoEditorApplication.getInstance().setAdLoadStatus(error.getErrorMessage()+"，baidu广告加载失败");
					VideoEditorApplication.getInstance().setAdLoadDuration("" + (System.currentTimeMillis() - startTime));
					if(mPowerAdclick!=null){
						mPowerAdclick.onDebugInfoChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}				
			// The incentive choice comes from the placement id, not from mIsIncentive. With the
			// default id 150288, the failure is counted as incentive.
			if (getInstance().isIncebtiveAd()) {
				MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_RW_CHARGE_INIT_FAIL_BAIDU",
						error.getErrorMessage() + "=(" + AdStatusUtil.getDeviceLabel() + ")");
			}else{
				MobclickAgent.onEvent(mContext, "ADS_NOINCENTIVE_CHARGE_INIT_FAIL_BAIDU",
						error.getErrorMessage() + "=(" + AdStatusUtil.getDeviceLabel() + ")");
			}
			// isLoaded is already false when this fallback runs.
			PowerAdHandle.getInstance().initAd();
		}

		// Preloads the large image only to cache it. Each outcome is just logged, and nothing
		// retries.
		private void loadImage(final String imageUrl) {
				
			VideoEditorApplication.getInstance().loadImage(imageUrl, null,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							LogUtil.info("video_show_ad_log","baidu=power广告大图预加载开始");
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							LogUtil.info("video_show_ad_log","baidu=power广告大图预加载结束");
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							LogUtil.info("video_show_ad_log","baidu=power广告大图预加载成功");
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							LogUtil.info("video_show_ad_log","baidu=power广告大图预加载取消");
						}

					});

		}
		@Override
		public void onAdLoaded(DuNativeAd ad) {
			LogUtil.info("video_show_ad_log","baidu=power广告加载成功");
			LogUtil.d(TAG, "duNativeAd sucess=" + AdStatusUtil.getDeviceLabel() + "="
					+ mBaiduAdPid + "=" + AdStatusUtil.getDeviceState(mContext));
			// This is set before any image preload, so isLoaded() is true while the images are
			// still loading.
			setIsLoaded(true);
			
			if (getInstance().isIncebtiveAd()) {
				MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_RW_CHARGE_INIT_SUCCESS_BAIDU");
			}else{				
				MobclickAgent.onEvent(mContext, "ADS_NOINCENTIVE_CHARGE_INIT_SUCCESS_BAIDU");
			}
			
			final String ImageUrl = ad.getImageUrl();
		
			if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
				ToastUtil.show(mContext, "开始预加载=power广告的图片", false);
			}
			// The debug reporting is wrapped in a try block, so a failure there cannot skip the
			// preloads or the listener's onAdLoaded call.
			try {
				if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
					VideoEditorApplication.getInstance().setAdLoadStatus("baidu广告加载成功");
					VideoEditorApplication.getInstance().setAdLoadDuration("" + (System.currentTimeMillis() - startTime));
					if(mPowerAdclick!=null){
						mPowerAdclick.onDebugInfoChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String IconUrl = ad.getIconUrl();
			// Preload the icon first, then the large image
			VideoEditorApplication.getInstance().loadImage(IconUrl, null,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							LogUtil.info("video_show_ad_log","baidu=power广告icon预加载开始");
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							LogUtil.info("video_show_ad_log","baidu=power广告icon预加载结束");
							// Failure, success and cancel each start the large-image preload, so
							// one icon load leads to one large-image request.
							loadImage(ImageUrl);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							LogUtil.info("video_show_ad_log","baidu=power广告icon预加载成功");
							loadImage(ImageUrl);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							LogUtil.info("video_show_ad_log","baidu=power广告icon预加载取消");
							loadImage(ImageUrl);
						}
					});
			// Called right after the icon preload is requested, so the listener learns of the load
			// without waiting for either image.
			if(mPowerAdclick!=null){
				mPowerAdclick.onAdLoaded();
			}
		}
		@Override
		public void onClick(DuNativeAd ad) {
			LogUtil.info("video_show_ad_log","baidu=power广告点击");
			LogUtil.d(TAG, "duNativeAd=power onClick");
			// Only incentive clicks set isOnClicked, the application's adClicked flag and
			// AdConfig.incentiveADType. Other clicks send only their analytics event.
			if (getInstance().isIncebtiveAd()) {
				isOnClicked = true;
				VideoEditorApplication.getInstance().adClicked = true;
				AdConfig.incentiveADType="download_power_ad";
				MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_RW_CHARGE_ONCLICK_SUCCESS_BAIDU");				
			}
			else{				
				MobclickAgent.onEvent(mContext, "ADS_NOINCENTIVE_CHARGE_ONCLICK_SUCCESS_BAIDU");
			}
			// The listener is told of every click, incentive or not.
			if(mPowerAdclick!=null){
				mPowerAdclick.onAdClick();
			}
		}
	};

	private int getAdId(String bdAdId) {
		int id = getdefId();
		try {
			if (StringUtils.isNotEmpty(bdAdId)) {
				id = Integer.valueOf(bdAdId);
			}
		} catch (Exception e) {

		}
		return id;
	}
	
	/**
	 * True only when the current id equals 150288, the same value getdefId returns, so an empty or
	 * non-numeric baiduId gives an incentive ad. Before initAds the id is -1, so this returns
	 * false.
	 */
	public boolean isIncebtiveAd(){
		int id=150288;
		if(mBaiduAdPid==id){
			return true;
		}else{
			return false;
		}
	}
	private int getdefId(){
		int id=150288;
		return id;
	}
}
