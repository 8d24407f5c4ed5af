/*
 * Shows a dialog that unlocks 1080p export by displaying one native ad taken from whichever of
 * four ad networks already has one cached. The constructor inflates the layout, binds the views,
 * then picks the first loaded source in the order Baidu, Facebook, BatMobi, Avazu. Baidu and
 * BatMobi ads fill the dialog's own views, while Facebook and Avazu ads inflate their own layout
 * into ll_ad. Loading sets shared flags on VideoEditorApplication, AdConfig and AppSettings, and
 * every outcome is reported to Umeng analytics. When the dialog stops, one network still marked
 * loaded is asked for a fresh ad and its loaded flag is cleared.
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
import com.obsavel.videoeditor.ads.AvazuAdExport;
import com.obsavel.videoeditor.ads.BaiDuAdExport;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExport;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExport;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;

/**
 * 1080p解锁激励广告对话框，
 * 依次尝试 baidu、facebook、batmobi、avazu 广告
 */
public class IncentiveAdDialog extends BaseDialog {
    /**
     * Outer ad card; it is shown only when some network reports a loaded ad, and every failure
     * path hides it.
     */
    private LinearLayout ly_ad_view;
    /**
     * Clickable ad body handed to each ad SDK for interaction; the Facebook and Avazu paths
     * replace its children with their own inflated layouts.
     */
    private LinearLayout ll_ad;
    private RelativeLayout rl_ad;
    private TextView tv_app_description;
    private ImageView iv_app_icon;
    private ImageView iv_big_ad;
    private TextView tv_app_name;
    private TextView btn_install;
    private LinearLayout ad_choices;
    private ImageView img_close;
    /**
     * Set true as soon as any network reports loaded, and reset to false whenever the chosen
     * network then yields no usable ad.
     */
    private boolean ad_LOADSUCCESS = false;
    /**
     * Kept for analytics events, string lookup, layout inflation and the reload calls in onStop.
     */
    private Context context;
    private TextView tv_incentive_ad_top_tip;

    /**
     * Constructor.
     *
     * @param context The context to use.  Usually your {@link Application} or
     *                {@link Activity} object.
     */
    public IncentiveAdDialog(Context context,int themeStyle) {
        super(context, themeStyle);

        // The layout must be set first: every findViewById in initViews reads from it, and
        // loadIncentiveAd fills those views, so the three calls must stay in this order.
        setContentView(R.layout.dialog_excitation_ad);
        this.context = context;
        // Touches outside the dialog do not dismiss it; the close icon wired in initViews calls
        // cancel().
        setCanceledOnTouchOutside(false);
        initViews();
        loadIncentiveAd();
        //1080P解锁页面显示
        MobclickAgent.onEvent(this.context,"SUB_PAGE_1080P_SHOW");


    }


