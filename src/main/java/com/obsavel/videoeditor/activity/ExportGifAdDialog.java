/*
 * Shows one native ad in a dialog before a GIF export. The dialog does not close on a touch
 * outside it. The constructor copies gifMode into a static application flag and binds and sizes
 * the views in initViews. It then calls showAd, which takes the first ready ad source in the order
 * BaiDuAdExportGif, FaceBookNativeAdExportGif, BatMobiNativeAdExportGif, AvazuAdExportGif. showAd
 * fills the views and logs analytics events tagged with that source and with gifMode. When the
 * dialog stops, onStop clears the loaded flag of one ready source and asks it to load again.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.AvazuAdExportGif;
import com.obsavel.videoeditor.ads.BaiDuAdExportGif;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExportGif;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExportGif;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;

/**
 * 导出gif广告
 */
public class ExportGifAdDialog extends BaseDialog {
	/**
	 * Used for string lookup, layout inflation, image loading and every analytics event, so it
	 * must stay valid while the dialog lives.
	 */
	private Context context;
	/**
	 * Outer ad area: showAd makes it VISIBLE once any source reports loaded, and GONE if the
	 * chosen source then yields no content.
	 */
	private LinearLayout adViewLayout;
	/**
	 * Host for the ad content; the Facebook and Avazu paths replace its children, and every path
	 * registers it with the ad SDK for clicks.
	 */
	private LinearLayout adContainer;
	private RelativeLayout adRootLayout;
	private ImageView bigAdImage;
	private ImageView appIconImage;
	private TextView appNameText;
	private TextView appDescriptionText;
	private TextView installButton;
	private LinearLayout adChoicesLayout;
	/**
	 * Set true only after a source reports loaded, and reset to false on every path where no
	 * content is obtained.
	 */
	private boolean adLoaded = false;
	/**
	 * Selects which of the two per-mode success events each source logs.
	 */
	private boolean gifMode;
	private ImageView closeButton;
	private TextView topTipText;

	/**
	 * 导出Gif广告对话框
	 * @param context 上下文环境
	 * @param themeResId 风格样式Id
	 * @param gifMode 是否在gif模式 true 在gif模式 false 不在gif模式(视频导出成gif)
	 */
	public ExportGifAdDialog(Context context, int themeResId, boolean gifMode) {
		// The content view must be set before initViews, because every findViewById there searches
		// this layout.
		super(context, themeResId);
		this.setContentView(R.layout.dialog_export_gif_ad);
		this.context = context;
		setCanceledOnTouchOutside(false);
		this.gifMode = gifMode;
		// Written to an application-wide static, so it holds the mode of the most recently created
		// dialog.
		if (gifMode) {
			VideoEditorApplication.isGifMode = true;
		} else {
			VideoEditorApplication.isGifMode = false;
		}
		initViews();
		// The ad is chosen and bound during construction, not when the dialog is shown.
		showAd();
		MobclickAgent.onEvent(this.context, "SUB_PAGE_gif_SHOW");
	}

