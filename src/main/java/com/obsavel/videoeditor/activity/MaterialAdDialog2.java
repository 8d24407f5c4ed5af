/*
 * Shows a dialog that displays one native ad in the material-pro flow, picked from four pre-loaded
 * ad singletons. The constructor sets the layout, binds the views in initViews, then calls
 * loadAd2. loadAd2 checks the providers in a fixed priority and fills the dialog in one of two
 * ways. For BaiDu and BatMobi it writes into the dialog's own views. For Facebook (showFacebookAd)
 * and Avazu (showAvazuAd) it places a freshly inflated layout into adLayout. Every success or
 * failure is reported as a MobclickAgent event, and onStop asks one loaded provider to fetch again
 * and clears its loaded flag.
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
import com.obsavel.videoeditor.ads.AvazuAdMaterialPro;
import com.obsavel.videoeditor.ads.BaiDuAdMaterialPro;
import com.obsavel.videoeditor.ads.BatMobiAdMaterialPro;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialPro;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;

public class MaterialAdDialog2 extends BaseDialog{
    private Context context;
    private ImageView closeImage;
    private TextView titleText;
    /**
     * Outer container for the ad. loadAd2 hides it (GONE) on every failure path and makes it
     * visible once at least one provider reports a loaded ad.
     */
    private LinearLayout adViewContainer;
    /**
     * Root of the ad content. It is passed to the BaiDu and BatMobi ads for interaction
     * registration, and showFacebookAd and showAvazuAd empty it and refill it with an inflated
     * layout.
     */
    private LinearLayout adLayout;
    //AdChoicesView
    private LinearLayout adChoicesLayout;
    private RelativeLayout adRelativeLayout;
    private ImageView appIconImage;
    private ImageView bigAdImage;
    private TextView appNameText;
    private TextView appDescriptionText;
    private TextView installButton;

    /**
     * Order matters here. The content view must be set before initViews looks up views, and
     * initViews must run before loadAd2 writes into them. Touches outside the dialog do not cancel
     * it, so the close image is the way out. The show event is logged whether or not an ad is
     * found.
     */
    public MaterialAdDialog2(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_export_gif_ad);
        this.context = context;
        setCanceledOnTouchOutside(false);
        initViews();
        loadAd2();
        MobclickAgent.onEvent(context,"SUB_PAGE_MATERIAL_SHOW","Material-pro");
    }

    private void initViews() {
        closeImage = (ImageView) findViewById(R.id.img_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() dismisses the dialog, which in turn runs onStop and the provider reload
                // there.
                cancel();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_incentive_ad_top_tip);
        titleText.setText(context.getString(R.string.material_ad_dialog_title));
        titleText = (TextView) findViewById(R.id.tv_incentive_ad_top_tip);
        adViewContainer = (LinearLayout) findViewById(R.id.ly_ad_view);
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        adRelativeLayout = (RelativeLayout) findViewById(R.id.rl_ad);


        // The big image gets half of 85% of the screen dimension returned for true. For example,
        // 1920 gives 1632 and an image height of 816 px. showAvazuAd uses the same formula for its
        // own big image.
        int height = (int) (VideoEditorApplication.getScreenWidth(context, true) * 0.85);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height/2);
        bigAdImage = (ImageView) findViewById(R.id.iv_big_ad);
        bigAdImage.setLayoutParams(layoutParams);

        appIconImage = (ImageView) findViewById(R.id.iv_app_icon);
        // The third argument is a layout weight of 17, and these params replace whatever the XML
        // gave the RelativeLayout.
        adRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,17));
        appDescriptionText = (TextView) findViewById(R.id.tv_app_description);
        appNameText = (TextView) findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
        installButton = (TextView) findViewById(R.id.btn_install);
        adChoicesLayout = (LinearLayout) findViewById(R.id.ad_choices);
    }

    private void loadAd2() {
        // The else branch is taken when at least one of the four providers reports a loaded ad.
        if (!BaiDuAdMaterialPro.getInstance().isLoaded() && !FaceBookAdMaterialPro.getInstace().isLoaded()
                && !BatMobiAdMaterialPro.getInstance().isLoaded()  && !AvazuAdMaterialPro.getInstance().isLoaded() ) {
            adViewContainer.setVisibility(View.GONE);
            MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_FAILED","三家广告加载失败");
        } else {
            // This global state is set before any provider is tried. incentiveADType, both
            // incentive flags and the ad flag therefore change even if the chosen provider then
            // returns no content.
            AdConfig.incentiveADType = "download_pro_material";

            VideoEditorApplication.incentiveAdShowing = true;
            VideoEditorApplication.incentiveAdShown = true;
            adViewContainer.setVisibility(View.VISIBLE);
            AppSettings.setIncentiveAdState(context, false);
            // There are two option sets from ImageOptionsUtil, one per drawable resource: mOptions
            // is used for the icon and mOptions2 for the big image.
            DisplayImageOptions mOptions = ImageOptionsUtil.buildOptions(R.drawable.bg_add_emptyicon, true, true, true);
            DisplayImageOptions mOptions2 = ImageOptionsUtil.buildOptions(R.drawable.exit_empty_photo, true, true, true);
            // Priority is BaiDu, then Facebook, then BatMobi, then Avazu. Only the first provider
            // whose isLoaded is true is tried, and a failure there does not fall through to the
            // next one.
            if (BaiDuAdMaterialPro.getInstance().isLoaded()) {
                LogUtil.d("dialog","BaiDuIncentiveAds");
                DuNativeAd ad = BaiDuAdMaterialPro.getInstance().getNativeAd();
                // An ad with an empty title is handled the same way as a missing ad.
                if (ad == null || TextUtils.isEmpty(ad.getTitle())) {
                    adViewContainer.setVisibility(View.GONE);
                    MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_FAILED","baidu广告获取内容失败");
                } else {
                    MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_BAIDU_SUCCESS");
                    MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS","BD");
                    MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_MS","BD");
                    // Any earlier view registration is dropped before this ad is bound to adLayout
                    // at the end of the branch.
                    ad.unregisterView();
                    appNameText.setText(AdUtil.showAdNametitle(context,ad.getTitle(),"baidu",""+BaiDuAdMaterialPro.getInstance().mBaiduAdPid));
                    VideoEditorApplication.getInstance().displayImage(ad.getIconUrl(), appIconImage, mOptions);
                    VideoEditorApplication.getInstance().displayImage(ad.getImageUrl(), bigAdImage, mOptions2);
                    appDescriptionText.setText(ad.getShortDesc());
                    ad.registerViewForInteraction(adLayout);
                }
            } else if (FaceBookAdMaterialPro.getInstace().isLoaded()) {
                NativeAd ad = FaceBookAdMaterialPro.getInstace().getNextNativeAd();
                if (ad == null) {
                    adViewContainer.setVisibility(View.GONE);
                    MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_FAILED","facebook广告获取内容失败");
                } else {
                    showFacebookAd(ad);
                }
            } else if (BatMobiAdMaterialPro.getInstance().isLoaded()) {
                Ad nativeAd = BatMobiAdMaterialPro.getInstance().getNextNativeAd();
                if (nativeAd == null) {
                    adViewContainer.setVisibility(View.GONE);
                    MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_FAILED","batmobi广告获取内容失败");
                } else {
                    MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_BM_SUCCESS");
                    MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS","BM");
                    MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_MS","BM");
                    VideoEditorApplication.getInstance().displayImage(nativeAd.getIcon(), appIconImage, mOptions);
                    // Uses the first entry of the 320x200 creative list, cast to String. An empty
                    // list makes get(0) throw.
                    VideoEditorApplication.getInstance().displayImage((String) nativeAd.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).get(0), bigAdImage, mOptions2);
                    appNameText.setText(AdUtil.showAdNametitle(context,nativeAd.getName(),"BM",BatMobiAdMaterialPro.getInstance().mBatMobiID));
                    appDescriptionText.setText(nativeAd.getDescription());
                    // Registration goes through the provider's mBatNativeAd object, with nativeAd
                    // passed as the ad to bind.
                    BatMobiAdMaterialPro.getInstance().mBatNativeAd.registerView(adLayout, nativeAd);
                }
            } else if (AvazuAdMaterialPro.getInstance().isLoaded()) {
                d_2 avazuNativeAd = AvazuAdMaterialPro.getInstance().getINativeAd();
                if (avazuNativeAd == null) {
                    MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_FAILED","Avazu广告获取内容失败");
                    adViewContainer.setVisibility(View.GONE);
                } else {
                    showAvazuAd(avazuNativeAd);
                }
            } else {
                // Reached only when none of the four isLoaded calls in this chain returned true.
                adViewContainer.setVisibility(View.GONE);
                MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_FAILED","五家广告都获取内容失败");
            }
        }
    }

    /**
     * Called only with a non-null ad from loadAd2. The dialog's own views are not used on this
     * path: facebook_native_watermark is inflated, replaces every child of adLayout, and all views
     * are looked up inside it.
     */
    private void showFacebookAd(NativeAd ad) {
        MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_FB_SUCCESS");
        MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS","FB");
        MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_MS","FB");
        if (ad != null) {
            ad.unregisterView();
        }
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.facebook_native_watermark, null);
        adLayout.removeAllViews();
        adLayout.addView(view);

        ImageView adsIcons = (ImageView) view.findViewById(R.id.iv_app_icon);
        TextView adsDetail2Tles = (TextView) view.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
        // The big image slot in this layout is a MediaView, which is filled through setNativeAd
        // rather than by loading a URL.
        MediaView adIimages = (MediaView) view.findViewById(R.id.iv_big_ad);
        TextView adsDetails = (TextView) view.findViewById(R.id.tv_app_description);
        TextView adsCTA = (TextView) view.findViewById(R.id.btn_install);
        adsDetail2Tles.setText(AdUtil.showAdNametitle(context,ad.getAdTitle(),"facebook",FaceBookAdMaterialPro.getInstace().mPalcementId));

        adsDetails.setText(ad.getAdBody());
        adsCTA.setText(ad.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adsIcons);
        adIimages.setNativeAd(ad);
        LinearLayout adChoicesLayout = (LinearLayout) view.findViewById(R.id.ad_choices);
        // The AdChoicesView goes into the inflated layout's ad_choices container, not the
        // adChoicesLayout field.
        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
        adChoicesLayout.addView(adChoicesView);
        // Both the AdChoicesView and the whole adLayout are registered as clickable views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adChoicesView);
        clickableViews.add(adLayout);
        ad.registerViewForInteraction(adLayout,clickableViews);
    }

    /**
     * Builds the ad from avazu_native_watermark. The inflated view is fully populated first, and
     * only then are adLayout's previous children removed and the view added.
     */
    private void showAvazuAd(d_2 iNativeAd) {
        MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_AVAZU_SUCCESS");
        MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS","AV");
        MobclickAgent.onEvent(context,"ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_MS","AV");
        LayoutInflater mInflater = LayoutInflater.from(context);
        View conentview = mInflater.inflate(R.layout.avazu_native_watermark, null);

        BasicLazyLoadImageView imageView = (BasicLazyLoadImageView) conentview.findViewById(R.id.avazu_iv_app_icon);
        imageView.a(iNativeAd.d());

        TextView adTitle = (TextView) conentview.findViewById(R.id.avazu_tv_app_name);
        adTitle.setText(AdUtil.showAdNametitle(context,iNativeAd.e(),"av",""+AvazuAdMaterialPro.getInstance().mAvUnitId));

        TextView adBody = (TextView) conentview.findViewById(R.id.avazu_tv_app_description);
        adBody.setText(iNativeAd.h());

        BasicLazyLoadImageView adImg = (BasicLazyLoadImageView) conentview.findViewById(R.id.avazu_iv_big_ad);
        int height = (int) (VideoEditorApplication.getScreenWidth(context, true) * 0.85);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height/2);
        // Same height rule as initViews: half of 85% of the screen dimension.
        adImg.setLayoutParams(layoutParams);
        adImg.a(iNativeAd.c());

        iNativeAd.a(false);
        iNativeAd.a(conentview);
        adLayout.removeAllViews();
        adLayout.addView(conentview);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(BaiDuAdMaterialPro.getInstance().isLoaded()) {
            // Only when Tools.isDebugMode returns true, a toast names the provider being reloaded.
            if(Tools.isDebugMode(VideoEditorApplication.getInstance()))
                ToastUtil.show("加载素材激励广告：bd");
            BaiDuAdMaterialPro.getInstance().loadAd();
            BaiDuAdMaterialPro.getInstance().setIsLoaded(false);

        }else if(BatMobiAdMaterialPro.getInstance().isLoaded() && BatMobiAdMaterialPro.getInstance().ad_number == 0){
            if(Tools.isDebugMode(VideoEditorApplication.getInstance()))
                ToastUtil.show("加载素材激励广告：bm");
            BatMobiAdMaterialPro.getInstance().initAds(context, "");
            BatMobiAdMaterialPro.getInstance().setIsLoaded(false);
        }else if(FaceBookAdMaterialPro.getInstace().isLoaded()){
            if(Tools.isDebugMode(VideoEditorApplication.getInstance()))
                ToastUtil.show("加载素材激励广告：fb");
            // The Facebook reload uses the placement id version taken from AdTrafficControl.
            FaceBookAdMaterialPro.getInstace().initNativeAd(context, AdTrafficControl.getInstace().getPlacementIdVersion(), "");
            FaceBookAdMaterialPro.getInstace().setLoaded(false);
        }
        else if(AvazuAdMaterialPro.getInstance().isLoaded()){
            if(Tools.isDebugMode(VideoEditorApplication.getInstance()))
                ToastUtil.show("加载素材激励广告：av");
            AvazuAdMaterialPro.getInstance().loadAd();
            AvazuAdMaterialPro.getInstance().setIsLoaded(false);
        }
    }
}
