/*
 * Builds, shows and returns the app's exit dialog. Its ad slot is filled from the first exit-ad
 * singleton that reports a loaded ad, checked in this order: Baidu, BatMobi, Avazu, AdMob,
 * Facebook. The dialog also has a row that turns the fast-charge setting on or off, and that
 * setting is stored in AppSettings. The confirm button ends the process. Dismissing the dialog
 * logs statistics and starts reloading the ad for some providers. The private helpers inflate
 * AdMob or Facebook ad layouts into the shared ll_ad container and replace whatever it held.
 */
package com.obsavel.videoeditor.ads.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ExcitationAdDialog2;
import com.obsavel.videoeditor.activity.ExportGifAdDialog;
import com.obsavel.videoeditor.activity.IncentiveAdDialog;
import com.obsavel.videoeditor.activity.MaterialAdDialog;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.AdMobAdExitHome;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.AvazuAdExit;
import com.obsavel.videoeditor.ads.BaiduAdExitHome;
import com.obsavel.videoeditor.ads.BatMobiAdExitHome;
import com.obsavel.videoeditor.ads.FaceBookAdExitHome;
import com.obsavel.videoeditor.ads.adinterface.AdDiaLogListener;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.view.RobotoMediumButton;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.a.d_2;
import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;

import org.json.JSONObject;

/**
 * Holds no fields, and each call inflates a fresh layout and dialog, so nothing carries over
 * between calls except what the ad singletons and AppSettings store.
 */
public class DialogAdUtils {

