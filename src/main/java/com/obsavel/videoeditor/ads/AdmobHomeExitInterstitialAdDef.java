/*
 * Lazily created singleton that loads one AdMob interstitial for the exit screen and shows it on
 * request. initInterstitialAd picks a default unit id from the app variant, prefers a non-empty
 * configured id, builds the ad once and starts the first load. The listener keeps the loaded flag
 * current, reports each outcome to analytics, broadcasts "action_close_screen_ad" when the ad is
 * closed, and calls ExitAdHandle.initAd when loading fails. onLoadAd and showAd depend on
 * initInterstitialAd having built the ad first.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.LogUtil;

public class AdmobHomeExitInterstitialAdDef {

	private static final String TAG = "admob_def_home_exit_interstitial";
	/**
	 * Single shared instance, created on the first getInstance call and returned on every later
	 * one.
	 */
	private static AdmobHomeExitInterstitialAdDef mFaceBookNativeAd;

	private Context mContext;

	/**
	 * admob的插屏广告
	 */
	private InterstitialAd interstitialAd;
	/**
	 * This class never assigns adView; getNextBannerAd only hands back whatever value the field
	 * holds.
	 */
	public AdView adView;

	private String PLACEMENT_ID_01 = "YOUR_ADMOB_EXIT_AD_UNIT_ID_01";
	private String PLACEMENT_ID_02 = "YOUR_ADMOB_EXIT_AD_UNIT_ID_02";
	private String PLACEMENT_ID_03 = "YOUR_ADMOB_EXIT_AD_UNIT_ID_03";
	private String PLACEMENT_ID_05 = "YOUR_ADMOB_EXIT_AD_UNIT_ID_05";
	private String PLACEMENT_ID_06 = "YOUR_ADMOB_EXIT_AD_UNIT_ID_06";

	/**
	 * 广告是否处于加载状态
	 */
	private boolean isLoaded = false;
	/**
	 * Empty means no unit id chosen yet; once initInterstitialAd sets it, the value is kept and
	 * reused.
	 */
	public String mPalcementId = "";

	public static AdmobHomeExitInterstitialAdDef getInstance() {

		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new AdmobHomeExitInterstitialAdDef();
		}
		return mFaceBookNativeAd;
	}

	/**
	 * 初始化Admob插屏广告
	 *
	 * @param context
	 * @param id 配置的广告id
	 */
	public void initInterstitialAd(Context context, String id) {
		// The context is stored before the early return, so a repeat call still replaces the
		// context that the listener callbacks and showAd use.
		this.mContext = context;
		// Second and later calls build no new ad and send no new request.
		if (interstitialAd != null) {
			return;
		}

		// PLACEMENT_ID_01 is the fallback when no variant check matches; the first matching check
		// wins.
		String palcement_id_version = PLACEMENT_ID_01;
		if (VideoEditorApplication.getInstance().isAppVariant01()) {
			palcement_id_version = PLACEMENT_ID_01;
		} else if (VideoEditorApplication.getInstance().isAppVariant02()) {
			palcement_id_version = PLACEMENT_ID_02;
		} else if (VideoEditorApplication.getInstance().isAppVariant03()) {
			palcement_id_version = PLACEMENT_ID_03;
		} else if (VideoEditorApplication.getInstance().isAppVariant05()) {
			palcement_id_version = PLACEMENT_ID_05;
		} else if (VideoEditorApplication.getInstance().isAppVariant06()) {
			palcement_id_version = PLACEMENT_ID_06;
		}

		// Example: id "" on variant 02 gives PLACEMENT_ID_02, while id "abc" gives "abc"; an
		// already non-empty mPalcementId is kept as is.
		mPalcementId = mPalcementId.equals("") ? getAdId(id,
				palcement_id_version) : mPalcementId;
		interstitialAd = new InterstitialAd(mContext);
		interstitialAd.setAdUnitId(mPalcementId);

		com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {

			/**
			 * 关闭admob广告之后，发送关闭广播
			 */
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				mContext.sendBroadcast(new Intent(
						"action_close_screen_ad"));
				MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLOSE",
						"admob_def");

			}

			/**
			 * admob插屏广告加载失败，后台记一笔，交给ExitAdHandle加载下一个广告
			 */
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (AdConfigPrefs.isAdToastEnabled(mContext)) {
					ToastUtil.show(mContext, "admob_d退出插屏广告加载失败", false);
				}
				// Clearing the flag lets callers that check isLoaded skip showing an ad that
				// failed.
				setIsLoaded(false);
				LogUtil.d(TAG, "=======onAdFailedToLoad======admob=");
				ExitAdHandle.getInstance().initAd();
				MobclickAgent.onEvent(mContext, "EXITAD_FAIL", "admob_def");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			/**
			 * admob插屏广告打开
			 */
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				MobclickAgent.onEvent(mContext,
						"EXITAD_SUCCESS_APPERA_CLICK", "admob_def");

			}

			/**
			 * admob插屏广告加载完成
			 */
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (AdConfigPrefs.isAdToastEnabled(mContext)) {
					ToastUtil.show(mContext, "admob_d退出插屏广告加载成功", false);
				}
				LogUtil.d(TAG, "=======onAdLoaded======admob=");
				setIsLoaded(true);
				MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS",
						"admob_def");

			}
		};

		interstitialAd.setAdListener(adListener);

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Sends a fresh request on the existing ad and listener; it needs initInterstitialAd to have
	 * run, since interstitialAd is used without a null check.
	 */
	public void onLoadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	public AdView getNextBannerAd() {
		return adView;
	}

	/**
	 * 展示admob插屏广告
	 */
	public void showAd() {
		// Does nothing before initialization, and it does not check isLoaded itself, so callers
		// check it first; the "appear" event is logged right after show() in every case.
		if (interstitialAd != null) {
			if (AdConfigPrefs.isAdToastEnabled(mContext)) {
				ToastUtil.show(mContext, "退出插屏广告展示--admob_def_screen--ID:"
						+ mPalcementId, false);
			}
			interstitialAd.show();
			MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA",
					"admob_def");
		}
	}

	/**
	 * 用于判断广告是否处于加载状态
	 */
	public boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * 设置admob插屏广告请求状态
	 */
	public void setIsLoaded(boolean b) {
		this.isLoaded = b;
	}

	/**
	 * 获取admob手动配置id
	 *
	 * @param id            配置的广告id
	 * @param adIdByDefalut 默认广告id
	 */
	private String getAdId(String id, String adIdByDefalut) {
		// Null or empty configured ids fall back to the variant default.
		if (id == null || id.equals("")) {
			return adIdByDefalut;
		}
		return id;
	}
}
