/*
 * Eagerly created singleton that preloads one DuNativeAd native ad for the 1080p export page and
 * reports its outcome. initAds resolves the placement id once (a numeric configured string, else
 * the AdIdProvider default looked up by TAG), creates the ad, calls fill() and then loadAd, which
 * registers mAdsListener and starts loading. On error the listener clears the loaded flag, logs
 * analytics and calls ExportAdHandle.initAd. On success it sets the flag and prefetches the icon
 * and then the main image through the application image loader. A click sets the click flags and
 * starts AdsService; other code reads isLoaded and getNativeAd.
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
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.StringUtils;

import org.json.JSONObject;

public class BaiDuAdExport {

	private static final String TAG = "1080P_moti";
	/**
	 * -1 means not yet resolved; once set, later initAds calls keep this pid even if they pass a
	 * different adId.
	 */
	public int mBaiduAdPid = -1;

	private static BaiDuAdExport sBaiDuAds = new BaiDuAdExport();
	private boolean isLoaded = false;
	public boolean isErrorBaidu = false;
	// 表示点击百度广告
	public boolean isOnClicked = false;
	private DuNativeAd mNativeAd;
	private Context mContext;
	/**
	 * Not read anywhere in this class; the default pid comes from AdIdProvider instead.
	 */
	private int UNIT_ID_MAIN = 150293;
	/**
	 * Counts listener callbacks of both kinds; debug toasts are skipped for the first one.
	 * Example: the first onError sees 0 and shows no toast, then the count becomes 1, so a later
	 * onAdLoaded does toast.
	 */
	private int loadAdNumber = 0;

	public static BaiDuAdExport getInstance() {

		return sBaiDuAds;
	}

	/**
	 * 预加载百度广告
	 * 
	 * @param context
	 * @param adId
	 *            ：后台配置的广告id
	 */

	public void initAds(Context context, String adId) {

		// Exceptions are printed and swallowed, so a failure before load() gives no listener
		// callback and no call to ExportAdHandle.
		try {
			// The default is looked up on every call, even when mBaiduAdPid is already resolved
			// and the value goes unused.
			int adIdByDefault = AdIdProvider.getInstance().getAdId(TAG);
			this.mContext = context;
			mBaiduAdPid = mBaiduAdPid == -1 ? getAdId(adId, adIdByDefault)
					: mBaiduAdPid;
			LogUtil.d(TAG, "baidu id=" + mBaiduAdPid);
			// Each call builds a new DuNativeAd that replaces the one getNativeAd returns.
			mNativeAd = new DuNativeAd(context, mBaiduAdPid, 1);
			mNativeAd.fill();
			loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void loadAd() {

		// Does nothing if initAds has not created an ad yet.
		if (mNativeAd != null) {
			mNativeAd.setMobulaAdListener(mAdsListener);
			mNativeAd.load();
		}
	}

	/**
	 * One listener instance serves every ad this object creates; its callbacks use mContext from
	 * the latest initAds call.
	 */
	DuAdListener mAdsListener = new DuAdListener() {

		// 预加载失败后，交给ExportAdHandle加载下一个广告
		@Override
		public void onError(DuNativeAd duNativeAd, AdError adError) {

			if (loadAdNumber > 0) {
				if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
					ToastUtil.show(mContext, "bd=1080p激励广告：失败", false);
				}
			}
			loadAdNumber++;
			LogUtil.d(TAG, "duNativeAds error == " + adError.getErrorMessage()
					+ "=" + AdStatusUtil.getDeviceInfo() + "=" + mBaiduAdPid + "="
					+ AdStatusUtil.getContextInfo(mContext));
			// The flag is cleared before ExportAdHandle.initAd runs, so this ad already counts as
			// unavailable when the handler moves on.
			setIsLoaded(false);
			MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_BAIDU_FAILED",
					adError.getErrorMessage() + "=(" + AdStatusUtil.getDeviceInfo() + ")");
			MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_FAILED",
					"BD");
			ExportAdHandle.getInstance().initAd();
		}

		// 预加载成功
		@Override
		public void onAdLoaded(DuNativeAd dunativeAd) {
			if (loadAdNumber > 0) {
				if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
					ToastUtil.show(mContext, "bd=1080p激励广告：成功", false);
				}
			}
			loadAdNumber++;
			LogUtil.d(TAG, "duNativeAd sucess=" + AdStatusUtil.getDeviceInfo() + "="
					+ mBaiduAdPid + "=" + AdStatusUtil.getContextInfo(mContext));
			setIsLoaded(true);
			MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_BAIDU_SUCCESS",
					AdStatusUtil.getDeviceInfo());
			MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_SUCCESS",
					"BD");
			// 预加载图片：先加载icon，再加载大图
			final String imageUrl = dunativeAd.getImageUrl();
			if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
				ToastUtil.show(mContext, "开始预加载1080p百度激励广告的图片", false);
			}
			VideoEditorApplication.getInstance().loadImage(
					dunativeAd.getIconUrl(),
					null,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							LogUtil.log("video_show_ad_log",
									"baidu1080p激励广告icon预加载开始");
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							LogUtil.log("video_show_ad_log",
									"baidu1080p激励广告icon预加载结束");
							// The main image is requested whether the icon fails, completes or is
							// cancelled, so an icon problem never blocks it.
							loadImage(imageUrl);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							LogUtil.log("video_show_ad_log",
									"baidu1080p激励广告icon预加载成功");
							loadImage(imageUrl);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							LogUtil.log("video_show_ad_log",
									"baidu1080p激励广告icon预加载取消");
							loadImage(imageUrl);
						}
					});

		}

		// Only logs each outcome; no field of this class changes.
		private void loadImage(String url) {

			VideoEditorApplication.getInstance().loadImage(
					url,
					null,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							LogUtil.log("video_show_ad_log",
									"baidu1080p激励广告大图预加载开始");
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							LogUtil.log("video_show_ad_log",
									"baidu1080p激励广告大图预加载结束");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							LogUtil.log("video_show_ad_log",
									"baidu1080p激励广告大图预加载成功");
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							LogUtil.log("video_show_ad_log",
									"baidu1080p激励广告大图预加载取消");
						}
					});
		}

		// 广告被点击
		@Override
		public void onClick(DuNativeAd duNativeAd) {
			MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_BAIDU_CLICK",
					AdStatusUtil.getDeviceInfo());
			MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_CLICK",
					"BD");
			StatisticsUtil.trackEvent("1080P广告", new JSONObject());
			LogUtil.d(TAG, "duNativeAd onClick");

			// Nothing in this class resets isOnClicked to false.
			isOnClicked = true;
			VideoEditorApplication.getInstance().adClicked = true;
			// 点击后启动广告服务
			mContext.startService(new Intent(mContext, AdsService.class));
		}
	};

	public boolean isLoaded() {

		return isLoaded;
	}

	public void setIsLoaded(boolean b) {

		this.isLoaded = b;
	}

	/**
	 * Returns the current instance, which is null before initAds creates one and may not be loaded
	 * yet; check isLoaded first.
	 */
	public com.duapps.ad.DuNativeAd getNativeAd() {
		LogUtil.d(TAG, "duNativeAds getNativeAd");
		return mNativeAd;
	}

	/**
	 * Example: "12345" gives 12345; "abc" throws NumberFormatException, which is swallowed and
	 * gives the default; null or empty also gives the default.
	 */
	private int getAdId(String id, int adIdByDefalut) {

		try {
			if (StringUtils.isNotEmpty(id)) {
				adIdByDefalut = Integer.valueOf(id);
			}
		} catch (Exception e) {
		}
		return adIdByDefalut;
	}

}
