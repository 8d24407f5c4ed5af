/*
 * Builds a modal dialog that fills one ad card from whichever of four preloaded native ad
 * singletons reports itself loaded, and logs show and failure events to Umeng. The constructor
 * sets the layout, binds the views in initViews and then calls loadAds. loadAds either hides the
 * ad area or fills the shared icon, title, description and image views. For Facebook and Avazu it
 * hands off to showFacebookAd and showAvazuAd, which replace adLayout's children with their own
 * inflated card. When the dialog stops, onStop asks the first loaded singleton to fetch again and
 * clears the loaded flag that loadAds reads.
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
import com.obsavel.videoeditor.ads.AvazuAdExportMosaic;
import com.obsavel.videoeditor.ads.BaiDuAdExportMosaic;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExportMosaic;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExportMosaic;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;

public class ExcitationAdDialog2 extends BaseDialog{

    /**
     * Kept so the view setup, ad binding and onStop can resolve strings, inflate layouts and send
     * Umeng events after construction.
     */
    private Context context;
    private LinearLayout adViewLayout;
    private ImageView closeImage;
    private RelativeLayout adRootLayout;
    /**
     * Container that the ad SDKs register for clicks; the Facebook and Avazu paths swap its
     * children for their own card.
     */
    private LinearLayout adLayout;
    private ImageView bigAdImage;
    private ImageView appIconImage;
    private TextView appNameText;
    private TextView appDescriptionText;
    private TextView installButton;
    private LinearLayout adChoicesLayout;

    private TextView topTipText;

    /**
     * The order matters: setContentView must come before initViews so findViewById finds the
     * views, and initViews must come before loadAds because loadAds writes into those views.
     */
    public ExcitationAdDialog2(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_excitation_ad);
        this.context = context;
        // Touches outside the card do not close the dialog; the close image is the on-screen way
        // out.
        this.setCanceledOnTouchOutside(false);
        initViews();
        loadAds();
        MobclickAgent.onEvent(context,"SUB_PAGE_MOSAICS_SHOW");
    }

    private void initViews() {
        closeImage = (ImageView) findViewById(R.id.img_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog, which in turn runs onStop and its ad reload.
                ExcitationAdDialog2.this.cancel();
            }
        });
        topTipText = (TextView) findViewById(R.id.tv_incentive_ad_top_tip);
        // The "2222" token in the unlock text is replaced with the localized mosaic label.
        topTipText.setText(context.getString(R.string.exprot_unlock_1080).replace("2222",context.getString(R.string.mosaic)));
        adViewLayout = (LinearLayout) findViewById(R.id.ly_ad_view);
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        adRootLayout = (RelativeLayout) findViewById(R.id.rl_ad);
        // Ad height is 85% of the screen width; the big image gets half of that, e.g. 1080 px wide
        // gives 918 and a 459 px image.
        int int_ad_height = (int)(VideoEditorApplication.getScreenWidth(context, true) * 0.85);

        RelativeLayout.LayoutParams bigAdLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, int_ad_height/2);
        bigAdImage = (ImageView) findViewById(R.id.iv_big_ad);
        bigAdImage.setLayoutParams(bigAdLayoutParams);
        appIconImage = (ImageView) findViewById(R.id.iv_app_icon);
        // Full width, wrap-content height and a layout weight, since adRootLayout sits inside a
        // LinearLayout.
        LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,17.0F);

        adRootLayout.setLayoutParams(adLayoutParams);

        appDescriptionText = (TextView) findViewById(R.id.tv_app_description);
        // The name text ID is taken from the Mobvista appwall R class rather than the app's own R;
        // the Facebook card looks it up the same way.
        appNameText = (TextView) findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
        installButton = (TextView) findViewById(R.id.btn_install);
        adChoicesLayout = (LinearLayout) findViewById(R.id.ad_choices);
    }

    private void loadAds(){

        // Only when none of the four singletons is loaded is the ad area hidden and a failure
        // logged.
        if (!BaiDuAdExportMosaic.getInstance().isLoaded()
                && !FaceBookNativeAdExportMosaic.getInstace().isLoaded()
                && !BatMobiNativeAdExportMosaic.getInstance().isLoaded()
                && !AvazuAdExportMosaic.getInstance().isLoaded()) {
            //都未加载成功，隐藏广告区域
            adViewLayout.setVisibility(View.GONE);
            MobclickAgent.onEvent(context,"ADS_PAGE_MOSAICS_AD_SHOW_FAILED","三家广告加载失败");
        }else {
            // Sets the shared incentive type before any ad is bound.
            AdConfig.incentiveADType = "download_export_mosaic";
            adViewLayout.setVisibility(View.VISIBLE);

            // The unlock state is reset to false each time a loaded ad is about to be shown.
            AppSettings.setIncentiveAdState(context, false);

            // Icon placeholder options; the next line builds separate ones for the big image.
            com.nostra13.universalimageloader.core.DisplayImageOptions options_app_ic = ImageOptionsUtil.buildDisplayOptions(R.drawable.bg_add_emptyicon, true, true, true);
            com.nostra13.universalimageloader.core.DisplayImageOptions options = ImageOptionsUtil.buildDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
            // The first loaded network wins, in the order Baidu, Facebook, BatMobi, Avazu; with
            // Baidu and Avazu both loaded only Baidu is shown.
            if (BaiDuAdExportMosaic.getInstance().isLoaded()) {
                LogUtil.d("dialog","BaiDuIncentiveAds");
                DuNativeAd ad = BaiDuAdExportMosaic.getInstance().getNativeAd();
                // A Baidu ad with no title counts as a failure, and the whole ad area is hidden.
                if (ad != null && !TextUtils.isEmpty(ad.getTitle())) {
                    MobclickAgent.onEvent(context,"ADS_PAGE_MOSAICS_AD_SHOW_SUCCESS","BD");
                    // Clears any earlier view binding on this ad before adLayout is registered
                    // below.
                    ad.unregisterView();
                    appNameText.setText(AdUtil.showAdNametitle(context, ad.getTitle(), "baidu" , "" + BaiDuAdExportMosaic.getInstance().mBaiduAdPid));
                    VideoEditorApplication.getInstance().displayImage(ad.getIconUrl(), appIconImage, options_app_ic);
                    VideoEditorApplication.getInstance().displayImage(ad.getImageUrl(), bigAdImage, options);
                    appDescriptionText.setText(ad.getShortDesc());
                    // Registering adLayout lets the Baidu SDK handle clicks on the whole card.
                    ad.registerViewForInteraction(adLayout);

                } else {
                    adViewLayout.setVisibility(View.GONE);
                    MobclickAgent.onEvent(context,"ADS_PAGE_MOSAICS_AD_SHOW_FAILED","baidu广告获取内容失败");
                }

            } else if (FaceBookNativeAdExportMosaic.getInstace().isLoaded()) {
                NativeAd ad = FaceBookNativeAdExportMosaic.getInstace().getNextNativeAd();
                if (ad != null) {
                    showFacebookAd(ad);
                } else {
                    adViewLayout.setVisibility(View.GONE);
                    MobclickAgent.onEvent(context,"ADS_PAGE_MOSAICS_AD_SHOW_FAILED","facebook广告获取内容失败");
                }
            } else if (BatMobiNativeAdExportMosaic.getInstance().isLoaded()) {
                // Takes the next ad from the BatMobi singleton; a null result hides the area.
                Ad ad = BatMobiNativeAdExportMosaic.getInstance().getNextNativeAd();
                if (ad != null) {
                    MobclickAgent.onEvent(context,"ADS_PAGE_MOSAICS_AD_SHOW_SUCCESS","BM");
                    VideoEditorApplication.getInstance().displayImage(ad.getIcon(), appIconImage, options_app_ic);
                    // Uses the first creative of the 320x200 size as the big image.
                    VideoEditorApplication.getInstance().displayImage((String) ad.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).get(0), bigAdImage, options);
                    appNameText.setText(AdUtil.showAdNametitle(context,ad.getName(),"BM",BatMobiNativeAdExportMosaic.getInstance().mBatMobiID));
                    appDescriptionText.setText(ad.getDescription());
                    // Registration goes through the singleton's mBatNativeAd, passing the ad to
                    // bind to adLayout.
                    BatMobiNativeAdExportMosaic.getInstance().mBatNativeAd.registerView(adLayout, ad);
                } else {
                    adViewLayout.setVisibility(View.GONE);
                    MobclickAgent.onEvent(context,"ADS_PAGE_MOSAICS_AD_SHOW_FAILED","batmobi广告获取内容失败");
                }
            } else if (AvazuAdExportMosaic.getInstance().isLoaded()) {
                // The Avazu result is only null-checked here; all field access happens in
                // showAvazuAd.
                nativesdk.ad.common.a.d_2 ad = AvazuAdExportMosaic.getInstance().getINativeAd();
                if (ad != null) {
                    showAvazuAd(ad);
                }else{
                    MobclickAgent.onEvent(context,"ADS_PAGE_MOSAICS_AD_SHOW_FAILED","Avazu广告获取内容失败");
                    adViewLayout.setVisibility(View.GONE);
                }
            } else {
                adViewLayout.setVisibility(View.GONE);
                MobclickAgent.onEvent(context,"ADS_PAGE_MOSAICS_AD_SHOW_FAILED","五家广告都获取内容失败");
            }
        }
    }

    /**
     * Fills a Facebook-specific card instead of the shared views. The layout is inflated and
     * attached to adLayout, and its text, icon, MediaView and AdChoices view are filled. The ad is
     * then registered with adLayout and the AdChoices view as clickable targets. Success is logged
     * before anything is bound.
     */
    private void showFacebookAd(NativeAd nativeAd) {
        MobclickAgent.onEvent(context,"ADS_PAGE_MOSAICS_AD_SHOW_SUCCESS","FB");
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        // Inflated without a parent so it can be added to adLayout by hand.
        View adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_watermark, null);
        adLayout.removeAllViews();
        adLayout.addView(adView);

        ImageView mAdIconView = (ImageView) adView.findViewById(R.id.iv_app_icon);
        TextView mAdTitle = (TextView) adView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
        MediaView mAdMedia = (MediaView) adView.findViewById(R.id.iv_big_ad);
        TextView mAdBody = (TextView) adView.findViewById(R.id.tv_app_description);
        TextView mAdCallAction = (TextView) adView.findViewById(R.id.btn_install);

        mAdTitle.setText(AdUtil.showAdNametitle(context, nativeAd.getAdTitle(), "facebook", FaceBookNativeAdExportMosaic.getInstace().mPalcementId));
        mAdBody.setText(nativeAd.getAdBody());
        mAdCallAction.setText(nativeAd.getAdCallToAction());
        // The icon is fetched by the Facebook SDK's static helper rather than the app image loader
        // used elsewhere.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), mAdIconView);

        // The MediaView draws the ad's main media itself, so no image URL is read here.
        mAdMedia.setNativeAd(nativeAd);

        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Both the AdChoices view and the whole card are passed as click targets.
        List<View> mClickListener = new ArrayList<>();
        mClickListener.add(adChoicesView);
        mClickListener.add(adLayout);
        nativeAd.registerViewForInteraction(adLayout, mClickListener);
        adLayout.removeAllViews();
        adLayout.addView(adView);
    }

    /**
     * Builds an Avazu card in its own layout, fills its title, description and two lazy-loading
     * image views from the ad, and hands the view to the ad. It ends by replacing adLayout's
     * children with that card. Success is logged before binding.
     */
    private void showAvazuAd(nativesdk.ad.common.a.d_2 ad) {
        MobclickAgent.onEvent(context,"ADS_PAGE_MOSAICS_AD_SHOW_SUCCESS","AV");
        View adView = LayoutInflater.from(context).inflate(R.layout.avazu_native_watermark, null);
        BasicLazyLoadImageView mAdIcon = (BasicLazyLoadImageView) adView.findViewById(R.id.avazu_iv_app_icon);
        mAdIcon.a(ad.d());
        TextView mAdTitle = (TextView) adView.findViewById(R.id.avazu_tv_app_name);
        // The unit ID is turned into a string and passed with the "av" tag to build the shown
        // title.
        mAdTitle.setText(AdUtil.showAdNametitle(context, ad.e(), "av", "" + AvazuAdExportMosaic.getInstance().mAvUnitId));
        TextView mAdDescribe = (TextView) adView.findViewById(R.id.avazu_tv_app_description);
        mAdDescribe.setText(ad.h());
        BasicLazyLoadImageView mAdCover = (BasicLazyLoadImageView) adView.findViewById(R.id.avazu_iv_big_ad);
        mAdCover.a(ad.c());
        ad.a(false);
        ad.a(adView);
        adLayout.removeAllViews();
        adLayout.addView(adView);
    }

    /**
     * Only the first loaded singleton is reloaded, checked in the order Baidu, BatMobi, Facebook,
     * Avazu. BatMobi is chosen only when its ad_number is 0; otherwise the Facebook and Avazu
     * checks run next.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (BaiDuAdExportMosaic.getInstance().isLoaded()) {
            // The toast appears only in debug mode and does not affect the reload.
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("加载gif激励广告：bd");
            }
            // Requests a new Baidu ad, then clears the loaded flag that loadAds checked.
            BaiDuAdExportMosaic.getInstance().loadAd();
            BaiDuAdExportMosaic.getInstance().setIsLoaded(false);
        } else if (BatMobiNativeAdExportMosaic.getInstance().isLoaded() && BatMobiNativeAdExportMosaic.getInstance().ad_number == 0) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("加载gif激励广告：bm");
            }
            // BatMobi is reinitialised with an empty second argument rather than asked to load.
            BatMobiNativeAdExportMosaic.getInstance().initAds(context, "");
            BatMobiNativeAdExportMosaic.getInstance().setIsLoaded(false);

        } else if (FaceBookNativeAdExportMosaic.getInstace().isLoaded()) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("加载gif激励广告：fb");
            }
            // Facebook reloads with the placement version from AdTrafficControl.
            FaceBookNativeAdExportMosaic.getInstace().initNativeAd(context,
                    AdTrafficControl.getInstace()
                            .getPlacementIdVersion(), "");
            FaceBookNativeAdExportMosaic.getInstace().setLoaded(false);
        } else if (AvazuAdExportMosaic.getInstance().isLoaded()) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("加载水印激励广告：av");
            }
            // For Avazu the flag is cleared before the new load is requested.
            AvazuAdExportMosaic.getInstance().setIsLoaded(false);
            AvazuAdExportMosaic.getInstance().loadAd();
        }
    }
}
