/*
 * Loads one Facebook native ad for the face-material pro placement and tracks whether it can be
 * shown. initNativeAd picks the placement, creates the NativeAd and starts the load. The shared
 * listener accepts only the current ad with an allowed call-to-action, marks it loaded, and
 * preloads its icon and then its cover image. Rejected or failed loads clear the loaded flag and
 * call FaceMaterialProAdHandle.initAd. Callers check isLoaded and take the ad from
 * getNextNativeAd; one shared instance comes from getInstace.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.FaceMaterialProAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayDeque;
import java.util.Deque;

public class FaceBookNativeAdFacePro {

	private static FaceBookNativeAdFacePro mFaceBookNativeAd;
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_FACE_PRO_PLACEMENT_ID_NORMAL";
	private final String PLACEMENT_ID_LITE = "YOUR_FB_FACE_PRO_PLACEMENT_ID_LITE";
	private final int AD_NUMBER = 5;
	private boolean isLoading = true;
	private Context mContext;
	private NativeAd mNativeAd;
	private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
	private boolean isLoaded = false;
	private ImageSize mImageSize;
	public Material material;
	public NativeAd ad;
	private static final String TAG = "faceProAd";
	/**
	 * Starts empty; the first initNativeAd call fills it, and later calls keep that value, so a
	 * different placementId passed afterwards has no effect.
	 */
	public String mPalcementId = "";
	public boolean isOnClicked = false;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static FaceBookNativeAdFacePro getInstace() {

		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdFacePro();
		}
		return mFaceBookNativeAd;
	}

	/**
	 * One listener object is reused for every NativeAd this class creates, so its callbacks read
	 * the mNativeAd field rather than the ad argument.
	 */
	private AdListener mAdListener = new AdListener() {

		@Override
		public void onAdClicked(Ad ad) {
			// 统计拍摄素材Facebook广告点击
			MobclickAgent.onEvent(mContext, "ADS_PAGE_SHOOT_CLICK", "FB");
			LogUtil.debug("video_show_ad_log", "facebook onAdClicked");
			// Besides the analytics event, a click sets this instance's flag and the
			// application-wide adClicked flag, then starts AdsService with the stored context.
			isOnClicked = true;
			VideoEditorApplication.getInstance().adClicked = true;
			mContext.startService(new Intent(mContext, AdsService.class));
		}

		@Override
		public void onAdLoaded(Ad ad) {
			// Drops callbacks for any ad other than the one most recently created in initNativeAd,
			// such as an earlier load that finishes after a re-init.
			if (mNativeAd == null || mNativeAd != ad) {
				return;
			}

			// 仅接受指定的按钮文案，否则重新初始化广告
			if (!mNativeAd.getAdCallToAction().equals("Play Game")
					&& !mNativeAd.getAdCallToAction().equals("Install Now")
					&& !mNativeAd.getAdCallToAction().equals("Download")) {

				// Any other call-to-action text counts as a failed load: the flag stays false and
				// the handle is asked to initialise again, without the success event.
				setLoaded(false);
				FaceMaterialProAdHandle.getInstance().initAd();
				return;
			}
			LogUtil.debug(TAG, "facebook拍摄素材激励广告加载成功");
			// 统计拍摄素材Facebook广告成功
			MobclickAgent.onEvent(mContext, "ADS_PAGE_SHOOT_SUCCESS", "FB");

			// isLoading is cleared and the loaded flag set before image preloading, so isLoaded
			// turns true without waiting for the icon or cover.
			isLoading = false;
			setLoaded(true);
			if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
				ToastUtil.showToast(mContext, "开始预加载拍摄素材facebook激励广告的图片", false);
			}

			// 加载Icon图片
			final String coverImageUrl = mNativeAd.getAdCoverImage() == null ? "" : mNativeAd
					.getAdCoverImage().getUrl();
			// The cover load is chained after the icon whatever the icon's outcome: failure,
			// success and cancel all call loadImage. A missing cover gives an empty URL, which
			// loadImage skips.
			VideoEditorApplication.getInstance().loadImage(
					mNativeAd.getAdIcon().getUrl(), null,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							LogUtil.info("video_show_ad_log", "facebook拍摄素材激励广告icon预加载开始");
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							LogUtil.info("video_show_ad_log", "facebook拍摄素材激励广告icon预加载结束");
							loadImage(coverImageUrl);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							LogUtil.info("video_show_ad_log", "facebook拍摄素材激励广告icon预加载成功");
							loadImage(coverImageUrl);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							LogUtil.info("video_show_ad_log", "facebook拍摄素材激励广告icon预加载失败");
							loadImage(coverImageUrl);
						}

					});
		}

		@Override
		public void onError(Ad ad, AdError error) {
			// 统计拍摄素材Facebook广告失败
			MobclickAgent.onEvent(mContext, "ADS_PAGE_SHOOT_FAILED", "FB");
			// A failed load drops the attached material, marks nothing loaded, and asks the handle
			// to initialise again.
			material = null;
			isLoading = false;
			setLoaded(false);
			LogUtil.debug(TAG, "FaceBookNativeAdExport.onAdError errorCode:"
					+ error.getErrorCode() + " errorMsg:"
					+ error.getErrorMessage());
			// 重新初始化拍摄素材激励广告
			FaceMaterialProAdHandle.getInstance().initAd();
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}
	};

	public void initNativeAd(Context context, int currentVersion,
			String placementId) {
		this.mContext = context;
		// currentVersion 3 selects the lite placement; every other value, 1 included, keeps the
		// normal one.
		String placement_id = PLACEMENT_ID_NORMAL;
		if (currentVersion == 1) {
			placement_id = PLACEMENT_ID_NORMAL;
		} else if (currentVersion == 3) {
			placement_id = PLACEMENT_ID_LITE;
		}

		// 图片尺寸：屏幕宽度，高度为宽度的一半
		mImageSize = new ImageSize(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().widthPixels/2);
		// For example, with mPalcementId empty and a null or empty placementId, the version
		// default is used; with placementId "X", "X" is used and then kept for later calls.
		mPalcementId = mPalcementId.equals("") ? getAdId(placementId,
				placement_id) : mPalcementId;
		LogUtil.debug(TAG,
				"FaceBookNativeAdExport.initNativeAd mPlacementId:"
						+ mPalcementId);
		// Cleared before the new load starts, so isLoaded cannot report the previous ad while this
		// one is loading.
		setLoaded(false);
		mNativeAd = new NativeAd(context, mPalcementId);
		mNativeAd.setAdListener(mAdListener);
		// MediaCacheFlag.ALL asks the SDK to cache all of the ad's media along with it.
		mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
	}

	/**
	 * Does nothing for a null or empty URL, such as the empty one passed for a missing cover
	 * image.
	 */
	private void loadImage(String coverImageUrl) {
		if (TextUtils.isEmpty(coverImageUrl))
			return;
		VideoEditorApplication.getInstance().loadImage(coverImageUrl, null,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						LogUtil.info("video_show_ad_log", "facebook去水印激励广告大图预加载开始");
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						LogUtil.info("video_show_ad_log", "facebook去水印激励广告大图预加载结束");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						LogUtil.info("video_show_ad_log", "facebook去水印激励广告大图预加载成功");
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						LogUtil.info("video_show_ad_log", "facebook去水印激励广告大图预加载取消");
					}
				});
	}

	/**
	 * Returns the current ad whether or not it has finished loading, so callers pair it with
	 * isLoaded.
	 */
	public NativeAd getNextNativeAd() {

		return mNativeAd;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	// 传入的ID为空时使用默认ID
	private String getAdId(String placement_id, String id) {
		// For example, getAdId(null, "d") and getAdId("", "d") return "d", while getAdId("p", "d")
		// returns "p".
		if (placement_id == null || placement_id.equals("")) {
			return id;
		}
		return placement_id;
	}

}
