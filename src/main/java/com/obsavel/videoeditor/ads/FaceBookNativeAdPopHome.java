/*
 * Keeps a queue of Facebook native ads for the home app-wall placement, filled in batches by a
 * NativeAdsManager. initNativeAd picks the normal or lite placement and asks the manager for a
 * batch of AD_NUMBER ads. onAdsLoaded appends every unique ad it reports to the deque.
 * getNextNativeAd hands ads out one at a time from the front and requests a new batch when the
 * queue runs dry. isLoading blocks a second request while one is pending.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

public class FaceBookNativeAdPopHome implements NativeAdsManager.Listener {

	private static FaceBookNativeAdPopHome mFaceBookNativeAd;
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_POP_HOME_PLACEMENT_ID_NORMAL";
	private final String PLACEMENT_ID_LITE = "YOUR_FB_POP_HOME_PLACEMENT_ID_LITE";
	private final int AD_NUMBER = 5;
	private NativeAdsManager listNativeAdsManager = null;
	private boolean isLoading = true;
	private Context mContext;
	private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
	private boolean isLoaded = false;
	public Material material;
	public NativeAd ad;
	private static final String TAG = "FaceBookNativeAdPopHome";
	public String mPalcementId = "";
	private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();

	public static FaceBookNativeAdPopHome getInstace() {

		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdPopHome();
		}
		return mFaceBookNativeAd;
	}

	public void initNativeAd(Context context) {
		this.mContext = context;
		String placementId = PLACEMENT_ID_NORMAL;
		if (VideoEditorApplication.isNormalVersion()) {
			placementId = PLACEMENT_ID_NORMAL;
		} else if (VideoEditorApplication.isLiteVersion()) {
			placementId = PLACEMENT_ID_LITE;
		}

		LogUtil.info("video_show_ad_log", "facebook应用墙广告初始化并加载物料");
		LogUtil.debug(TAG, TAG + ".initNativeAd mPlacementId:" + placementId);
		mPalcementId = placementId;
		// The manager is built only once, so later calls reuse it with its first placement, even
		// though mPalcementId is overwritten above.
		if (listNativeAdsManager == null) {
			listNativeAdsManager = new NativeAdsManager(context, mPalcementId,
					AD_NUMBER);
		}
		listNativeAdsManager.setListener(this);
		listNativeAdsManager.loadAds();
	}

	/**
	 * 队列中的广告数量
	 */
	public int getCount() {
		return mNativeAds.size();
	}

	/**
	 * Returns the field itself, so changes a caller makes to the map are seen by every other user
	 * of this instance.
	 */
	public Hashtable<String, Bitmap> getAdsBitmap() {
		return mAdsBitmap;
	}

	public NativeAd getNextNativeAd() {

		LogUtil.debug(TAG, TAG + " get next ad ==" + getCount());
		if (getCount() > 0) {

			// Only one handed-out ad stays registered: the previous one has its view unregistered
			// before the next is taken.
			if (ad != null) {
				ad.unregisterView();
				ad = null;
			}

			LogUtil.debug(TAG, TAG + " get next ad sucess");
			ad = mNativeAds.pollFirst();

			// For example, with one ad queued, pollFirst leaves zero, so a new batch is requested
			// at once while this last ad is still returned.
			if (getCount() == 0 && listNativeAdsManager != null) {
				LogUtil.debug(TAG, "face book get new 2");
				listNativeAdsManager.setListener(this);
				listNativeAdsManager.loadAds();
				setLoaded(false);
				isLoading = true;
			}
			// The click listener is attached at hand-out time, so only ads returned from here
			// report the wall click event.
			ad.setAdListener(new AbstractAdListener() {
				@Override
				public void onAdClicked(Ad ad) {
					LogUtil.info("video_show_ad_log", "facebook应用墙广告点击");
					super.onAdClicked(ad);
					MobclickAgent.onEvent(mContext,
							"ADS_HOME_WALL_FACEBOOK_CLICKED");
				}
			});
			return ad;
		} else {
			 if (listNativeAdsManager != null) {
				 // isLoading starts true, so an empty queue triggers no request before the first
				 // batch callback. After a success or an error clears it, the next empty call
				 // requests again.
				 if(!isLoading){
					 LogUtil.debug(TAG, "face book get another 2");
					listNativeAdsManager.setListener(this);
					listNativeAdsManager.loadAds();
					setLoaded(false);
					isLoading = true;
				}
			}
		}
		return null;
	}

	@Override
	public void onAdsLoaded() {
		LogUtil.info("video_show_ad_log", "facebook应用墙广告加载成功");
		MobclickAgent.onEvent(mContext,
				"ADS_HOME_WALL_FACEBOOK_SUCCESSFUL", AdStatusUtil.getAdStatus());

		isLoading = false;
		setLoaded(true);
		// Only unique ads are taken, so the deque can grow by fewer than AD_NUMBER per batch. Ads
		// are appended after any still queued.
		int count = listNativeAdsManager.getUniqueNativeAdCount();
		LogUtil.debug(TAG, TAG + ".onAdsLoaded ad number:" + count);
		for (int i = 0; i < count; i++) {
			NativeAd nativeAd = listNativeAdsManager.nextNativeAd();
			mNativeAds.addLast(nativeAd);
		}
	}

	@Override
	public void onAdError(AdError error) {
		LogUtil.info("video_show_ad_log", "facebook应用墙广告加载失败");
		MobclickAgent.onEvent(mContext,
				"ADS_HOME_WALL_FACEBOOK__FAILED",
				error.getErrorMessage() + "=" + AdStatusUtil.getAdStatus());

		// No retry starts here; the next getNextNativeAd call on an empty queue makes one, because
		// isLoading is now false.
		material = null;
		isLoading = false;
		setLoaded(false);
		LogUtil.debug(TAG, TAG + ".onAdError errorCode:" + error.getErrorCode()
				+ " errorMsg:" + error.getErrorMessage());
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

}