    private void initViews() {
        img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        tv_incentive_ad_top_tip = (TextView) findViewById(R.id.tv_incentive_ad_top_tip);
        ly_ad_view = (LinearLayout) findViewById(R.id.ly_ad_view);
        ll_ad = (LinearLayout) findViewById(R.id.ll_ad);
        rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
        // The big image is half of 85% of the screen width tall. For example, a 1080 px width
        // gives 918, and so a height of 459, which is about a 2:1 banner.
        int width = (int)(VideoEditorApplication.getScreenWidth(context,true) * 0.85);
        RelativeLayout.LayoutParams bigAdParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 2);
        iv_big_ad = (ImageView)findViewById(R.id.iv_big_ad);
        iv_big_ad.setLayoutParams(bigAdParams);
        iv_app_icon = (ImageView) findViewById(R.id.iv_app_icon);
        // Weight 17 takes effect only inside rl_ad's LinearLayout parent; the height wraps its
        // content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        rl_ad.setLayoutParams(layoutParams);
        tv_app_description = (TextView) findViewById(R.id.tv_app_description);
        tv_app_name = (TextView) findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
        btn_install = (TextView) findViewById(R.id.btn_install);
        ad_choices = (LinearLayout) findViewById(R.id.ad_choices);
        // The unlock string contains the token "2222", which is replaced with "1080P" at run time.
        tv_incentive_ad_top_tip.setText(context.getString(R.string.exprot_unlock_1080).replace("2222","1080P"));
    }

    /**
     * Displays at most one ad. If none of the four networks reports loaded, it hides the card,
     * logs a failure and returns early. Otherwise it fills the card from the first loaded network
     * only. If that network returns no usable ad, it hides the card and logs a failure for that
     * network, and it does not fall through to the next one.
     */
    private void loadIncentiveAd() {
        if(BaiDuAdExport.getInstance().isLoaded()||FaceBookNativeAdExport.getInstace().isLoaded()||BatMobiNativeAdExport.getInstance().isLoaded()||AvazuAdExport.getInstance().isLoaded()){
            // These shared flags and the export type are set before the chosen ad is checked for
            // content, and no failure branch below resets them.
            VideoEditorApplication.hasIncentiveAd = true;
            VideoEditorApplication.incentiveAdActive = true;
            VideoEditorApplication.incentiveAdReady = true;
            AdConfig.incentiveADType ="download_export_1080p";

            ly_ad_view.setVisibility(View.VISIBLE);
            ad_LOADSUCCESS = true;
            AppSettings.setIncentiveAdState(context,false);

        }else{
            ly_ad_view.setVisibility(View.GONE);
            ad_LOADSUCCESS = false;
            //广告展示失败广告
            MobclickAgent.onEvent(context,"ADS_PAGE_1080P_AD_SHOW_FAILED","三家广告加载失败");
            return;
        }
        // Image loader options built from the small empty-icon drawable and the empty-photo
        // drawable; only the Baidu and BatMobi branches use them.
        DisplayImageOptions imagemini = ImageOptionsUtil.buildDisplayOptions(R.drawable.bg_add_emptyicon, true, true, true);
        DisplayImageOptions imagebig = ImageOptionsUtil.buildDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
        if(BaiDuAdExport.getInstance().isLoaded()){
            LogUtil.d("dialog","BaiDuIncentiveAds");
            DuNativeAd ad = BaiDuAdExport.getInstance().getNativeAd();

            // A Baidu ad with an empty title counts as no content, so the card is hidden even
            // though isLoaded returned true.
            if (ad != null && !TextUtils.isEmpty(ad.getTitle())) {
                MobclickAgent.onEvent(context,"ADS_PAGE_1080P_AD_SHOW_BAIDU_SUCCESS");
                // Each success sends a network-specific event, plus a shared success event tagged
                // with a short code: BD, FB, BM or AV.
                MobclickAgent.onEvent(context, "ADS_PAGE_1080P_AD_SHOW_SUCCESS", "BD");
                // Any earlier view binding is dropped first, and ll_ad is registered only after
                // every field has been filled.
                ad.unregisterView();
                tv_app_name.setText(AdUtil.showAdNametitle(context, ad.getTitle(), "baidu","" + BaiDuAdExport.getInstance().mBaiduAdPid));
                VideoEditorApplication.getInstance().displayImage(ad.getIconUrl(), iv_app_icon, imagemini);
                VideoEditorApplication.getInstance().displayImage(ad.getImageUrl(),iv_big_ad,imagebig);
                tv_app_description.setText(ad.getShortDesc());
                ad.registerViewForInteraction(ll_ad);
            } else {
                ly_ad_view.setVisibility(View.GONE);
                ad_LOADSUCCESS = false;
                MobclickAgent.onEvent(context,"ADS_PAGE_1080P_AD_SHOW_FAILED","baidu广告获取内容失败");
            }
        }else if (FaceBookNativeAdExport.getInstace().isLoaded()) {

            NativeAd mFacebookAd = FaceBookNativeAdExport.getInstace().getNextNativeAd();
            if (mFacebookAd != null ) {
                showFacebookAd(mFacebookAd);
            }else{
                ly_ad_view.setVisibility(View.GONE);
                ad_LOADSUCCESS = false;
                MobclickAgent.onEvent(context,"ADS_PAGE_1080P_AD_SHOW_FAILED","facebook广告获取内容失败");
            }

        }else if (BatMobiNativeAdExport.getInstance().isLoaded()) {
            Ad mBatmobiAd = BatMobiNativeAdExport.getInstance().getNextNativeAd();
            if (mBatmobiAd != null) {
                MobclickAgent.onEvent(context,"ADS_PAGE_1080P_AD_SHOW_BM_SUCCESS");
                MobclickAgent.onEvent(context, "ADS_PAGE_1080P_AD_SHOW_SUCCESS", "BM");
                VideoEditorApplication.getInstance().displayImage(mBatmobiAd.getIcon(), iv_app_icon, imagemini);

                // The first creative of the 320x200 size becomes the big image; the list element
                // is cast to String for the loader.
                VideoEditorApplication.getInstance().displayImage((String) mBatmobiAd.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).get(0), iv_big_ad, imagebig);
                tv_app_name.setText(AdUtil.showAdNametitle(context, mBatmobiAd.getName(), "BM", BatMobiNativeAdExport.getInstance().mBatMobiID));
                tv_app_description.setText(mBatmobiAd.getDescription());
                // Clicks are bound through the BatMobi native ad instance held by the export
                // singleton, which receives both ll_ad and this Ad.
                BatMobiNativeAdExport.getInstance().mBatNativeAd.registerView(ll_ad, mBatmobiAd);
            } else {
                ly_ad_view.setVisibility(View.GONE);
                ad_LOADSUCCESS = false;
                MobclickAgent.onEvent(context,"ADS_PAGE_1080P_AD_SHOW_FAILED","batmobi广告获取内容失败");
            }

        }else if (AvazuAdExport.getInstance().isLoaded()) {
            nativesdk.ad.common.a.d_2 mAvazuNativeAd;
            mAvazuNativeAd = AvazuAdExport.getInstance().getINativeAd();

            if (mAvazuNativeAd != null) {
                showAvazuAd(mAvazuNativeAd);
            } else {
                MobclickAgent.onEvent(context,"ADS_PAGE_1080P_AD_SHOW_FAILED","Avazu广告获取内容失败");
                ly_ad_view.setVisibility(View.GONE);
                ad_LOADSUCCESS = false;
            }

        } else {
            ly_ad_view.setVisibility(View.GONE);
            ad_LOADSUCCESS = false;
            invalidateOptionsMenu();
            MobclickAgent.onEvent(context, "ADS_PAGE_1080P_AD_SHOW_FAILED","五家广告都获取内容失败");
        }

    }
    /**
     * 显示Facebook Native ad
     */
    private void showFacebookAd(NativeAd mFacebookAd) {
        MobclickAgent.onEvent(context, "ADS_PAGE_1080P_AD_SHOW_FB_SUCCESS");
        MobclickAgent.onEvent(context, "ADS_PAGE_1080P_AD_SHOW_SUCCESS", "FB");
        if (mFacebookAd != null) {
            mFacebookAd.unregisterView();
        }
        // This layout replaces the dialog's built-in views inside ll_ad, so the fields bound in
        // initViews are not filled for Facebook ads.
        View adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_watermark, null);
        ll_ad.removeAllViews();
        ll_ad.addView(adView);

        ImageView ivAppIcon = (ImageView) adView.findViewById(R.id.iv_app_icon);
        TextView tvAppName = (TextView) adView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
        // The big image slot here is a MediaView; setNativeAd fills it from the ad object rather
        // than from a URL.
        MediaView ivBigAdImage = (MediaView) adView.findViewById(R.id.iv_big_ad);
        TextView tvAdDescription = (TextView) adView.findViewById(R.id.tv_app_description);
        TextView btnInstall = (TextView) adView.findViewById(R.id.btn_install);
        tvAppName.setText(AdUtil.showAdNametitle(context, mFacebookAd.getAdTitle(), "facebook", FaceBookNativeAdExport.getInstace().mPalcementId));
        tvAdDescription.setText(mFacebookAd.getAdBody());
        btnInstall.setText(mFacebookAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(mFacebookAd.getAdIcon(), ivAppIcon);
        ivBigAdImage.setNativeAd(mFacebookAd);
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices);
        AdChoicesView adChoicesView = new AdChoicesView(context, mFacebookAd, true);
        adChoicesContainer.addView(adChoicesView);
        // 注册 native ad 对象以及容器布局中的可点击View,ll_ad为可点击广告子View的父View
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adChoicesView);
        clickViews.add(ll_ad);
        // ll_ad is both the registered container and an entry in the click list, so taps on the
        // card, as well as on the AdChoices icon, are handled by the ad.
        mFacebookAd.registerViewForInteraction(ll_ad, clickViews);
        ll_ad.removeAllViews();
        ll_ad.addView(adView);
    }

    /**
     * 显示Avazu广告
     *
     * @param mAvazuNativeAd
     */
    private void showAvazuAd(nativesdk.ad.common.a.d_2 mAvazuNativeAd) {
        MobclickAgent.onEvent(context, "ADS_PAGE_1080P_AD_SHOW_AVAZU_SUCCESS");
        MobclickAgent.onEvent(context, "ADS_PAGE_1080P_AD_SHOW_SUCCESS", "AV");
        //native ad view
        View adView = LayoutInflater.from(context).inflate(R.layout.avazu_native_watermark, null);
        BasicLazyLoadImageView mIconView = (BasicLazyLoadImageView) adView.findViewById(R.id.avazu_iv_app_icon);
        mIconView.a(mAvazuNativeAd.d());
        // set title
        TextView mTitleView = (TextView) adView.findViewById(R.id.avazu_tv_app_name);
        mTitleView.setText(AdUtil.showAdNametitle(context,mAvazuNativeAd.e(),"av",""+ AvazuAdExport.getInstance().mAvUnitId));
        // set description
        TextView descView = (TextView) adView.findViewById(R.id.avazu_tv_app_description);
        descView.setText(mAvazuNativeAd.h());

        BasicLazyLoadImageView mImgView = (BasicLazyLoadImageView) adView.findViewById(R.id.avazu_iv_big_ad);

        // Uses the same sizing as initViews, so a 1080 px screen width again gives a 459 px tall
        // image; the size is set before the image is requested.
        int width = (int)(VideoEditorApplication.getScreenWidth(context,true) * 0.85);
        RelativeLayout.LayoutParams bigAdParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 2);
        mImgView.setLayoutParams(bigAdParams);
        mImgView.a(mAvazuNativeAd.c());


        mAvazuNativeAd.a(false);
        mAvazuNativeAd.a(adView);
        ll_ad.removeAllViews();
        ll_ad.addView(adView);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (BaiDuAdExport.getInstance().isLoaded()) {
            // When Tools.isDebugMode is true, a toast names the network being reloaded.
            if(Tools.isDebugMode(VideoEditorApplication.getInstance())){
                ToastUtil.showToast("加载1080p激励广告：bd");
            }
            BaiDuAdExport.getInstance().loadAd();
            BaiDuAdExport.getInstance().setIsLoaded(false);
        }else if (BatMobiNativeAdExport.getInstance().isLoaded() && BatMobiNativeAdExport.getInstance().ad_number == 0) {
            if(Tools.isDebugMode(VideoEditorApplication.getInstance())){
                ToastUtil.showToast("加载1080p激励广告：bm");
            }
            BatMobiNativeAdExport.getInstance().initAds(context, "");
            BatMobiNativeAdExport.getInstance().setIsLoaded(false);

        }else if (FaceBookNativeAdExport.getInstace().isLoaded()) {
            if(Tools.isDebugMode(VideoEditorApplication.getInstance())){
                ToastUtil.showToast("加载1080p激励广告：fb");
            }
            // The Facebook reload passes the placement id version taken from AdTrafficControl.
            FaceBookNativeAdExport.getInstace().initNativeAd(context, AdTrafficControl.getInstace().getPlacementIdVersion(), "");
            FaceBookNativeAdExport.getInstace().setLoaded(false);

        }else if (AvazuAdExport.getInstance().isLoaded()) {
            if(Tools.isDebugMode(VideoEditorApplication.getInstance())){
                ToastUtil.showToast("加载1080p激励广告：av");
            }
            AvazuAdExport.getInstance().loadAd();
            AvazuAdExport.getInstance().setIsLoaded(false);
        }


    }
}
