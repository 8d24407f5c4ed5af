/*
 * Keeps one shared native ad for the watermark-removal placement. initAds picks a placement id,
 * builds a DuNativeAd and starts a load, and the outcome arrives in mAdsListener. On success the
 * listener marks the ad loaded, sends analytics events and preloads the ad's icon and then its
 * large image. On failure it clears the loaded flag and calls WaterMarkAdHandle.initAd(), and a
 * click records which screen opened the ad and starts AdsService. initAds must run before loadAd,
 * because loadAd does nothing while mNativeAd is null.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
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
import com.obsavel.videoeditor.ads.handle.WaterMarkAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

import org.json.JSONObject;

public class BaiDuNativeWaterMark {
	private static final String TAG = "WaterMark";
	/**
	 * Created eagerly when the class loads, and the constructor is private, so every caller of
	 * getInstance() shares this object and all the state below.
	 */
	private static BaiDuNativeWaterMark sBaiDuAds = new BaiDuNativeWaterMark();
	/**
	 * Set only by initAds. The listener callbacks use it for toasts, analytics events and starting
	 * AdsService.
	 */
	private Context mContext;
	private boolean isLoaded = false;
	private DuNativeAd mNativeAd;
	/**
	 * -1 means no id has been chosen yet. The first initAds call fixes it, and later calls keep it
	 * and ignore their baiduId argument.
	 */
	public int mBaiduAdPid = -1;
	public boolean isErrorBaidu = false;
	public boolean isOnClicked = false;	
	/**
	 * Fallback placement ids used when initAds gets no usable id. Which one applies depends on the
	 * build version.
	 */
	private int UNIT_ID_MAIN = 11446;// 正式版广告位id
	private int UNIT_ID_LITE = 11448;// lite版广告位id

	private BaiDuNativeWaterMark() {
		
	}

	public static BaiDuNativeWaterMark getInstance() {
		return sBaiDuAds;
	}
	
	public void initAds(Context mContext, String baiduId) {
		try {
			// Stays 0 when the build is neither the normal nor the lite version, and 0 then
			// becomes the fallback id.
			int UNIT_ID = 0;
			if (VideoEditorApplication.isNormalVersion()) {
				UNIT_ID = UNIT_ID_MAIN;
			} else if (VideoEditorApplication.isLiteVersion()) {
				UNIT_ID = UNIT_ID_LITE;
			}

			this.mContext = mContext;
			// Example: a first call with baiduId "12345" gives 12345, while an empty or
			// non-numeric baiduId on a normal build gives 11446.
			mBaiduAdPid = mBaiduAdPid == -1 ? getAdId(baiduId, UNIT_ID)
					: mBaiduAdPid;
			LogUtil.d(TAG, "baidu id=" + mBaiduAdPid);
			// Every initAds call replaces the ad object with a new one, even though the placement
			// id stays the same.
			mNativeAd = new DuNativeAd(mContext, mBaiduAdPid, 1);
			mNativeAd.fill();
			loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadAd() {
		if (mNativeAd != null) {
			// The listener is attached on each call before load starts, so this load's result
			// reaches mAdsListener.
			mNativeAd.setMobulaAdListener(mAdsListener);
			mNativeAd.load();
		}
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}
	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
	public DuNativeAd getNativeAd() {
		LogUtil.d(TAG, "duNativeAds getNativeAd");
		return mNativeAd;
	}
	

	// Counts load results; the debug toast is shown from the second result on
	private int loadAdNumber = 0;

	DuAdListener mAdsListener = new DuAdListener() {
		@Override
		public void onError(DuNativeAd ad, AdError error) {
			if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
				ToastUtil.show(mContext, "bd水印激励广告：失败",false);
			}
			// The counter is shared with onAdLoaded, so a failure followed by a success still
			// toasts on the success.
			loadAdNumber++;
			LogUtil.d(TAG, "duNativeAds error == " + error.getErrorMessage()
					+ "=" + AdStatusUtil.getDeviceLabel() + "=" + mBaiduAdPid + "="
					+ AdStatusUtil.getDeviceState(mContext));
			// The flag is already cleared when WaterMarkAdHandle.initAd() runs below.
			setIsLoaded(false);
			MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_BAIDU_FAILED", error
					.getErrorMessage() + "=(" + AdStatusUtil.getDeviceLabel() + ")");
			MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_FAILED", "BD");
			WaterMarkAdHandle.getInstance().initAd();
		}

		// Preloads the large image only to cache it. Each outcome is just logged, and nothing
		// retries.
		private void loadImage(final String imageUrl) {
				
			VideoEditorApplication.getInstance().loadImage(imageUrl, null,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							LogUtil.info("video_show_ad_log","baidu去水印激励广告大图预加载开始");
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							LogUtil.info("video_show_ad_log","baidu去水印激励广告大图预加载结束");
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							LogUtil.info("video_show_ad_log","baidu去水印激励广告大图预加载成功");
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							LogUtil.info("video_show_ad_log","baidu去水印激励广告大图预加载取消");
						}

					});

		}

		@Override
		public void onAdLoaded(DuNativeAd ad) {
			if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
				ToastUtil.show(mContext, "bd水印激励广告：成功", false);
			}
			loadAdNumber++;
			LogUtil.d(TAG, "duNativeAd sucess=" + AdStatusUtil.getDeviceLabel() + "="
					+ mBaiduAdPid + "=" + AdStatusUtil.getDeviceState(mContext));
			// This is set before the image preloads begin, so isLoaded() turns true without
			// waiting for either image.
			setIsLoaded(true);

			MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_SUCCESS", "BD");
			MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_BAIDU_SUCCESS", AdStatusUtil.getDeviceLabel());

			final String ImageUrl = ad.getImageUrl();
			
			final String IconUrl = ad.getIconUrl();
			// Preload the icon first, then the large image
			VideoEditorApplication.getInstance().loadImage(IconUrl, null,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							LogUtil.info("video_show_ad_log","baidu去水印激励广告icon预加载开始");
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							LogUtil.info("video_show_ad_log","baidu去水印激励广告icon预加载结束");
							// Failure, success and cancel each start the large-image preload, so
							// one icon load leads to one large-image request whatever its result.
							loadImage(ImageUrl);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							LogUtil.info("video_show_ad_log","baidu去水印激励广告icon预加载成功");
							loadImage(ImageUrl);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							LogUtil.info("video_show_ad_log","baidu去水印激励广告icon预加载取消");
							loadImage(ImageUrl);
						}
					});
		}
		@Override
		public void onClick(DuNativeAd ad) {
			JSONObject jsonObject = new JSONObject();
			StatisticsUtil.trackEvent("点击去水印广告", jsonObject);
			LogUtil.d(TAG, "duNativeAd onClick");
			// This flag and the application-wide adClicked flag are set on every click, and
			// nothing in this class resets them.
			isOnClicked = true;
			VideoEditorApplication.getInstance().adClicked = true;
			// When both origin flags are set, the editor branch wins and only its flag is cleared.
			// When neither is set, no click event is sent.
			if (VideoEditorApplication.isWatermarkAdFromEditor) {
				VideoEditorApplication.isWatermarkAdFromEditor = false;
				MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_CLICK", "BD");
				MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_BAIDU_CLICK", AdStatusUtil.getDeviceLabel());
			} else if (VideoEditorApplication.isWatermarkAdFromExportDialog) {
				VideoEditorApplication.isWatermarkAdFromExportDialog = false;
				MobclickAgent.onEvent(mContext, "ADS_PAGE_EXPORT_WATERMARK_CLICK", "BD");
				MobclickAgent.onEvent(mContext, "ADS_PAGE_EXPORT_WATERMARK_BAIDU_CLICK", AdStatusUtil.getDeviceLabel());
			}
			// The service starts on every click, whatever screen the ad came from.
			mContext.startService(new Intent(mContext, AdsService.class));
		}
	};

	/**
	 * Returns defId when bdAdId is empty or Integer.valueOf throws. For example, "abc" or
	 * "99999999999" both fall back to defId.
	 */
	private int getAdId(String bdAdId, int defId) {
		int id = defId;
		try {
			if (StringUtils.isNotEmpty(bdAdId)) {
				id = Integer.valueOf(bdAdId);
			}
		} catch (Exception e) {

		}
		return id;
	}
}
