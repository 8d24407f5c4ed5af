/*
 * Builds one full-screen native ad view from whichever ad source reports a loaded ad, fills in its
 * title, description, call-to-action and images, registers it for clicks, and passes the finished
 * view to ScrollAdListener.onScrollAdView. getAdPlatform picks the source in a fixed priority, and
 * showAd branches on the string it returns. showIntowowAd is a separate path that builds a media
 * view sized by adWidth and adHeight. scheduleAdRefresh reposts itself on the Handler every 20
 * seconds and calls showAd only while IntowowFullScreen has not loaded. The constructor runs
 * initData before setting ready, and setReady(false) ends the refresh chain at its next tick.
 */
package com.obsavel.videoeditor.fullscreen.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMobForFullScreenInstallAd;
import com.obsavel.videoeditor.ads.AdMobForFullScreenInstallAdDef;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.AvazuAdFullScreen;
import com.obsavel.videoeditor.ads.BaiduAdFullScreen;
import com.obsavel.videoeditor.ads.BatMobiAdFullScreen;
import com.obsavel.videoeditor.ads.FaceBookAdFullScreen;
import com.obsavel.videoeditor.ads.FaceBookAdFullScreenDef;
import com.obsavel.videoeditor.ads.IntowowFullScreen;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.ads.scroll.ScrollAdListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;

/**
 * All branches of showAd read the image options and display metrics built once in initData. Only
 * showIntowowAd reads adWidth and adHeight, so the setters must run before that path if the media
 * view should be anything but 0 by 0.
 */
public class FullScreenAdController {
    private Context context;
    /**
     * Pixel height for the media view built in showIntowowAd. It stays 0 until setAdHeight is
     * called.
     */
    private int adHeight;
    private int adWidth;
    /**
     * Built in initData and used only for the icon in the BAIDU branch. Every other branch that
     * goes through the app image loader uses imageOptions instead.
     */
    private DisplayImageOptions iconOptions;
    /**
     * Loader options for the BAIDU big image and both BATMOBI images, created with the
     * exit_empty_photo drawable.
     */
    private DisplayImageOptions imageOptions;
    /**
     * The refresh runnable is posted here, and it inflates and changes views through showAd. The
     * handler therefore has to run on the UI thread's looper.
     */
    private Handler handler;
    /**
     * Receives each finished ad view. It is never called when the chosen source returns no ad.
     */
    private ScrollAdListener listener;
    /**
     * Set true at the end of the constructor. After that it only changes through setReady, and
     * scheduleAdRefresh checks it on every tick.
     */
    private boolean ready = false;
    /**
     * Set true when a refresh is posted and false when a tick finds the controller not ready.
     * Nothing in this class reads it.
     */
    public boolean scheduled = false;
    /**
     * Its widthPixels is the width given to the big image in every showAd branch.
     */
    private DisplayMetrics displayMetrics;

    /**
     * initData runs before ready is set, so a scheduleAdRefresh call made right after construction
     * will find the controller ready and post.
     */
    public FullScreenAdController(Context context, Handler handler, ScrollAdListener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        initData();
        ready = true;
    }

    /**
     * Prepares the state that showAd reads on every call. It runs once, from the constructor.
     */
    private void initData() {
        // Display options for ad icons
        iconOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .build();

        // Options for the large creative images, with exit_empty_photo passed as the drawable. The
        // three boolean flags are passed as given to ImageOptionsUtil.createOptions.
        imageOptions = ImageOptionsUtil.createOptions(R.drawable.exit_empty_photo, true, true, true);
        // Read once here, so every later showAd call sizes big images to the screen width in
        // effect at construction.
        displayMetrics = context.getResources().getDisplayMetrics();
    }


