/*
 * Builds a non-cancelable dialog that offers an incentive to unlock material by showing one native
 * ad, picked from whichever of four ad providers (Baidu, Facebook, BatMobi, Avazu) reports a
 * loaded ad. The constructor inflates the layout, initViews finds and sizes the shared ad views,
 * and showAd fills them. For the Baidu and BatMobi ads, showAd fills those views directly.
 * Facebook and Avazu ads are handed to helpers that inflate their own layouts into adLayout. Every
 * outcome is logged to Umeng analytics. When the dialog stops, onStop asks one provider that is
 * still flagged as loaded to fetch a fresh ad and clears its loaded flag.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.mnt.Ad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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

public class ExcitationAdDialog extends BaseDialog {

    /**
     * Container that every ad is registered on for clicks; the Facebook and Avazu paths replace
     * all of its children with their own inflated layout.
     */
    private LinearLayout adLayout;
    /**
     * Outer ad area, hidden on every path where no ad content can be shown, so the dialog then
     * shows only its tip text and close button.
     */
    private LinearLayout ly_ad_view;
    private ImageView img_close;
    private Context context;
    private ImageView appIconImage;
    private ImageView bigAdImage;
    private RelativeLayout adRelativeLayout;
    private TextView appNameText, appDescriptionText, btn_install;
    private LinearLayout ad_choices;
    private TextView tv_incentive_ad_top_tip;

    /**
     * The order matters: the layout must be set before initViews can find views, and initViews
     * must run before showAd because showAd writes into the fields it assigns.
     */
    public ExcitationAdDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_excitation_ad);
        this.context = context;
        // Only the close button dismisses the dialog, via cancel().
        setCanceledOnTouchOutside(false);
        initViews();
        showAd();
        MobclickAgent.onEvent(this.context, "SUB_PAGE_MATERIAL_SHOW", "Editor-fx");

    }

    /**
     * Looks up every view once and sizes the image areas; these fields are then shared by showAd
     * and the Baidu and BatMobi paths.
     */
    private void initViews() {
        img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        tv_incentive_ad_top_tip = (TextView) findViewById(R.id.tv_incentive_ad_top_tip);
        String template_material = context.getString(R.string.play_ad_title_name_material);
        // Builds the tip by replacing every literal "2222" in the unlock string with the material
        // title string.
        tv_incentive_ad_top_tip.setText(context.getString(R.string.exprot_unlock_1080).replace("2222", template_material));

        ly_ad_view = (LinearLayout) findViewById(R.id.ly_ad_view);
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        adRelativeLayout = (RelativeLayout) findViewById(R.id.rl_ad);
        // The ad image is 85% of the screen width wide with half that as its height; for a 1080 px
        // wide screen that is 918, giving a height of 459 px.
        int screenWidth = (int) (VideoEditorApplication.getScreenWidth(context, true) * 0.85);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                screenWidth / 2);
        bigAdImage = (ImageView) findViewById(R.id.iv_big_ad);
        bigAdImage.setLayoutParams(layoutParams);
        appIconImage = (ImageView) findViewById(R.id.iv_app_icon);
        // Full width, wrap-content height, with a layout weight of 17 inside the parent
        // LinearLayout.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        adRelativeLayout.setLayoutParams(mLayoutParams);
        appDescriptionText = (TextView) findViewById(R.id.tv_app_description);
        // This id is taken from com.mobvista.msdk.appwall.R, not the app's R; showFacebookAd looks
        // up the same id in its own layout.
        appNameText = (TextView) findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
        btn_install = (TextView) findViewById(R.id.btn_install);
        ad_choices = (LinearLayout) findViewById(R.id.ad_choices);
    }

    /**
     * Chooses one provider in a fixed order of Baidu, Facebook, BatMobi, then Avazu, and uses only
     * the first one whose isLoaded() is true. A loaded flag with no usable ad hides the ad area
     * and logs a failure event whose label names the provider.
     */
    private void showAd() {
        // The incentive flags below are set only when at least one provider reports a loaded ad.
        // If none does, the outer else hides the ad area and logs one failure event.
        if (BaiDuAdMaterialPro.getInstance().isLoaded() || FaceBookAdMaterialPro.getInstace().isLoaded()
                || BatMobiAdMaterialPro.getInstance().isLoaded() || AvazuAdMaterialPro.getInstance().isLoaded()) {
            // These global settings record that the current incentive is for downloading material:
            // the material flag is raised, and the other two incentive flags and the saved flag
            // are cleared.
            AdConfig.incentiveADType = "download_pro_material";
            VideoEditorApplication.materialIncentiveAdFlag = true;
            VideoEditorApplication.secondIncentiveAdFlag = false;
            VideoEditorApplication.thirdIncentiveAdFlag = false;
            ly_ad_view.setVisibility(View.VISIBLE);
            AppSettings.setIncentiveAdState(context, false);
            DisplayImageOptions displayOptions = ImageOptionsUtil.getDisplayOptions(R.drawable.bg_add_emptyicon,
                    true, true, true);
            DisplayImageOptions displayImgOptions = ImageOptionsUtil.getDisplayOptions(R.drawable.exit_empty_photo,
                    true, true, true);
            // Each success path logs three events: one specific to the provider, one shared
            // success event labeled with the provider code, and one tied to this dialog (the _FX
            // suffix).
            if (BaiDuAdMaterialPro.getInstance().isLoaded()) {
                LogUtil.d("dialog", "BaiDuIncentiveAds");
                DuNativeAd duNativeAd = BaiDuAdMaterialPro.getInstance().getNativeAd();
                // A Baidu ad with an empty title counts as a failure, even when the ad object
                // exists.
                if (duNativeAd != null && !TextUtils.isEmpty(duNativeAd.getTitle())) {
                    MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_BAIDU_SUCCESS");
                    //共有
                    MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS", "BD");
                    //独立
                    MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_FX", "BD");
                    // Any earlier view binding is removed before the ad is registered on adLayout,
                    // so this dialog's container is the one that receives its clicks.
                    duNativeAd.unregisterView();
                    String adPidForShow = "" + BaiDuAdMaterialPro.getInstance().mBaiduAdPid;
                    appNameText.setText(
                            AdUtil.showAdNametitle(context, duNativeAd.getTitle(), "baidu", adPidForShow));
                    VideoEditorApplication.getInstance().displayImage(duNativeAd.getIconUrl(), appIconImage, displayOptions);
                    VideoEditorApplication.getInstance().displayImage(duNativeAd.getImageUrl(), bigAdImage, displayImgOptions);
                    appDescriptionText.setText(duNativeAd.getShortDesc());
                    duNativeAd.registerViewForInteraction(adLayout);
                } else {
                    ly_ad_view.setVisibility(View.GONE);
                    MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "baidu广告获取内容失败");
                }
            } else if (FaceBookAdMaterialPro.getInstace().isLoaded()) {
                // getNextNativeAd may return null even though the provider reports loaded; that
                // case hides the ad area.
                NativeAd mNativeAd = FaceBookAdMaterialPro.getInstace().getNextNativeAd();
                if (mNativeAd != null) {
                    showFacebookAd(mNativeAd);
                } else {
                    ly_ad_view.setVisibility(View.GONE);
                    MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "facebook广告获取内容失败");
                }
            } else if (BatMobiAdMaterialPro.getInstance().isLoaded()) {
                Ad mNativeAd = BatMobiAdMaterialPro.getInstance().getNextNativeAd();
                if (mNativeAd != null) {
                    MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_BM_SUCCESS");
                    //共有
                    MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS", "BM");
                    //独立
                    MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_FX", "BM");

                    VideoEditorApplication.getInstance().displayImage(mNativeAd.getIcon(),
                            appIconImage,
                            displayOptions);
                    // Shows the first 320x200 creative as the big image, so the ad must carry at
                    // least one creative of that size or get(0) throws.
                    VideoEditorApplication.getInstance().displayImage((String) mNativeAd.getCreatives(Ad
                                    .AD_CREATIVE_SIZE_320X200).
                                    get(0),
                            bigAdImage,
                            displayImgOptions);
                    appNameText.setText(
                            AdUtil.showAdNametitle(context, mNativeAd.getName(), "BM", BatMobiAdMaterialPro.getInstance().mBatMobiID));
                    appDescriptionText.setText(
                            mNativeAd.getDescription());
                    // Clicks are registered through the provider's shared mBatNativeAd, with
                    // adLayout as the view and this ad as the content.
                    BatMobiAdMaterialPro.getInstance().mBatNativeAd.registerView(adLayout, mNativeAd);
                } else {
                    ly_ad_view.setVisibility(View.GONE);
                    MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "batmobi广告获取内容失败");
                }
            } else if (AvazuAdMaterialPro.getInstance().isLoaded()) {
                // The Avazu ad comes from getINativeAd rather than a next-ad call; a null result
                // hides the ad area.
                nativesdk.ad.common.a.d_2 mAvazuNativeAd = AvazuAdMaterialPro.getInstance().getINativeAd();
                if (mAvazuNativeAd != null) {
                    showAvazuAd(mAvazuNativeAd);
                } else {
                    MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "Avazu广告获取内容失败");
                    ly_ad_view.setVisibility(View.GONE);
                }
            } else {
                ly_ad_view.setVisibility(View.GONE);
                MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "五家广告都获取内容失败");
            }
        } else {
            ly_ad_view.setVisibility(View.GONE);
            MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_FAILED", "三家广告加载失败");
        }
    }

    /**
     * Swaps the contents of adLayout for a Facebook-specific layout, fills it from the NativeAd,
     * and registers the AdChoices icon and the container as clickable. The local view variables
     * shadow the dialog's fields of the same names.
     */
    private void showFacebookAd(NativeAd mNativeAd) {
        MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_FB_SUCCESS");
        //共有
        MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS", "FB");
        //独立
        MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_FX", "FB");
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
        }
        // The inflated view replaces everything in adLayout, so the static icon, image and text
        // fields set up in initViews are no longer displayed on this path.
        View adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_watermark, null);
        adLayout.removeAllViews();
        adLayout.addView(adView);

        ImageView iv_app_icon = (ImageView) adView.findViewById(R.id.iv_app_icon);
        TextView tv_app_name = (TextView) adView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
        MediaView nativeAdImage = (MediaView) adView.findViewById(R.id.iv_big_ad);
        TextView tv_app_description = (TextView) adView.findViewById(R.id.tv_app_description);
        TextView btn_install = (TextView) adView.findViewById(R.id.btn_install);

        tv_app_name.setText(
                AdUtil.showAdNametitle(context, mNativeAd.getAdTitle(), "facebook", FaceBookAdMaterialPro.getInstace().mPalcementId));
        tv_app_description.setText(mNativeAd.getAdBody());
        btn_install.setText(mNativeAd.getAdCallToAction());

        // The big image slot in this layout is a MediaView, so it is fed the whole NativeAd
        // instead of an image URL, while the icon is downloaded into an ImageView.
        NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), iv_app_icon);
        //播放器
        nativeAdImage.setNativeAd(mNativeAd);
        LinearLayout ad_choices = (LinearLayout) adView.findViewById(R.id.ad_choices);
        AdChoicesView adChoicesView = new AdChoicesView(context, mNativeAd, true);
        ad_choices.addView(adChoicesView);
        // Register the AdChoices view and the ad container for clicks
        List<View> mAdViews = new ArrayList<View>();
        // Both the AdChoices icon and the whole container are passed as clickable views for the
        // ad.
        mAdViews.add(adChoicesView);
        mAdViews.add(adLayout);
        mNativeAd.registerViewForInteraction(adLayout, mAdViews);
        adLayout.removeAllViews();
        adLayout.addView(adView);
    }

    /**
     * Inflates the Avazu layout, fills its icon, title, description, button text and big image
     * from the ad, hands the view to the ad object, and then makes it the only child of adLayout.
     */
    private void showAvazuAd(nativesdk.ad.common.a.d_2 mAvazuAd) {
        MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_AVAZU_SUCCESS");
        //共有
        MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS", "AV");
        //独立
        MobclickAgent.onEvent(this.context, "ADS_PAGE_MATERIAL_AD_SHOW_SUCCESS_FX", "AV");
        View avazuView = LayoutInflater.from(context).inflate(R.layout.avazu_native_watermark, null);
        BasicLazyLoadImageView avazuIvIcon = (BasicLazyLoadImageView) avazuView.findViewById(R.id.avazu_iv_app_icon);
        avazuIvIcon.a(mAvazuAd.d());
        TextView tv_av_app_name = (TextView) avazuView.findViewById(R.id.avazu_tv_app_name);
        String unitId = "" + AvazuAdMaterialPro.getInstance().mAvUnitId;
        tv_av_app_name.setText(AdUtil.showAdNametitle(context, mAvazuAd.e(), "av", unitId));
        ((TextView) avazuView.findViewById(R.id.avazu_tv_app_description)).setText(mAvazuAd.h());
        ((TextView) avazuView.findViewById(R.id.avazu_btn_install)).setText(mAvazuAd.f());
        BasicLazyLoadImageView avazuIvBigAd = (BasicLazyLoadImageView) avazuView.findViewById(R.id.avazu_iv_big_ad);
        // Applies the same size as in initViews, 85% of the screen width wide with half of that as
        // height, because this layout has its own image view.
        int screenWidth = (int) (VideoEditorApplication.getScreenWidth(context, true) * 0.85);
        avazuIvBigAd.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                screenWidth / 2));
        avazuIvBigAd.a(mAvazuAd.c());
        mAvazuAd.a(false);
        mAvazuAd.a(avazuView);
        // Replacing the children of adLayout means only the Avazu view is visible.
        adLayout.removeAllViews();
        adLayout.addView(avazuView);
    }

    /**
     * Starts a reload for the first provider still flagged as loaded, checking Baidu, then
     * BatMobi, then Facebook, then Avazu, which is not the order showAd uses. Only that one
     * provider is reloaded, and its loaded flag is cleared after the reload call. A toast names
     * the provider only when Tools.isDebugMode reports debug mode.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //当激励广告消失,重新加载激励广告
        if (BaiDuAdMaterialPro.getInstance().isLoaded()) {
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
            // Facebook is re-initialized with the placement id version from AdTrafficControl, not
            // through a plain loadAd call.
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
