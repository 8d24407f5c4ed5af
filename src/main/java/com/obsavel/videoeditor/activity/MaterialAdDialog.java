/*
 * Shows a dialog that fills one native ad slot from whichever of four ad providers reports a
 * loaded ad, checked in a fixed order: Baidu, Facebook, BatMobi, then Avazu. The constructor
 * inflates the layout, binds the view fields in initViews, then calls showAd, which either hides
 * the ad container or sets the shared incentive-ad flags and fills the views for the chosen
 * provider. Baidu and BatMobi write into the dialog's own views, while Facebook and Avazu inflate
 * their own layouts and swap them into adLayout. When the dialog stops, onStop asks one loaded
 * provider to load again and clears that provider's loaded flag.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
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

import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;

public class MaterialAdDialog extends BaseDialog {

    /**
     * Kept for string lookups, analytics events, view inflation and the provider reload calls in
     * onStop.
     */
    private Context context;

    //Title
    private TextView tipText;

    //close dialog button
    private ImageView closeImage;

    /**
     * Outer ad container; set GONE whenever no provider can supply content and VISIBLE once a
     * provider is chosen.
     */
    private LinearLayout adViewLayout;

    //the layout of the native ad
    private LinearLayout adLayout;

    //Native Ad Content
    private RelativeLayout adRelativeLayout;

    //Ad picture
    private ImageView bigAdImage;

    //APP Icon
    private ImageView appIcon;

    //APP Description
    private TextView appDescription;

    //APP name
    private TextView appName;

    //Ad button
    private TextView installButton;

    /**
     * Bound in initViews but not used by the Facebook path, which looks up the ad_choices view
     * inside its own inflated layout.
     */
    private LinearLayout adChoicesLayout;

    /**
     * Order matters: setContentView must run before initViews because findViewById needs the
     * inflated layout, and initViews must run before showAd, which writes into the bound fields.
     * The show event is logged on every construction, whether or not an ad ends up displayed.
     */
    public MaterialAdDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_export_gif_ad);
        this.context = context;
        // Outside touches do not dismiss the dialog; the close image's listener calls cancel().
        setCanceledOnTouchOutside(false);
        initViews();
        showAd();
        MobclickAgent.onEvent(context, "SUB_PAGE_MATERIAL_SHOW", "Editor-theme");
    }

    private void initViews() {
        closeImage = (ImageView) findViewById(R.id.img_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        tipText = (TextView) findViewById(R.id.tv_incentive_ad_top_tip);
        tipText.setText(context.getString(R.string.material_ad_dialog_title));

        adViewLayout = (LinearLayout) findViewById(R.id.ly_ad_view);
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        adRelativeLayout = (RelativeLayout) findViewById(R.id.rl_ad);
        // Big-image height is half of 85% of the screen width, e.g. a 1080 px screen gives 918, so
        // the image box is 459 px high and fills the parent's width.
        int width = (int) (0.85 * VideoEditorApplication.getScreenWidth(context, true));

        // the view is centred through the gravity field
        LinearLayout.LayoutParams
                layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        RelativeLayout.LayoutParams
                rLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        width / 2);

        bigAdImage = (ImageView) findViewById(R.id.iv_big_ad);
        bigAdImage.setLayoutParams(rLayoutParams);
        appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        adRelativeLayout.setLayoutParams(layoutParams);
        appDescription = (TextView) findViewById(R.id.tv_app_description);
        appName = (TextView) findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);

        installButton = (TextView) findViewById(R.id.btn_install);
        adChoicesLayout = (LinearLayout) findViewById(R.id.ad_choices);
    }

    /**
     * 展示广告
     */
    private void showAd() {
        // If none of the four providers reports loaded, only the container is hidden and a failure
        // event logged; the incentive flags below stay untouched.
        if (!BaiDuAdMaterialPro.getInstance().isLoaded()
                && !FaceBookAdMaterialPro.getInstace().isLoaded()
                && !BatMobiAdMaterialPro.getInstance().isLoaded()
                && !AvazuAdMaterialPro.getInstance().isLoaded()) {
            adViewLayout.setVisibility(View.GONE);
            MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "三家广告加载失败");
        } else {
            // These application-wide flags and the saved incentive state are set as soon as any
            // provider reports loaded, before it is known whether that provider actually returns
            // content.
            AdConfig.incentiveADType = "download_pro_material";
            VideoEditorApplication.isIncentiveAdShowing = true;
            VideoEditorApplication.isIncentiveAdRewarded = false;
            VideoEditorApplication.isIncentiveAdEnabled = true;
            adViewLayout.setVisibility(View.VISIBLE);
            AppSettings.setIncentiveAdState(context, false);

            DisplayImageOptions options;
            DisplayImageOptions bigOptions;

            // The icon uses bg_add_emptyicon and the big image uses exit_empty_photo as its
            // display options for the image loader.
            options =
                    ImageOptionsUtil.buildOptions(R.drawable.bg_add_emptyicon, true, true, true);
            bigOptions =
                    ImageOptionsUtil.buildOptions(R.drawable.exit_empty_photo, true, true, true);
            // Only the first loaded provider in this order is used; if its content is null or
            // untitled, the container is hidden and there is no fallback to the next provider.
            if (BaiDuAdMaterialPro.getInstance().isLoaded()) {
                LogUtil.d("dialog", "BaiDuIncentiveAds");
                DuNativeAd duNativeAd = BaiDuAdMaterialPro.getInstance().getNativeAd();
                if (duNativeAd != null && !TextUtils.isEmpty(duNativeAd.getTitle())) {
                    MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_BAIDU_SUCCESS");
                    MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS","BD");
                    MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_THEME","BD");
                    // Clears any earlier view binding of this ad before it is bound to adLayout at
                    // the end of this branch.
                    duNativeAd.unregisterView();
                    // The name text is built from the title, a provider tag and the placement id
                    // converted to a string.
                    appName.setText(AdUtil.showAdNametitle(context, duNativeAd.getTitle(), "baidu", ""+BaiDuAdMaterialPro.getInstance().mBaiduAdPid));
                    VideoEditorApplication.getInstance().displayImage(duNativeAd.getIconUrl(), appIcon, options);
                    VideoEditorApplication.getInstance().displayImage(duNativeAd.getImageUrl(), bigAdImage, bigOptions);
                    appDescription.setText(duNativeAd.getShortDesc());
                    duNativeAd.registerViewForInteraction(adLayout);
                } else {
                    adViewLayout.setVisibility(View.GONE);
                    MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "baidu广告获取内容失败");
                }

            } else if (FaceBookAdMaterialPro.getInstace().isLoaded()) {

                // A null ad from the provider hides the container instead of showing an empty
                // card.
                NativeAd nativeAd = FaceBookAdMaterialPro.getInstace().getNextNativeAd();
                if (nativeAd != null) {
                    showFacebookAd(nativeAd);
                } else {
                    adViewLayout.setVisibility(View.GONE);
                    MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "facebook广告获取内容失败");
                }
            } else if (BatMobiAdMaterialPro.getInstance().isLoaded()) {

                Ad ad = BatMobiAdMaterialPro.getInstance().getNextNativeAd();
                if (ad != null) {
                    MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_BM_SUCCESS");
                    MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS","BM");
                    MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_THEME","BM");
                    VideoEditorApplication.getInstance().displayImage(ad.getIcon(), appIcon, options);

                    // The first creative of the 320x200 size is cast to a String and loaded into
                    // the big image.
                    VideoEditorApplication.getInstance().displayImage((String) ad.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).get(0), bigAdImage, bigOptions);
                    appName.setText(AdUtil.showAdNametitle(context, ad.getName(), "BM", BatMobiAdMaterialPro.getInstance().mBatMobiID));
                    appDescription.setText(ad.getDescription());
                    // Click binding goes through the provider's mBatNativeAd, registering adLayout
                    // for this ad.
                    BatMobiAdMaterialPro.getInstance().mBatNativeAd.registerView(adLayout, ad);

                } else {
                    adViewLayout.setVisibility(View.GONE);
                    MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "batmobi广告获取内容失败");
                }

            } else if (AvazuAdMaterialPro.getInstance().isLoaded()) {

                nativesdk.ad.common.a.d_2 iNativeAd = AvazuAdMaterialPro.getInstance().getINativeAd();
                if (iNativeAd != null) {
                    showAvazuAd(iNativeAd);
                } else {
                    MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "Avazu广告获取内容失败");
                    adViewLayout.setVisibility(View.GONE);
                }
            } else {
                // Reached only when all four isLoaded calls here return false even though the
                // outer check found one true.
                adViewLayout.setVisibility(View.GONE);
                MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "五家广告都获取内容失败");
            }
        }
    }

    /**
     * Logs the success events, then inflates facebook_native_watermark without a parent and swaps
     * it into adLayout. The local appIcon, appName and other views shadow the fields and point
     * into the inflated layout, not at the dialog's own views.
     */
    private void showFacebookAd(NativeAd nativeAd) {
        MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_FB_SUCCESS");
        MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS","FB");
        MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_THEME","FB");
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }

        View adView = LayoutInflater.from(context).inflate(R.layout
                .facebook_native_watermark, null);

        // Removes the dialog's static ad views so only the Facebook layout remains inside
        // adLayout.
        adLayout.removeAllViews();
        adLayout.addView(adView);

        ImageView appIcon = (ImageView) adView.findViewById(R.id.iv_app_icon);
        TextView appName = (TextView) adView.findViewById(com.mobvista.msdk.appwall.R.id
                .tv_app_name);
        MediaView bigAd = (MediaView) adView.findViewById(R.id.iv_big_ad);
        TextView appDescription = (TextView) adView.findViewById(R.id.tv_app_description);
        TextView installButton = (TextView) adView.findViewById(R.id.btn_install);
        appName.setText(AdUtil.showAdNametitle(context, nativeAd.getAdTitle(), "facebook", FaceBookAdMaterialPro.getInstace().mPalcementId));
        appDescription.setText(nativeAd.getAdBody());
        installButton.setText(nativeAd.getAdCallToAction());
        //展示图片
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), appIcon);
        // The big image here is a MediaView bound directly to the ad, not loaded through the
        // application's image loader.
        bigAd.setNativeAd(nativeAd);

        //展示ADChoices图标
        LinearLayout adChoices = (LinearLayout) adView.findViewById(R.id.ad_choices);
        // An AdChoicesView is built for this ad and placed in the inflated layout's ad_choices
        // container.
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoices.addView(adChoicesView);

        // The clickable views are the AdChoices view and adLayout itself, while adLayout is the
        // view registered for the ad.
        List<View> viewList = new ArrayList<>();
        viewList.add(adChoicesView);
        viewList.add(adLayout);
        nativeAd.registerViewForInteraction(adLayout, viewList);

    }

    /**
     * show Avazu Ad
     *
     * @param ad Avazu Ad
     */
    private void showAvazuAd(final nativesdk.ad.common.a.d_2 ad) {
        MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_AVAZU_SUCCESS");
        MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS","AV");
        MobclickAgent.onEvent(context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_THEME","AV");
        View adView = LayoutInflater.from(context).inflate(R.layout
                .avazu_native_watermark, null);

        BasicLazyLoadImageView icon = (BasicLazyLoadImageView) adView.findViewById(R.id
                .avazu_iv_app_icon);
        icon.a(ad.d());

        TextView name = (TextView) adView.findViewById(R.id.avazu_tv_app_name);
        name.setText(AdUtil.showAdNametitle(context, ad.e(), "av", AvazuAdMaterialPro.getInstance().mAvUnitId+""));

        TextView des = (TextView) adView.findViewById(R.id.avazu_tv_app_description);
        des.setText(ad.h());

        TextView action = (TextView) adView.findViewById(R.id.avazu_btn_install);
        action.setText(ad.f());

        BasicLazyLoadImageView image = (BasicLazyLoadImageView) adView.findViewById(R.id
                .avazu_iv_big_ad);
        // Same sizing rule as initViews so the Avazu big image matches: e.g. a 720 px screen gives
        // 612, so the image is 306 px high.
        int width = (int) (0.85 * VideoEditorApplication.getScreenWidth(context, true));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, width / 2);
        image.setLayoutParams(layoutParams);
        image.a(ad.c());

        ad.a(false);

        ad.a(adView);

        // Drops the static views or an earlier ad so adLayout holds only this layout.
        adLayout.removeAllViews();
        adLayout.addView(adView);
    }

    /**
     * Refreshes at most one provider per stop, checked in the order Baidu, BatMobi, Facebook,
     * Avazu, which differs from showAd's order. Each branch starts a new load and then sets that
     * provider's loaded flag to false, so a later showAd skips it until the flag is set to true
     * again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (BaiDuAdMaterialPro.getInstance().isLoaded()) {
            // The toast naming the provider appears only in debug mode.
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.showToast("加载素材激励广告：bd");
            }
            BaiDuAdMaterialPro.getInstance().loadAd();
            BaiDuAdMaterialPro.getInstance().setIsLoaded(false);
        } else if (BatMobiAdMaterialPro.getInstance().isLoaded() && BatMobiAdMaterialPro.getInstance().ad_number == 0) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.showToast("加载素材激励广告：bm");
            }
            BatMobiAdMaterialPro.getInstance().initAds(context, "");
            BatMobiAdMaterialPro.getInstance().setIsLoaded(false);
        } else if (FaceBookAdMaterialPro.getInstace().isLoaded()) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.showToast("加载素材激励广告：fb");
            }
            // The Facebook reload takes its placement id version from AdTrafficControl.
            FaceBookAdMaterialPro.getInstace().initNativeAd(context, AdTrafficControl.getInstace().getPlacementIdVersion(), "");
            FaceBookAdMaterialPro.getInstace().setLoaded(false);
        } else if (AvazuAdMaterialPro.getInstance().isLoaded()) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.showToast("加载素材激励广告：av");
            }
            AvazuAdMaterialPro.getInstance().loadAd();
            AvazuAdMaterialPro.getInstance().setIsLoaded(false);
        }
    }
}