    /**
     * Shows at most one ad per call. It returns silently, without logging an event or calling the
     * listener, when no source is loaded or the chosen source hands back nothing.
     */
    public void showAd() {

        // getAdPlatform returns null when no source is loaded, and TextUtils.isEmpty treats null
        // as empty, so that case falls through with no work.
        String platform = getAdPlatform();
        if (!TextUtils.isEmpty(platform)) {
            if (platform.equals("BAIDU")) {
                // Inflated with a null parent, so the root gets no layout params from a container.
                // The listener receives a detached view it can attach wherever it likes.
                View nativeAdView = LayoutInflater.from(context).inflate(R.layout.item_full_screen_ad_view, null);
                ImageView iconImageView = (ImageView) nativeAdView.findViewById(R.id.iv_app_icon);
                ImageView bigImageView = (ImageView) nativeAdView.findViewById(R.id.iv_big_ad);
                TextView descTextView = (TextView) nativeAdView.findViewById(R.id.tv_app_description);
                // The title TextView is looked up through the appwall library's R id, within the
                // same inflated tree as the other views.
                TextView titleTextView = (TextView) nativeAdView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);

                // The big image spans exactly the screen width. A height of -1 is
                // ViewGroup.LayoutParams.MATCH_PARENT. The other branches repeat this sizing.
                RelativeLayout.LayoutParams bigImageLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, -1);
                bigImageView.setLayoutParams(bigImageLp);
                Button installBtn = (Button) nativeAdView.findViewById(R.id.btn_install);

                // A null ad ends the branch before the show event is logged, so an empty fetch is
                // never counted as a show.
                final DuNativeAd item = BaiduAdFullScreen.getInstance().getNativeAd();
                if (item == null) {
                    return;
                }

                String title = item.getTitle();
                // A missing title also ends the branch. The already-inflated view is dropped and
                // the listener is not called.
                if (null == title) {
                    return;
                }

                // Unbinds the ad from any earlier view before it is filled again. This pairs with
                // registerViewForInteraction at the end of this branch.
                item.unregisterView();
                // Logged only after both null checks pass. The third argument labels which source
                // produced the shown ad.
                MobclickAgent.onEvent(context, "ADS_EXPORT_PAGE_SHOW", "baidu");
                // The big image uses imageOptions and the icon uses iconOptions. Both load through
                // the application-wide image loader.
                VideoEditorApplication.getInstance().displayImage(item.getImageUrl(), bigImageView, imageOptions);
                VideoEditorApplication.getInstance().displayImage(item.getIconUrl(), iconImageView, iconOptions);
                // mBaiduID + "" turns the id into a String. showAdNametitle receives the raw
                // title, a source tag and that id, and its result is what is displayed.
                titleTextView.setText(AdUtil.showAdNametitle(context, item.getTitle(), "baidu", BaiduAdFullScreen.getInstance().mBaiduID + ""));
                descTextView.setText(item.getShortDesc());
                installBtn.setText(item.getCallToAction());
                // Registered after all text and images are set, with the whole inflated root as
                // the interaction target.
                item.registerViewForInteraction(nativeAdView);

                // The listener is called only on this success path, as the last step.
                listener.onScrollAdView(nativeAdView);
            } else if (platform.equals("BATMOBI")) {
                // BATMOBI reuses the BAIDU layout and the same view lookups. Only the data source
                // and the registration call differ.
                View nativeAdView = LayoutInflater.from(context).inflate(R.layout.item_full_screen_ad_view, null);
                ImageView iconImageView = (ImageView) nativeAdView.findViewById(R.id.iv_app_icon);
                ImageView bigImageView = (ImageView) nativeAdView.findViewById(R.id.iv_big_ad);
                TextView descTextView = (TextView) nativeAdView.findViewById(R.id.tv_app_description);
                TextView titleTextView = (TextView) nativeAdView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);