    /**
     * The unlock ad dialog of the feature a VIP page was opened for: "ex1080p" (1080p export), "exgif" (GIF
     * export), "mosaic" or "promaterials" (pro materials), for the caller to show. With no ad to show the
     * listener hears onShowDialogFail and null is returned; otherwise it hears onShowAd and onDialogDismiss.
     */
    public static Dialog toggleAdDialog(Context context, final AdDiaLogListener listener, final String dialogName) {
        Dialog dialog = null;
        if ("ex1080p".equals(dialogName)) {
            dialog = new IncentiveAdDialog(context, R.style.fade_dialog_style);
        } else if ("exgif".equals(dialogName)) {
            dialog = new ExportGifAdDialog(context, R.style.fade_dialog_style, true);
        } else if ("mosaic".equals(dialogName)) {
            dialog = new ExcitationAdDialog2(context, R.style.fade_dialog_style);
        } else if ("promaterials".equals(dialogName)) {
            dialog = new MaterialAdDialog(context, R.style.fade_dialog_style);
        }
        // Each of these dialogs hides its ad card when none of its networks has an ad.
        if (dialog == null || dialog.findViewById(R.id.ly_ad_view).getVisibility() != View.VISIBLE) {
            listener.onShowDialogFail(dialogName);
            return null;
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                listener.onShowAd(dialogName);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onDialogDismiss(dialogName);
            }
        });
        return dialog;
    }


    /**
     * ExitAd对话框
     *
     * @param context            语言上下文
     * @param partConfirmListner 确定点击操作
     * @param partCancelListner  取消点击操作
     */
    public static Dialog toggleExitAdDialog(final Context context,
                                            View.OnClickListener partConfirmListner,
                                            View.OnClickListener partCancelListner, boolean isEnableNative) {
        // For a 1080-pixel screen the dialog width is (int)(1080 * 0.85) = 918, which is reused
        // below for the ad image sizes.
        int mScreenWidth = VideoEditorApplication.getScreenWidth(context, true);
        int mScreenDialogWidth = (int) (mScreenWidth * 0.85);
        // The layout is inflated with a null parent, so its root layout attributes are not applied
        // until the dialog sets it as content.
        View contentView = LayoutInflater.from(context).inflate(R.layout.app_ad_exit_home, null);
        final LinearLayout adLayout = (LinearLayout) contentView.findViewById(R.id.ll_exit_ad_view);
        final ImageView powerOff = (ImageView) contentView.findViewById(R.id.tv_exit_power_off);
        final LinearLayout exitAdLayout = (LinearLayout) contentView.findViewById(R.id.la_exit_power_off);

        final Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        // The content view must be set before the dialog.findViewById calls below, or those
        // lookups find nothing.
        dialog.setContentView(contentView);

        ImageView top_icon = (ImageView) dialog.findViewById(R.id.iv_top_icon);
        TextView ad_title = (TextView) dialog.findViewById(R.id.tv_ad_title);
        // The isEnableNative flag only switches the header icon and title; ad selection below runs
        // the same either way.
        if (isEnableNative) {
            top_icon.setImageResource(R.mipmap.ic_launcher);
            ad_title.setText(context.getString(R.string.ads_exit_home_title));
        } else {
            top_icon.setImageResource(R.drawable.bg_ad_gift);
            ad_title.setText(context.getString(R.string.exit_ad_title_name));
        }

        // Each click reads the stored setting, flips it and swaps the checkbox image, so the image
        // always reflects the saved value rather than a local flag.
        powerOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppSettings.isPowerSwitchOn(context)) {
                    powerOff.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox));
                    AppSettings.setPowerSwitchOn(context, false);
                } else {
                    powerOff.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_press));
                    AppSettings.setPowerSwitchOn(context, true);
                }
            }
        });

        // The toggle row appears only when fast charge is supported, its switch is enabled and the
        // setting is currently off. Showing the row also turns the setting on and clears the
        // first-show flag, so on the next dialog isFastChargeOn is true and the row stays hidden.
        if (AppSettings.isFastChargeSupported(context) && AppSettings.isPowerAdEnabled(context)) {
            if (!AppSettings.isPowerSwitchOn(context)) {
                //既不是中文也不是英语时默认打开锁屏
                if (!LocaleUtil.getLocaleTag().equals("zh-CN")
                        && !LocaleUtil.getLocaleTag().equals("zh-TW")
                        && !LocaleUtil.getLocaleTag().equals("zh-HK")
                        && !LocaleUtil.getLanguage().equals("en")) {
                    // Example: with languageCode "de" this branch runs, so the row is shown with
                    // the checkbox pressed and the setting saved as on.
                    exitAdLayout.setVisibility(View.VISIBLE);
                    powerOff.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_press));
                    AppSettings.setPowerSwitchOn(context, true);
                    AppSettings.setFastChargeFirstShow(context, false);
                } else {
                    // For Chinese or English users the row is shown and preselected only once,
                    // while the first-show flag is still set; after that it stays hidden until the
                    // setting is turned off again.
                    if (AppSettings.isFastChargeFirstShow(context)) {
                        //中文或英语 并且从未选择过状态再打开功能默认开启
                        exitAdLayout.setVisibility(View.VISIBLE);
                        powerOff.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_press));
                        AppSettings.setPowerSwitchOn(context, true);
                        AppSettings.setFastChargeFirstShow(context, false);
                    } else {
                        exitAdLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                exitAdLayout.setVisibility(View.GONE);
            }
        } else {
            exitAdLayout.setVisibility(View.GONE);
        }

        final int mAdWidth = mScreenDialogWidth;
        // Example: with a dialog width of 918 the height is 918 * 2 / 5 = 367 (integer division),
        // so this RelativeLayout params object (918 x 367) is passed to the AdMob and Facebook
        // helpers for their big image.
        final int mAdHeight = mAdWidth * 2 / 5;
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mAdWidth, mAdHeight);
        //最终显示的是那个广告
        //除AV以外的广告 （大额广告）
        LinearLayout ll_ad = (LinearLayout) contentView.findViewById(R.id.ll_ad);
        RelativeLayout rl_ad = (RelativeLayout) contentView.findViewById(R.id.rl_ad);
        //AvAd
        LinearLayout ll_ad_av = (LinearLayout) contentView.findViewById(R.id.ll_ad_av);
        RelativeLayout rl_ad_av = (RelativeLayout) contentView.findViewById(R.id.rl_ad_av);

        final int mBigAvAdWidth = (int) (mScreenWidth * 0.85);
        // Example: with a 1080 screen, 918 / 2 = 459, so the big images use full width and a
        // height of 459.
        final int mBigAvAdHeight = mBigAvAdWidth / 2;
        final RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBigAvAdHeight);

        // The Avazu container starts hidden; only the Avazu branch makes it visible and hides
        // ll_ad instead.
        ll_ad_av.setVisibility(View.GONE);
        final ImageView iv_big_ad = (ImageView) contentView.findViewById(R.id.iv_big_ad);
        iv_big_ad.setLayoutParams(llp);
        final ImageView iv_app_icon = (ImageView) contentView.findViewById(R.id.iv_app_icon);

        // Both default ad containers get the same weight of 17 inside their LinearLayout parent.
        rl_ad.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f));
        ll_ad.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f));

        final TextView tv_app_description = (TextView) contentView.findViewById(R.id.tv_app_description);
        // This id comes from a library's R class rather than the app's, so the inflated layout
        // must contain a view with that id or the lookup returns null.
        final TextView tv_app_name = (TextView) contentView.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
        final Button btn_install = (Button) contentView.findViewById(R.id.btn_install);

        // The first options object is used for big ad images with exit_empty_photo as its
        // drawable, and the second is used for app icons.
        DisplayImageOptions mImageDrawableOptions = ImageOptionsUtil.getDisplayOptions(
                R.drawable.exit_empty_photo, true, true, true);
        DisplayImageOptions mImageDrawableNativeOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .cacheOnDisk(true).build();

        // Only the first provider whose isLoaded() is true is used. If its ad object turns out to
        // be null, ll_ad is hidden and later providers are not tried.
        if (BaiduAdExitHome.getInstance().isLoaded()) {
            final DuNativeAd mDuSplashAd = BaiduAdExitHome.getInstance().getNativeAd();
            if (mDuSplashAd != null) {
                // The ad comes from a singleton, so any earlier view binding is dropped before the
                // new ll_ad is registered for clicks.
                mDuSplashAd.unregisterView();
                VideoEditorApplication.getInstance().displayImage(mDuSplashAd.getImageUrl(),
                        iv_big_ad, mImageDrawableOptions);
                VideoEditorApplication.getInstance().displayImage(mDuSplashAd.getIconUrl(), iv_app_icon,
                        mImageDrawableNativeOptions);
                // Concatenating with "" turns the stored id into a String for
                // AdUtil.showAdNametitle, which also receives the network tag.
                tv_app_name.setText(AdUtil.showAdNametitle(context, mDuSplashAd.getTitle(), "baidu", BaiduAdExitHome.getInstance().mBaiduID + ""));
                tv_app_description.setText(mDuSplashAd.getShortDesc());
                btn_install.setText(mDuSplashAd.getCallToAction());
                mDuSplashAd.registerViewForInteraction(ll_ad);
            } else {
                ll_ad.setVisibility(View.GONE);
            }
        } else if (BatMobiAdExitHome.getInstance().isLoaded()) {
            // getNextNativeAd is called once, and its result feeds the creative image, icon, texts
            // and view registration below.
            final Ad mAd = BatMobiAdExitHome.getInstance().getNextNativeAd();
            if (mAd != null) {
                if (mAd != null) {
                    // The first creative listed for the 320x200 size is shown as the big image.
                    if (!mAd.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).isEmpty()) {
                        VideoEditorApplication.getInstance().displayImage(mAd.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).get(0),
                                iv_big_ad, mImageDrawableOptions);
                    }
                    VideoEditorApplication.getInstance().displayImage(mAd.getIcon(), iv_app_icon,
                            mImageDrawableNativeOptions);
                    tv_app_name.setText(AdUtil.showAdNametitle(context, mAd.getName(), "BM", BatMobiAdExitHome.getInstance().mBatMobiID + ""));
                    tv_app_description.setText(mAd.getDescription());
                    // An app type of 2 labels the button with the literal "Install"; any other
                    // type shows "Check". Neither string is localized.
                    btn_install.setText(mAd.getAppType() == 2 ? "Install" : "Check");
                    // Registration goes through the singleton's mBatNativeAd, binding the whole
                    // ll_ad container to this ad.
                    BatMobiAdExitHome.getInstance().mBatNativeAd.registerView(ll_ad, mAd);
                }
            } else {
                ll_ad.setVisibility(View.GONE);
            }
        } else if (AvazuAdExit.getInstance().isLoaded()) {
            final d_2 mINativeAd = AvazuAdExit.getInstance().getINativeAd();
            if (mINativeAd != null) {
                // The Avazu ad uses its own container with separate view ids, so the default ll_ad
                // is hidden while it shows.
                ll_ad_av.setVisibility(View.VISIBLE);
                ll_ad.setVisibility(View.GONE);
                ll_ad_av.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f));
                rl_ad_av.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f));
                TextView mAvAdName = (TextView) contentView.findViewById(R.id.tv_app_name_av);
                mAvAdName.setText(AdUtil.showAdNametitle(context, mINativeAd.e(), "av", AvazuAdExit.getInstance().mAvUnitId + ""));
                TextView mAvAdDes = (TextView) contentView.findViewById(R.id.tv_app_description_av);
                mAvAdDes.setText(mINativeAd.h());
                Button mAvAdBtn = (Button) contentView.findViewById(R.id.btn_install_av);
                mAvAdBtn.setText(mINativeAd.f());
                //cover_image
                BasicLazyLoadImageView mAvBigAd = (BasicLazyLoadImageView) contentView.findViewById(R.id.iv_big_ad_av);
                // The big image reuses the llp params (full width, height half of 85% of the
                // screen).
                mAvBigAd.setLayoutParams(llp);
                mAvBigAd.a(mINativeAd.c());
                //icon_image
                BasicLazyLoadImageView mAvAdIcon = (BasicLazyLoadImageView) contentView.findViewById(R.id.iv_app_icon_av);
                mAvAdIcon.a(mINativeAd.d());
                //初始化广告事件
                mINativeAd.a(false);
                mINativeAd.a(ll_ad_av);
            } else {
                ll_ad.setVisibility(View.GONE);
            }
        } else if (AdMobAdExitHome.getInstance().isLoaded()) {
            // Both AdMob formats are read, and an app-install ad wins over a content ad when both
            // are present.
            NativeAppInstallAd mNativeAppInstallAd = AdMobAdExitHome.getInstance().getNativeAppInstallAd();
            NativeContentAd mNativeContentAd = AdMobAdExitHome.getInstance().mNativeContentAd;
            if (mNativeAppInstallAd != null) {
                showAdMobInstallAd(context, ll_ad, mNativeAppInstallAd, lp);
            } else if (mNativeContentAd != null) {
                showAdMobContentAd(context, ll_ad, mNativeContentAd, lp);
            } else {
                ll_ad.setVisibility(View.GONE);
            }
        } else if (FaceBookAdExitHome.getInstance().isLoaded()) {
            // Only the Facebook branch has no else, so a null ad here leaves ll_ad with its
            // default layout.
            final NativeAd mNextNativeAd = FaceBookAdExitHome.getInstance().getNextNativeAd();
            if (mNextNativeAd != null) {
                showFaceBookAd(context, mNextNativeAd, ll_ad, lp);
            }
        } else {
            // When no provider reports a loaded ad, the ad area is hidden and only the header and
            // buttons remain.
            ll_ad.setVisibility(View.GONE);
        }

        TextView confirmBtn = (TextView) dialog.findViewById(R.id.exit_confirmation);

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The activity list is cleared and the running flag is saved before System.exit,
                // because nothing after that call runs.
                VideoEditorApplication.getActivityList().clear();
                //退出程序时，APP不在前台运行的标识。
                VideoEditorPrefs.setAppRunning(VideoEditorApplication.getInstance(), "false");
                // Ends the whole process, so the activity lifecycle callbacks are not run
                // afterwards.
                System.exit(0);
            }
        });

        // 快充功能统计
        dialog.show();
        // Fires on any dismissal, including outside touches (enabled above) and the confirm
        // button's dismiss call.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The statistics event is sent only when the toggle row is visible and the
                // setting is on at the moment of dismissal.
                if (exitAdLayout.getVisibility() == View.VISIBLE && AppSettings.isPowerSwitchOn(context)) {
                    MobclickAgent.onEvent(context, "FAST_CHARGE_ON", "退出广告打开");
                    // Building the JSON payload is wrapped so that a failure only prints a stack
                    // trace and does not stop the reload step below.
                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("是否打开锁屏", "是");
                        StatisticsUtil.trackEvent("锁屏相关事件", jObject);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                //提前进行广告加载
                if (BaiduAdExitHome.getInstance().isLoaded()) {

                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.show("加载退出广告：bd");
                    }
                    // The loaded flag is cleared before loading starts, so the next dialog skips
                    // this provider until a new ad sets the flag again.
                    BaiduAdExitHome.getInstance().setIsLoaded(false);
                    BaiduAdExitHome.getInstance().loadAd();
                } else if (BatMobiAdExitHome.getInstance().isLoaded()) {
                    // BatMobi reloads only when its ad_number field is 0; otherwise its loaded
                    // flag stays true and the next dialog calls getNextNativeAd again.
                    if (BatMobiAdExitHome.getInstance().ad_number == 0) {
                        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                            ToastUtil.show("加载退出广告：bm");
                        }
                        BatMobiAdExitHome.getInstance().setIsLoaded(false);
                        BatMobiAdExitHome.getInstance().initAds(context, "");
                    }
                } else if (AvazuAdExit.getInstance().isLoaded()) {

                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.show("加载退出广告：av");
                    }
                    AvazuAdExit.getInstance().setIsLoaded(false);
                    // Avazu is reloaded through initAd with the dialog's context and an empty
                    // second argument.
                    AvazuAdExit.getInstance().initAd(context, "");
                }

            }
        });
        // The dialog is already showing when returned, so callers get a handle for later dismissal
        // rather than something to show.
        return dialog;
    }

    /**
     * Inflates the AdMob install-ad layout and assigns each asset view to the
     * NativeAppInstallAdView before filling it from the ad. The ad is attached only after all the
     * views are set, and then the result replaces the contents of ll_ad.
     */
    private static void showAdMobInstallAd(Context context, LinearLayout ll_ad, NativeAppInstallAd mNativeAppInstallAd,
                                           RelativeLayout.LayoutParams lp) {
        View mAdMobInstallAdView = LayoutInflater.from(context).inflate(R.layout.item_exit_home_admob_instanll, null);
        NativeAppInstallAdView installAdView_MrIncredible = (NativeAppInstallAdView) mAdMobInstallAdView.findViewById(R.id.adview_admob_install_exit);
        if (mNativeAppInstallAd != null) {
            ((TextView) (installAdView_MrIncredible.findViewById(R.id.admob_ad_sponsored))).setText("AD");
            installAdView_MrIncredible.setHeadlineView(installAdView_MrIncredible.findViewById(R.id.admob_tv_app_name));
            installAdView_MrIncredible.setBodyView(installAdView_MrIncredible.findViewById(R.id.admob_tv_app_description));
            installAdView_MrIncredible.setCallToActionView(installAdView_MrIncredible.findViewById(R.id.admob_btn_install));
            installAdView_MrIncredible.setIconView(installAdView_MrIncredible.findViewById(R.id.admob_iv_app_icon));
            // The setters must run before the getters below, which return the views assigned here.
            installAdView_MrIncredible.setImageView(installAdView_MrIncredible.findViewById(R.id.admob_iv_big_ad));
            ((TextView) (installAdView_MrIncredible.getHeadlineView())).setText(AdUtil.showAdNametitle(context, mNativeAppInstallAd.getHeadline() + "", "admob", AdMobAdExitHome.getInstance().mPalcementId + ""));
            ((TextView) (installAdView_MrIncredible.getBodyView())).setText(mNativeAppInstallAd.getBody());
            ((ImageView) (installAdView_MrIncredible.getIconView())).setImageDrawable(mNativeAppInstallAd.getIcon().getDrawable());
            ((Button) (installAdView_MrIncredible.getCallToActionView())).setText(mNativeAppInstallAd.getCallToAction());
            final List<com.google.android.gms.ads.formats.NativeAd.Image> nativeAdImagesApp = mNativeAppInstallAd.getImages();
            ((ImageView) (installAdView_MrIncredible.getImageView())).setLayoutParams(lp);
            // When the ad has no images, the big image falls back to the exit_empty_photo
            // drawable; otherwise only the first image is shown.
            if (nativeAdImagesApp.size() > 0) {
                ((ImageView) (installAdView_MrIncredible.getImageView())).setImageDrawable(nativeAdImagesApp.get(0).getDrawable());
            } else {
                (((ImageView) (installAdView_MrIncredible.getImageView()))).setImageResource(R.drawable.exit_empty_photo);
            }
            // setNativeAd comes after every asset view has been assigned, so the ad view is bound
            // to the views set above.
            installAdView_MrIncredible.setNativeAd(mNativeAppInstallAd);
            // Removes the default Baidu/BatMobi views from ll_ad, so only the inflated AdMob view
            // remains.
            ll_ad.removeAllViews();
            ll_ad.addView(mAdMobInstallAdView);
        }
    }

    /**
     * Does the same as the install-ad helper for content ads, with two differences: the icon slot
     * is the ad's logo view, and a missing logo falls back to a placeholder.
     */
    private static void showAdMobContentAd(Context context, LinearLayout ll_ad, NativeContentAd mNativeContentAd,
                                           RelativeLayout.LayoutParams lp) {
        final View mAdMobContentAdView = LayoutInflater.from(context).inflate(R.layout.item_exit_home_admob_content, null);
        NativeContentAdView contentAdView_MrIncredible = (NativeContentAdView) mAdMobContentAdView.findViewById(R.id.adview_admob_c_install_exit);
        if (mNativeContentAd != null) {
            ((TextView) (contentAdView_MrIncredible.findViewById(R.id.admob_c_ad_sponsored))).setText("AD");
            contentAdView_MrIncredible.setHeadlineView(contentAdView_MrIncredible.findViewById(R.id.admob_c_tv_app_name));
            contentAdView_MrIncredible.setBodyView(contentAdView_MrIncredible.findViewById(R.id.admob_c_tv_app_description));
            contentAdView_MrIncredible.setCallToActionView(contentAdView_MrIncredible.findViewById(R.id.admob_c_btn_install));
            contentAdView_MrIncredible.setLogoView(contentAdView_MrIncredible.findViewById(R.id.admob_c_iv_app_icon));
            contentAdView_MrIncredible.setImageView(contentAdView_MrIncredible.findViewById(R.id.admob_c_iv_big_ad));
            ((TextView) (contentAdView_MrIncredible.getHeadlineView())).setText(AdUtil.showAdNametitle(context, mNativeContentAd.getHeadline() + "", "admob", AdMobAdExitHome.getInstance().mPalcementId + ""));
            ((TextView) (contentAdView_MrIncredible.getBodyView())).setText(mNativeContentAd.getBody());
            ((Button) (contentAdView_MrIncredible.getCallToActionView())).setText(mNativeContentAd.getCallToAction());
            // A content ad may have no logo, in which case exit_empty_photo is shown instead of
            // reading its drawable.
            if (mNativeContentAd.getLogo() == null) {
                (((ImageView) (contentAdView_MrIncredible.getLogoView()))).setImageResource(R.drawable.exit_empty_photo);
            } else {
                ((ImageView) (contentAdView_MrIncredible.getLogoView())).setImageDrawable(mNativeContentAd.getLogo().getDrawable());
            }
            final List<com.google.android.gms.ads.formats.NativeAd.Image> nativeAdImages = mNativeContentAd.getImages();
            ((ImageView) (contentAdView_MrIncredible.getImageView())).setLayoutParams(lp);
            // An empty image list shows the placeholder; otherwise the first image is used at the
            // lp size.
            if (nativeAdImages.size() > 0) {
                ((ImageView) (contentAdView_MrIncredible.getImageView())).setImageDrawable(nativeAdImages.get(0).getDrawable());
            } else {
                ((ImageView) (contentAdView_MrIncredible.getImageView())).setImageResource(R.drawable.exit_empty_photo);
            }
            contentAdView_MrIncredible.setNativeAd(mNativeContentAd);
            ll_ad.removeAllViews();
            // The helper's own layout replaces the default children of ll_ad.
            ll_ad.addView(mAdMobContentAdView);
        }
    }

    /**
     * Inflates the Facebook layout, fills texts and icon, binds the MediaView and adds an
     * AdChoicesView. It then registers ll_ad and the AdChoices view as clickable before swapping
     * the inflated layout into ll_ad.
     */
    private static void showFaceBookAd(Context context, NativeAd mNextNativeAd, LinearLayout ll_ad,
                                       RelativeLayout.LayoutParams lp) {
        View facebookAd = LayoutInflater.from(context).inflate(R.layout.item_exit_home_facebook, null);
        final ImageView iv_app_icon = (ImageView) facebookAd.findViewById(R.id.iv_app_icon);
        final TextView tv_app_name = (TextView) facebookAd.findViewById(com.mobvista.msdk.appwall.R.id.tv_app_name);
        final MediaView iv_big_ad = (MediaView) facebookAd.findViewById(R.id.iv_big_ad);
        // The MediaView takes the shared lp size, for example 918 x 367 on a 1080-pixel screen.
        iv_big_ad.setLayoutParams(lp);
        final TextView tv_app_description = (TextView) facebookAd.findViewById(R.id.tv_app_description);
        final RobotoMediumButton btn_install = (RobotoMediumButton) facebookAd.findViewById(R.id.btn_install);
        //facebook 广告数据源绑定
        tv_app_name.setText(AdUtil.showAdNametitle(context, mNextNativeAd.getAdTitle(), "facebook", FaceBookAdExitHome.getInstance().mPalcementId));
        tv_app_description.setText(mNextNativeAd.getAdBody());
        btn_install.setText(mNextNativeAd.getAdCallToAction());
        // The icon is loaded by the Facebook library's own image helper rather than the app's
        // displayImage options.
        NativeAd.downloadAndDisplayImage(mNextNativeAd.getAdIcon(), iv_app_icon);
        iv_big_ad.setNativeAd(mNextNativeAd);
        LinearLayout adChoicesContainer = (LinearLayout) facebookAd.findViewById(R.id.ad_choices);
        AdChoicesView adChoicesView = new AdChoicesView(context, mNextNativeAd, true);
        adChoicesContainer.addView(adChoicesView);
        // The clickable list holds the AdChoices view and the ll_ad container itself.
        final List<View> mAdList = new ArrayList<>();
        mAdList.add(adChoicesView);
        mAdList.add(ll_ad);
        // Register the View for interaction
        mNextNativeAd.registerViewForInteraction(ll_ad, mAdList);
        // The children are removed after registration, but the registered container is ll_ad
        // itself, so the binding still covers the Facebook layout added next.
        ll_ad.removeAllViews();
        ll_ad.addView(facebookAd);
    }

}