	/**
	 * Binds the dialog's views and sizes the big image from the screen width; showAd depends on
	 * these fields being set.
	 */
	private void initViews() {
		closeButton = (ImageView) findViewById(R.id.img_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});
		topTipText = (TextView) findViewById(R.id.tv_incentive_ad_top_tip);
		topTipText.setText(context.getString(R.string.gif_description));
		adViewLayout = (LinearLayout) findViewById(R.id.ly_ad_view);
		adContainer = (LinearLayout) findViewById(R.id.ll_ad);
		adRootLayout = (RelativeLayout) findViewById(R.id.rl_ad);
		int with = VideoEditorApplication.getScreenWidth(context, true);
		// Example: a screen width of 1080 gives height 918 and bigHeight 459, so the big image is
		// about 0.425 of the screen width tall.
		int height = (int) (with * 0.85);
		int bigHeight = height / 2;
		RelativeLayout.LayoutParams bigAdimgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bigHeight);
		bigAdImage = (ImageView) findViewById(R.id.iv_big_ad);
		bigAdImage.setLayoutParams(bigAdimgLp);
		appIconImage = (ImageView) findViewById(R.id.iv_app_icon);
		// Weight 17 only has effect because the parent of adRootLayout is a LinearLayout.
		adRootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f));
		appDescriptionText = (TextView) findViewById(R.id.tv_app_description);
		appNameText = (TextView) findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
		installButton = (TextView) findViewById(R.id.btn_install);
		adChoicesLayout = (LinearLayout) findViewById(R.id.ad_choices);
	}

	/**
	 * Picks at most one source, fills the views from it and logs success or failure. If no source
	 * reports loaded, only a failure event is logged.
	 */
	private void showAd() {

		// The same four sources are checked again one by one below, in the same order, so the
		// first ready one wins.
		if (BaiDuAdExportGif.getInstance().isLoaded()
				|| FaceBookNativeAdExportGif.getInstace().isLoaded()
				|| BatMobiNativeAdExportGif.getInstance().isLoaded()
				|| AvazuAdExportGif.getInstance().isLoaded()) {

			// These application flags are set as soon as any source reports loaded, even if its
			// content later turns out to be empty.
			VideoEditorApplication.hasShownAd = true;
			VideoEditorApplication.hasShownIncentiveAd = true;
			VideoEditorApplication.hasShownExportAd = true;

			AdConfig.incentiveADType = "download_export_gif";
			adViewLayout.setVisibility(View.VISIBLE);
			adLoaded = true;
			// The stored reward state is reset to false each time an ad is about to be shown.
			AppSettings.setIncentiveAdState(context, false);
			DisplayImageOptions smallImageDisplayOptions = ImageOptionsUtil.getDisplayOptions(R.drawable.bg_add_emptyicon, true, true, true);
			DisplayImageOptions bigImageDisplayOptions = ImageOptionsUtil.getDisplayOptions(R.drawable.exit_empty_photo, true, true, true);

			if (BaiDuAdExportGif.getInstance().isLoaded()) {
				LogUtil.d("dialog", "BaiDuIncentiveAds");
				DuNativeAd duNativeAd = BaiDuAdExportGif.getInstance().getNativeAd();
				// A Baidu ad counts as usable only if it is non-null and has a non-empty title;
				// otherwise the ad area is hidden.
				if (duNativeAd != null && !TextUtils.isEmpty(duNativeAd.getTitle())) {
					MobclickAgent.onEvent(context, "ADS_PAGE_GIF_AD_SHOW_BAIDU_SUCCESS");
					MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS", "BD");
					if (gifMode) {
						MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS_GIFMODE", "BD");
					} else {
						MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS_TOGIF", "BD");
					}
					// Clears any earlier view registration before the fields are filled and
					// adContainer is registered again below.
					duNativeAd.unregisterView();
					// Appending "" turns mBaiduAdPid into the String argument that showAdNametitle
					// expects.
					appNameText.setText(AdUtil.showAdNametitle(context, duNativeAd.getTitle(), "baidu", BaiDuAdExportGif.getInstance().mBaiduAdPid + ""));
					VideoEditorApplication.getInstance().displayImage(duNativeAd.getIconUrl(), appIconImage, smallImageDisplayOptions);
					VideoEditorApplication.getInstance().displayImage(duNativeAd.getImageUrl(), bigAdImage, bigImageDisplayOptions);
					appDescriptionText.setText(duNativeAd.getShortDesc());
					duNativeAd.registerViewForInteraction(adContainer);
				} else {
					adViewLayout.setVisibility(View.GONE);
					adLoaded = false;
					MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_FAILED", "baidu广告获取内容失败");
				}
			} else if (FaceBookNativeAdExportGif.getInstace().isLoaded()) {
				// The Facebook path hands the whole layout to showFacebookAd; a null ad hides the
				// area instead.
				NativeAd nativeAd = FaceBookNativeAdExportGif.getInstace().getNextNativeAd();
				if (nativeAd != null) {
					showFacebookAd(nativeAd);
				} else {
					adViewLayout.setVisibility(View.GONE);
					adLoaded = false;
					MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_FAILED", "facebook广告获取内容失败");
				}
			} else if (BatMobiNativeAdExportGif.getInstance().isLoaded()) {
				Ad nativeAd = BatMobiNativeAdExportGif.getInstance().getNextNativeAd();
				if (nativeAd != null) {
					MobclickAgent.onEvent(context, "ADS_PAGE_GIF_AD_SHOW_BM_SUCCESS");
					MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS", "BM");
					if (gifMode) {
						MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS_GIFMODE", "BM");
					} else {
						MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS_TOGIF", "BM");
					}
					VideoEditorApplication.getInstance().displayImage(nativeAd.getIcon(), appIconImage, smallImageDisplayOptions);
					// The big image uses the first entry of the 320x200 creative list, cast to
					// String.
					VideoEditorApplication.getInstance().displayImage((String) nativeAd.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).get(0), bigAdImage, bigImageDisplayOptions);
					appNameText.setText(AdUtil.showAdNametitle(context, nativeAd.getName(), "BM", BatMobiNativeAdExportGif.getInstance().mBatMobiID));
					appDescriptionText.setText(nativeAd.getDescription());
					// The click registration goes through the source's mBatNativeAd, with the
					// chosen Ad passed in.
					BatMobiNativeAdExportGif.getInstance().mBatNativeAd.registerView(adContainer, nativeAd);
				} else {
					adViewLayout.setVisibility(View.GONE);
					adLoaded = false;
					MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_FAILED", "batmobi广告获取内容失败");
				}
			} else if (AvazuAdExportGif.getInstance().isLoaded()) {
				// The Avazu path hands the layout to showAvazuAd; a null object hides the area and
				// logs a failure.
				d_2 avazuNativeAd = AvazuAdExportGif.getInstance().getINativeAd();
				if (avazuNativeAd != null) {
					showAvazuAd(avazuNativeAd);
				} else {
					MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_FAILED", "Avazu广告获取内容失败");
					adViewLayout.setVisibility(View.GONE);
					adLoaded = false;
				}
			} else {
				adViewLayout.setVisibility(View.GONE);
				adLoaded = false;
				MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_FAILED", "全部广告都获取内容失败");
			}
		} else {
			adLoaded = false;
			MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_FAILED", "全部广告加载失败");
		}

	}

	/**
	 * Fills a separately inflated layout from the Facebook NativeAd and swaps it into adContainer,
	 * so the fields bound in initViews are not used for this source. All success events are logged
	 * before any view work.
	 */
	private void showFacebookAd(NativeAd ad) {
		MobclickAgent.onEvent(context, "ADS_PAGE_GIF_AD_SHOW_FB_SUCCESS");
		MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS", "FB");
		if (gifMode) {
			MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS_GIFMODE", "FB");
		} else {
			MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS_TOGIF", "FB");
		}
		if (ad != null) {
			ad.unregisterView();
		}
		View facebookAdView = LayoutInflater.from(context).inflate(R.layout.facebook_native_watermark, null);

		// The inflated view is attached before the AdChoices view is built and before
		// registration.
		adContainer.removeAllViews();
		adContainer.addView(facebookAdView);

		ImageView adIcon = (ImageView) facebookAdView.findViewById(R.id.iv_app_icon);
		TextView appName = (TextView) facebookAdView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
		MediaView avatar = (MediaView) facebookAdView.findViewById(R.id.iv_big_ad);
		TextView appDescription = (TextView) facebookAdView.findViewById(R.id.tv_app_description);
		TextView install = (TextView) facebookAdView.findViewById(R.id.btn_install);
		appName.setText(AdUtil.showAdNametitle(context, ad.getAdTitle(), "facebook", FaceBookNativeAdExportGif.getInstace().mPalcementId));
		appDescription.setText(ad.getAdBody());
		install.setText(ad.getAdCallToAction());
		// The icon is loaded by the Facebook SDK helper, while the MediaView below takes the ad
		// itself.
		NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);
		avatar.setNativeAd(ad);

		LinearLayout adChoicesContainer = (LinearLayout) facebookAdView.findViewById(R.id.ad_choices);
		AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
		adChoicesContainer.addView(adChoicesView);


		// 把整个RootView为可点击Layout
		List<View> clickableViews = new ArrayList<View>();
		// Clicks on either the AdChoices view or the whole container are handled by the ad.
		clickableViews.add(adChoicesView);
		clickableViews.add(adContainer);

		ad.registerViewForInteraction(adContainer, clickableViews);
		// After registration the container is cleared and the same view is added back, leaving
		// facebookAdView as its only child.
		adContainer.removeAllViews();
		adContainer.addView(facebookAdView);
	}

	/**
	 * 显示aviazu的广告内容
	 *
	 * @param avazuNativeAd
	 */
	private void showAvazuAd(d_2 avazuNativeAd) {
		MobclickAgent.onEvent(context, "ADS_PAGE_GIF_AD_SHOW_AVAZU_SUCCESS");
		MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS", "AV");
		if (gifMode) {
			MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS_GIFMODE", "AV");
		} else {
			MobclickAgent.onEvent(context, "ADS_PAGE_GIFMODE_AD_SHOW_SUCCESS_TOGIF", "AV");
		}
		View avazuAdView = LayoutInflater.from(context).inflate(R.layout.avazu_native_watermark, null);
		BasicLazyLoadImageView imgIcon = (BasicLazyLoadImageView) avazuAdView.findViewById(R.id.avazu_iv_app_icon);
		imgIcon.a(avazuNativeAd.d());
		TextView tvTitle = (TextView) avazuAdView.findViewById(R.id.avazu_tv_app_name);
		// mAvUnitId is turned into a String by appending "", like the other source ids.
		tvTitle.setText(AdUtil.showAdNametitle(context, avazuNativeAd.e(), "av", AvazuAdExportGif.getInstance().mAvUnitId + ""));
		TextView tvDescription = (TextView) avazuAdView.findViewById(R.id.avazu_tv_app_description);
		tvDescription.setText(avazuNativeAd.h());
		BasicLazyLoadImageView imgAd = (BasicLazyLoadImageView) avazuAdView.findViewById(R.id.avazu_iv_big_ad);
		imgAd.a(avazuNativeAd.c());
		avazuNativeAd.a(false);
		avazuNativeAd.a(avazuAdView);
		// Removing the old children first keeps adContainer holding exactly one ad layout.
		adContainer.removeAllViews();
		adContainer.addView(avazuAdView);
	}

	/**
	 * Refreshes exactly one source, the first match in the order Baidu, BatMobi, Facebook, Avazu.
	 * BatMobi only matches when ad_number is 0. Example: if Baidu is not loaded and BatMobi is
	 * loaded with ad_number 2, the check falls through to Facebook.
	 */
	@Override
	protected
	void onStop() {
		super.onStop();
		if (BaiDuAdExportGif.getInstance().isLoaded()) {
			// This toast naming the source being reloaded appears only in debug mode.
			if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
				ToastUtil.showToast("加载gif激励广告：bd");
			}
			// The loaded flag is cleared before the reload is requested, so isLoaded reports false
			// for this source until something sets it again.
			BaiDuAdExportGif.getInstance().setIsLoaded(false);
			BaiDuAdExportGif.getInstance().loadAd();
		} else if (BatMobiNativeAdExportGif.getInstance().isLoaded() && BatMobiNativeAdExportGif.getInstance().ad_number == 0) {
			if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
				ToastUtil.showToast("加载gif激励广告：bm");
			}
			BatMobiNativeAdExportGif.getInstance().setIsLoaded(false);
			BatMobiNativeAdExportGif.getInstance().initAds(context, "");
		} else if (FaceBookNativeAdExportGif.getInstace().isLoaded()) {
			if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
				ToastUtil.showToast("加载gif激励广告：fb");
			}
			FaceBookNativeAdExportGif.getInstace().setLoaded(false);
			// The Facebook reload takes its placement id from AdTrafficControl instead of reusing
			// mPalcementId.
			FaceBookNativeAdExportGif.getInstace().initNativeAd(context, AdTrafficControl.getInstace().getPlacementIdVersion(), "");
		} else if (AvazuAdExportGif.getInstance().isLoaded()) {
			if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
				ToastUtil.showToast("加载gif激励广告：av");
			}
			AvazuAdExportGif.getInstance().setIsLoaded(false);
			AvazuAdExportGif.getInstance().loadAd();
		}
	}
}