                RelativeLayout.LayoutParams bigImageLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, -1);
                bigImageView.setLayoutParams(bigImageLp);
                Button installBtn = (Button) nativeAdView.findViewById(R.id.btn_install);

                // Takes the next ad from the BatMobiAdFullScreen singleton. A null result ends the
                // branch before the event is logged.
                final Ad mAd = BatMobiAdFullScreen.getInstance().getNextNativeAd();
                if (mAd == null) {
                    return;
                }

                // The event label distinguishes this branch from the others in the analytics data.
                MobclickAgent.onEvent(context, "ADS_EXPORT_PAGE_SHOW", "batmobi");
                VideoEditorApplication.getInstance().displayImage(mAd.getIcon(), iconImageView, imageOptions);
                VideoEditorApplication.getInstance().displayImage((String) mAd.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).get(0), bigImageView, imageOptions);
                // mBatMobiID + "" turns the id into a String for showAdNametitle, which gets the
                // tag "BM" here.
                titleTextView.setText(AdUtil.showAdNametitle(context, mAd.getName(), "BM", BatMobiAdFullScreen.getInstance().mBatMobiID + ""));
                descTextView.setText(mAd.getDescription());
                // A getAppType value of 2 gives the label "Install", and any other value gives
                // "Check". The text is hard-coded here rather than taken from the ad.
                installBtn.setText(mAd.getAppType() == 2 ? "Install" : "Check");

                // Registration goes through the singleton's shared mBatNativeAd, which binds this
                // inflated root to the ad just fetched.
                BatMobiAdFullScreen.getInstance().mBatNativeAd.registerView(nativeAdView, mAd);
                listener.onScrollAdView(nativeAdView);
            } else if (platform.equals("FACEBOOK")) {
                // Facebook branches use their own layout. In it the big image is a MediaView and
                // an ad-choices container sits alongside the text views.
                View nativeAdView = LayoutInflater.from(context).inflate(R.layout.item_full_screen_fb_ad_view, null);
                RelativeLayout adContainer = (RelativeLayout) nativeAdView.findViewById(R.id.rl_ad_container);
                ImageView iconImageView = (ImageView) nativeAdView.findViewById(R.id.iv_app_icon);
                MediaView bigImageView = (MediaView) nativeAdView.findViewById(R.id.iv_big_ad);
                TextView descTextView = (TextView) nativeAdView.findViewById(R.id.tv_app_description);
                TextView titleTextView = (TextView) nativeAdView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);

                RelativeLayout.LayoutParams bigImageLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, -1);
                bigImageView.setLayoutParams(bigImageLp);
                Button installBtn = (Button) nativeAdView.findViewById(R.id.btn_install);
                // Holds the AdChoicesView added below. It is also made one of the clickable views.
                final LinearLayout adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.ll_full_ad_choices);

                // Takes the next ad from FaceBookAdFullScreen. A null result ends the branch
                // before the show event.
                NativeAd mFbAd = FaceBookAdFullScreen.getInstace().getNextNativeAd();
                if (mFbAd == null) {
                    return;
                }
                MobclickAgent.onEvent(context, "ADS_EXPORT_PAGE_SHOW", "facebook");
                // The MediaView is handed the ad object itself instead of a URL, so no app image
                // loader or options are involved. Only the icon is downloaded separately.
                bigImageView.setNativeAd(mFbAd);
                NativeAd.downloadAndDisplayImage(mFbAd.getAdIcon(), iconImageView);
                // The placement id is already a String, so unlike the other branches it is passed
                // without a + "" conversion.
                titleTextView.setText(AdUtil.showAdNametitle(context, mFbAd.getAdTitle(), "facebook", FaceBookAdFullScreen.getInstace().mPalcementId));
                descTextView.setText(mFbAd.getAdBody());
                installBtn.setText(mFbAd.getAdCallToAction());
                // Made visible, cleared, then given a fresh AdChoicesView. Clearing first keeps
                // exactly one choices view in the container.
                adChoicesContainer.setVisibility(View.VISIBLE);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(new AdChoicesView(context, mFbAd, true));
                // Only the choices container and the ad container react to taps. Interaction is
                // registered on adContainer, not on the inflated root.
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(adChoicesContainer);
                clickableViews.add(adContainer);
                mFbAd.registerViewForInteraction(adContainer, clickableViews);
                listener.onScrollAdView(nativeAdView);
            } else if (platform.equals("FACEBOOK_DEF")) {
                // Same as the FACEBOOK branch except that the ad and placement id come from
                // FaceBookAdFullScreenDef and the event label is facebook_def. The title tag
                // passed to showAdNametitle is still "facebook".
                View nativeAdView = LayoutInflater.from(context).inflate(R.layout.item_full_screen_fb_ad_view, null);
                RelativeLayout adContainer = (RelativeLayout) nativeAdView.findViewById(R.id.rl_ad_container);
                ImageView iconImageView = (ImageView) nativeAdView.findViewById(R.id.iv_app_icon);
                MediaView bigImageView = (MediaView) nativeAdView.findViewById(R.id.iv_big_ad);
                TextView descTextView = (TextView) nativeAdView.findViewById(R.id.tv_app_description);
                TextView titleTextView = (TextView) nativeAdView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);

                RelativeLayout.LayoutParams bigImageLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, -1);
                bigImageView.setLayoutParams(bigImageLp);
                Button installBtn = (Button) nativeAdView.findViewById(R.id.btn_install);
                final LinearLayout adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.ll_full_ad_choices);

                // A null result ends the branch before the event, so nothing is logged or shown.
                final NativeAd mFbAd = FaceBookAdFullScreenDef.getInstace().getNextNativeAd();
                if (mFbAd == null) {
                    return;
                }

                MobclickAgent.onEvent(context, "ADS_EXPORT_PAGE_SHOW", "facebook_def");
                bigImageView.setNativeAd(mFbAd);
                NativeAd.downloadAndDisplayImage(mFbAd.getAdIcon(), iconImageView);
                titleTextView.setText(AdUtil.showAdNametitle(context, mFbAd.getAdTitle(), "facebook", FaceBookAdFullScreenDef.getInstace().mPalcementId));
                descTextView.setText(mFbAd.getAdBody());
                installBtn.setText(mFbAd.getAdCallToAction());
                adChoicesContainer.setVisibility(View.VISIBLE);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(new AdChoicesView(context, mFbAd, true));
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(adChoicesContainer);
                clickableViews.add(adContainer);
                mFbAd.registerViewForInteraction(adContainer, clickableViews);
                // Reached only when an ad was found. The listener gets the root, while clicks were
                // registered on adContainer.
                listener.onScrollAdView(nativeAdView);
            } else if (platform.equals("AVAZU")) {
                // AVAZU has its own layout, in which both the icon and the big image are
                // BasicLazyLoadImageView. The images load through those views instead of the app
                // loader.
                View nativeAdView = LayoutInflater.from(context).inflate(R.layout.item_full_screen_ad_avazu_view, null);
                BasicLazyLoadImageView iconImageView = (BasicLazyLoadImageView) nativeAdView.findViewById(R.id.iv_app_icon);
                BasicLazyLoadImageView bigImageView = (BasicLazyLoadImageView) nativeAdView.findViewById(R.id.iv_big_ad);
                TextView descTextView = (TextView) nativeAdView.findViewById(R.id.tv_app_description);
                TextView titleTextView = (TextView) nativeAdView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);

                RelativeLayout.LayoutParams bigImageLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, -1);
                bigImageView.setLayoutParams(bigImageLp);
                Button installBtn = (Button) nativeAdView.findViewById(R.id.btn_install);

                // A null result from AvazuAdFullScreen ends the branch before the show event, as
                // with the other sources.
                d_2 mAvazuAd = AvazuAdFullScreen.getInstance().getINativeAd();
                if (mAvazuAd == null) {
                    return;
                }

                MobclickAgent.onEvent(context, "ADS_EXPORT_PAGE_SHOW", "avazu");
                iconImageView.a(mAvazuAd.d());
                // mAvUnitId + "" turns the unit id into a String for showAdNametitle, which gets
                // the tag "av".
                titleTextView.setText(AdUtil.showAdNametitle(context, mAvazuAd.e(), "av", AvazuAdFullScreen.getInstance().mAvUnitId + ""));
                descTextView.setText(mAvazuAd.h());
                installBtn.setText(mAvazuAd.f());
                bigImageView.a(mAvazuAd.c());
                mAvazuAd.a(false);
                mAvazuAd.a(nativeAdView);
                // Called only after the ad has been bound to the inflated root in the previous
                // steps.
                listener.onScrollAdView(nativeAdView);
            } else if (platform.equals("ADMOB")) {
                // The AdMob layout holds both an app-install container and a content container.
                // Each branch shows one and hides the other.
                View nativeAdView = LayoutInflater.from(context).inflate(R.layout.item_full_screen_admob_view, null);
                NativeAppInstallAdView installView = (NativeAppInstallAdView) nativeAdView.findViewById(R.id.admob_rl_ad_container);
                NativeContentAdView contentsView = (NativeContentAdView) nativeAdView.findViewById(R.id.admob_c_rl_ad_container);
                // Both ad kinds are fetched, and the install ad wins when both exist. If both are
                // null, neither inner branch runs: no event is logged, the listener is not called
                // and the inflated view is dropped.
                NativeAppInstallAd mAppInstallAd = AdMobForFullScreenInstallAd.getInstance().getNativeAppInstallAd();
                NativeContentAd mNativeContentAd = AdMobForFullScreenInstallAd.getInstance().getNativeContentAd();
                if (mAppInstallAd != null) {
                    MobclickAgent.onEvent(context, "ADS_EXPORT_PAGE_SHOW", "admob-install");
                    // Hides the unused content container so only the install layout is visible.
                    contentsView.setVisibility(View.GONE);
                    installView.setVisibility(View.VISIBLE);

                    // Each asset view is registered on the ad view first. setNativeAd at the end
                    // of this branch binds the ad to those registered children.
                    installView.setHeadlineView(nativeAdView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name));
                    installView.setBodyView(nativeAdView.findViewById(R.id.tv_app_description));
                    installView.setCallToActionView(nativeAdView.findViewById(R.id.btn_install));
                    installView.setIconView(nativeAdView.findViewById(R.id.iv_app_icon));
                    installView.setImageView(nativeAdView.findViewById(R.id.iv_big_ad));

                    ((TextView) installView.getHeadlineView()).setText(AdUtil.showAdNametitle(context, mAppInstallAd.getHeadline() + "", "admob", AdMobForFullScreenInstallAd.getInstance().mPalcementId + ""));
                    ((TextView) installView.getBodyView()).setText(mAppInstallAd.getBody());
                    ((ImageView) installView.getIconView()).setImageDrawable(mAppInstallAd.getIcon().getDrawable());
                    ((Button) installView.getCallToActionView()).setText(mAppInstallAd.getCallToAction());

                    // Same sizing as the other branches: the screen width, with MATCH_PARENT
                    // height.
                    RelativeLayout.LayoutParams bigImageLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, -1);
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = mAppInstallAd.getImages();
                    ((ImageView) installView.getImageView()).setLayoutParams(bigImageLp);
                    // An empty images list falls back to the exit_empty_photo drawable instead of
                    // leaving the view blank. Only the first image is ever shown.
                    if (images.size() > 0) {
                        ((ImageView) installView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    } else {
                        ((ImageView) installView.getImageView()).setImageResource(R.drawable.exit_empty_photo);
                    }
                    // Called last, after every asset view has been assigned and filled.
                    installView.setNativeAd(mAppInstallAd);
                    listener.onScrollAdView(nativeAdView);
                } else if (mNativeContentAd != null) {
                    MobclickAgent.onEvent(context, "ADS_EXPORT_PAGE_SHOW", "admob-content");
                    contentsView.setVisibility(View.VISIBLE);
                    installView.setVisibility(View.GONE);
                    // The content layout uses its own _c-suffixed ids, so its views are separate
                    // from those of the install layout.
                    contentsView.setHeadlineView(nativeAdView.findViewById(R.id.tv_app_name_c));
                    contentsView.setBodyView(nativeAdView.findViewById(R.id.tv_app_description_c));
                    contentsView.setCallToActionView(nativeAdView.findViewById(R.id.btn_install_c));
                    // Content ads show a logo in the icon slot instead of an app icon.
                    contentsView.setLogoView(nativeAdView.findViewById(R.id.iv_app_icon_c));
                    contentsView.setImageView(nativeAdView.findViewById(R.id.iv_big_ad_c));

                    ((TextView) contentsView.getHeadlineView()).setText(AdUtil.showAdNametitle(context, mNativeContentAd.getHeadline() + "", "admob", AdMobForFullScreenInstallAd.getInstance().mPalcementId + ""));
                    ((TextView) contentsView.getBodyView()).setText(mNativeContentAd.getBody());
                    ((Button) contentsView.getCallToActionView()).setText(mNativeContentAd.getCallToAction());
                    com.google.android.gms.ads.formats.NativeAd.Image logoImage = mNativeContentAd.getLogo();
                    // A missing logo falls back to the placeholder drawable.
                    if (logoImage == null) {
                        ((ImageView) contentsView.getLogoView()).setImageResource(R.drawable.exit_empty_photo);
                    } else {
                        ((ImageView) contentsView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                    }
                    RelativeLayout.LayoutParams bigImageLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, -1);
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = mNativeContentAd.getImages();

                    ((ImageView) contentsView.getImageView()).setLayoutParams(bigImageLp);
                    // Same rule as the install branch: the first image if any, else the
                    // placeholder.
                    if (images.size() > 0) {
                        ((ImageView) contentsView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    } else {
                        ((ImageView) contentsView.getImageView()).setImageResource(R.drawable.exit_empty_photo);
                    }
                    // Binds the content ad after its assets are set, then hands the view on.
                    contentsView.setNativeAd(mNativeContentAd);
                    listener.onScrollAdView(nativeAdView);
                }

            } else if (platform.equals("ADMOB_DEF")) {
                // Mirrors the ADMOB branch using AdMobForFullScreenInstallAdDef, with admob_def
                // event labels. The title tag passed to showAdNametitle is still "admob".
                View nativeAdView = LayoutInflater.from(context).inflate(R.layout.item_full_screen_admob_view, null);
                NativeAppInstallAdView installView = (NativeAppInstallAdView) nativeAdView.findViewById(R.id.admob_rl_ad_container);
                NativeContentAdView contentsView = (NativeContentAdView) nativeAdView.findViewById(R.id.admob_c_rl_ad_container);
                // The install ad takes priority over the content ad here as well. When both are
                // null the call does nothing.
                NativeAppInstallAd mAppInstallAd = AdMobForFullScreenInstallAdDef.getInstance().getNativeAppInstallAd();
                NativeContentAd mNativeContentAd = AdMobForFullScreenInstallAdDef.getInstance().getNativeContentAd();
                if (mAppInstallAd != null) {
                    MobclickAgent.onEvent(context, "ADS_EXPORT_PAGE_SHOW", "admob_def-install");
                    contentsView.setVisibility(View.GONE);
                    installView.setVisibility(View.VISIBLE);

                    installView.setHeadlineView(nativeAdView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name));
                    installView.setBodyView(nativeAdView.findViewById(R.id.tv_app_description));
                    installView.setCallToActionView(nativeAdView.findViewById(R.id.btn_install));
                    installView.setIconView(nativeAdView.findViewById(R.id.iv_app_icon));
                    installView.setImageView(nativeAdView.findViewById(R.id.iv_big_ad));

                    ((TextView) installView.getHeadlineView()).setText(AdUtil.showAdNametitle(context, mAppInstallAd.getHeadline() + "", "admob", AdMobForFullScreenInstallAdDef.getInstance().mPalcementId + ""));
                    ((TextView) installView.getBodyView()).setText(mAppInstallAd.getBody());
                    ((ImageView) installView.getIconView()).setImageDrawable(mAppInstallAd.getIcon().getDrawable());
                    ((Button) installView.getCallToActionView()).setText(mAppInstallAd.getCallToAction());

                    RelativeLayout.LayoutParams bigImageLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, -1);
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = mAppInstallAd.getImages();
                    ((ImageView) installView.getImageView()).setLayoutParams(bigImageLp);
                    if (images.size() > 0) {
                        ((ImageView) installView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    } else {
                        ((ImageView) installView.getImageView()).setImageResource(R.drawable.exit_empty_photo);
                    }
                    // Bound after all install assets are filled, as in the ADMOB branch.
                    installView.setNativeAd(mAppInstallAd);
                    listener.onScrollAdView(nativeAdView);
                } else if (mNativeContentAd != null) {
                    MobclickAgent.onEvent(context, "ADS_EXPORT_PAGE_SHOW", "admob_def-content");
                    contentsView.setVisibility(View.VISIBLE);
                    installView.setVisibility(View.GONE);
                    contentsView.setHeadlineView(nativeAdView.findViewById(R.id.tv_app_name_c));
                    contentsView.setBodyView(nativeAdView.findViewById(R.id.tv_app_description_c));
                    contentsView.setCallToActionView(nativeAdView.findViewById(R.id.btn_install_c));
                    contentsView.setLogoView(nativeAdView.findViewById(R.id.iv_app_icon_c));
                    contentsView.setImageView(nativeAdView.findViewById(R.id.iv_big_ad_c));

                    ((TextView) contentsView.getHeadlineView()).setText(AdUtil.showAdNametitle(context, mNativeContentAd.getHeadline() + "", "admob", AdMobForFullScreenInstallAdDef.getInstance().mPalcementId + ""));
                    ((TextView) contentsView.getBodyView()).setText(mNativeContentAd.getBody());
                    ((Button) contentsView.getCallToActionView()).setText(mNativeContentAd.getCallToAction());
                    // A null logo falls back to exit_empty_photo, as in the ADMOB branch.
                    com.google.android.gms.ads.formats.NativeAd.Image logoImage = mNativeContentAd.getLogo();
                    if (logoImage == null) {
                        ((ImageView) contentsView.getLogoView()).setImageResource(R.drawable.exit_empty_photo);
                    } else {
                        ((ImageView) contentsView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                    }
                    RelativeLayout.LayoutParams bigImageLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, -1);
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = mNativeContentAd.getImages();

                    ((ImageView) contentsView.getImageView()).setLayoutParams(bigImageLp);
                    if (images.size() > 0) {
                        ((ImageView) contentsView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    } else {
                        ((ImageView) contentsView.getImageView()).setImageResource(R.drawable.exit_empty_photo);
                    }
                    // Last step of the ADMOB_DEF content path before the listener is called.
                    contentsView.setNativeAd(mNativeContentAd);
                    listener.onScrollAdView(nativeAdView);
                }

            }

        }
    }

    /**
     * A separate path that scheduleAdRefresh never calls. It builds a view only when
     * IntowowFullScreen reports a successful load and the next ad is non-null and valid. Otherwise
     * it does nothing.
     */
    public void showIntowowAd() {
        if (IntowowFullScreen.getInstance().isLoadedSuccess()) {
            final com.intowow.sdk.NativeAd nativeAd = IntowowFullScreen.getInstance().getNextNativeAd();
            // isValid is checked only after the null check, so a null ad is skipped without being
            // called.
            if (nativeAd != null && nativeAd.isValid()) {
                LogUtil.log("FullScreenAD", "onShowAdView intowow");
                MobclickAgent.onEvent(context, "ADS_EXPORT_PAGE_SHOW", "intowow");
                View nativeAdView = LayoutInflater.from(context).inflate(R.layout.item_full_screen_ad_intowow_view, null);
                RelativeLayout adContainer = (RelativeLayout) nativeAdView.findViewById(R.id.rl_ad_container);

                // SILENT_START comes from the singleton's mIsSilentStart flag, and
                // VIDEO_AUTO_REPEAT is always false.
                Map<String, Object> mediaOptions = new HashMap<String, Object>();
                mediaOptions.put("SILENT_START",
                        IntowowFullScreen.getInstance().mIsSilentStart);
                mediaOptions.put("VIDEO_AUTO_REPEAT", false);
                com.intowow.sdk.NativeAd.MediaView adCreative = new com.intowow.sdk.NativeAd.MediaView(context,
                        mediaOptions);
                // Logs the size about to be used. For example, 1080==608 when setAdWidth(1080) and
                // setAdHeight(608) were called, or 0==0 if they never were.
                LogUtil.log("FullScreenAD", adWidth + "==" + adHeight);
                // The size comes from the setters, not from displayMetrics, unlike every showAd
                // branch. With the example above the creative is 1080 by 608 pixels.
                RelativeLayout.LayoutParams bannerLP =
                        new RelativeLayout.LayoutParams(adWidth, adHeight);
                adCreative.setLayoutParams(bannerLP);
                adCreative.setNativeAd(nativeAd);
                // Clears the container first so it holds only this single creative.
                adContainer.removeAllViews();
                adContainer.addView(adCreative);
                // Only the media view is clickable. Interaction is registered on the surrounding
                // container.
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(adCreative);
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
                listener.onScrollAdView(nativeAdView);
            }
        }
    }

    /**
     * Each call posts one runnable, and that runnable calls this method again after 20 seconds.
     * Two outside calls therefore start two independent chains, each running showAd every 20
     * seconds.
     */
    public void scheduleAdRefresh() {
        // When not ready, the method clears scheduled and posts nothing, which ends this chain.
        if (!isReady()) {
            scheduled = false;
            return;
        }

        scheduled = true;
        // The delay is 20 * 1000 = 20000 ms. The first refresh runs 20 seconds after the call, not
        // immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("FullScreenAD", "onStartThread");
                // showAd is skipped while IntowowFullScreen reports a successful load, but the
                // loop keeps rescheduling either way.
                if (!IntowowFullScreen.getInstance().isLoadedSuccess()) {
                    LogUtil.log("FullScreenAD", "onStartThread onScrollAdView");
                    showAd();
                }
                // The ready check happens here, after showAd. After setReady(false) the tick
                // already posted still runs showAd once more before the chain stops.
                scheduleAdRefresh();
            }
        }, 20 * 1000);
    }

    /**
     * Returns the first loaded source in this order: BAIDU, FACEBOOK, FACEBOOK_DEF, BATMOBI,
     * ADMOB, ADMOB_DEF, AVAZU. For example, when both FACEBOOK and AVAZU are loaded it returns
     * "FACEBOOK". It returns null when none is loaded.
     */
    public String getAdPlatform() {
        if (BaiduAdFullScreen.getInstance().isLoaded()) {
            return "BAIDU";
        } else if (FaceBookAdFullScreen.getInstace().isLoaded()) {
            return "FACEBOOK";
        } else if (FaceBookAdFullScreenDef.getInstace().isLoaded()) {
            return "FACEBOOK_DEF";
        } else if (BatMobiAdFullScreen.getInstance().isLoaded()) {
            return "BATMOBI";
        } else if (AdMobForFullScreenInstallAd.getInstance().isLoaded()) {
            return "ADMOB";
        } else if (AdMobForFullScreenInstallAdDef.getInstance().isLoaded()) {
            return "ADMOB_DEF";
        } else if (AvazuAdFullScreen.getInstance().isLoaded()) {
            return "AVAZU";
        }
        // null is what makes showAd do nothing at all.
        return null;
    }

    /**
     * Sets three counters on the FullScreenAdHandle singleton back to 0. Nothing else in this
     * class reads or writes them.
     */
    public void resetLoadCounters() {
        FullScreenAdHandle.getInstance().mAdMobNumber = 0;
        FullScreenAdHandle.getInstance().mAdMobDefNumber = 0;
        FullScreenAdHandle.getInstance().mLoadNumber = 0;
    }

    /**
     * Checked by scheduleAdRefresh on every tick, including the first.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Passing false does not cancel a runnable already posted. The chain ends at the next tick,
     * after one more possible showAd call.
     */
    public void setReady(boolean value) {
        this.ready = value;
    }

    /**
     * Read only by showIntowowAd, as the media view height in pixels.
     */
    public void setAdHeight(int value) {
        this.adHeight = value;
    }

    /**
     * Read only by showIntowowAd, as the media view width in pixels.
     */
    public void setAdWidth(int value) {
        this.adWidth = value;
    }
}
