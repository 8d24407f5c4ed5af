/*
 * Handles package-install broadcasts by deciding whether the newly installed app came from an ad
 * the user clicked, and if so records the outcome and unlocks a feature. onReceive takes the
 * package name from the intent's data URI. A match with the app's own promoted ads goes through
 * removeDownloadedPackage and a rebroadcast. Otherwise, when the application-wide adClicked flag
 * is set, it dispatches on AdConfig.incentiveADType to one feature unlock and ends in
 * showSuccessDialog. State shared with the rest of the app sits in singletons and static fields:
 * adClicked, each ad provider's isOnClicked flag, and BaseActivity.currentActivity.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.ads.AvazuAdExport;
import com.obsavel.videoeditor.ads.AvazuAdExportGif;
import com.obsavel.videoeditor.ads.AvazuAdExportMosaic;
import com.obsavel.videoeditor.ads.AvazuAdMaterialPro;
import com.obsavel.videoeditor.ads.BatMobiAdMaterialPro;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExport;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExportGif;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExportMosaic;
import com.obsavel.videoeditor.ads.BatMobiNativeAdVipNew;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialPro;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExport;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExportGif;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExportMosaic;
import com.obsavel.videoeditor.ads.FaceBookNativeAdFacePro;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.LocaleUtil;

import java.net.URI;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a package broadcast the data string has the form "package:com.example.app", so the
        // intent must carry a data URI for URI.create to parse.
        String scheme = intent.getDataString();
        // The scheme-specific part drops the "package:" prefix, so "package:com.example.app"
        // yields "com.example.app", which every later comparison uses.
        String packageName = URI.create(scheme).getSchemeSpecificPart();

        LogUtil.info("video_show_ad_log", "\u63a5\u6536\u5230\u5e94\u7528\u5b89\u88c5\u7684\u901a\u77e5");
        // Compares with the package names recorded for the last home-screen and share-screen
        // self-ad clicks. The match is exact and case-sensitive, unlike the incentive checks
        // below, which use equalsIgnoreCase.
        if (AdMySelfControl.getInstace().getHoemClickPackageName().equals(packageName) || AdMySelfControl.getInstace().getShareClickPackageName().equals(packageName)) {
            // Installed app came from one of the app's own (self-promoted) ads
            removeDownloadedPackage(context, packageName);
            // Other components learn of the install through this app-defined action, with the
            // package name carried as the "packageName" extra.
            context.sendBroadcast(new Intent("com.myself.ad.ACTION_INSTALL").putExtra("packageName", packageName));
            LogUtil.info("video_show_ad_log", "\u81ea\u5df1\u5e7f\u544a\u4e0b\u8f7d\u5b8c\u6210\uff0c\u53d1\u9001\u5e7f\u64ad\u901a\u77e5\u66f4\u65b0UI\u548c\u6570\u636e\u5b58\u50a8");
            // The pro-installed setting is written only when this exact package was installed and
            // the application has pro checking enabled.
            if ("com.obsavel.videoeditorpro".equals(packageName) && VideoEditorApplication.isProCheckEnabled()) {
                AppSettings.setProInstalled(context, Boolean.valueOf(true));
            }
        } else if (VideoEditorApplication.getInstance().adClicked) {
            // The flag is cleared before any branch runs. The first install after an ad click
            // consumes the click even if no provider below matches, and later installs are not
            // attributed to it.
            VideoEditorApplication.getInstance().adClicked = false;
            // The stored incentive package is compared with equalsIgnoreCase, so "Com.Example" and
            // "com.example" count as the same app.
            String apkName = AppSettings.getIncentiveAdPackageName(context);
            LogUtil.debug("AppInstall", "AppInstall:" + apkName);
            // The configured incentive type picks exactly one unlock family. Any type not named in
            // these checks, including an unknown one, falls through to the material-pro branch at
            // the end.
            if (AdConfig.incentiveADType.equals("download_export_1080p")) {
                // The gate passes when the installed package matches the stored one or when the
                // Facebook export ad is loaded. For example, with stored "a.b", installed "c.d"
                // and Facebook loaded, the gate still passes and the click flags below decide.
                if (apkName.equalsIgnoreCase(packageName) || FaceBookNativeAdExport.getInstace().isLoaded()) {
                    // Providers are tried in a fixed order: Facebook, then BatMobi, then Avazu.
                    // Only the first one that is both loaded and marked clicked unlocks. Clearing
                    // its isOnClicked flag stops the same click from unlocking again on a later
                    // install.
                    if (FaceBookNativeAdExport.getInstace().isLoaded() && FaceBookNativeAdExport.getInstace().isOnClicked) {
                        FaceBookNativeAdExport.getInstace().isOnClicked = false;
                        AppSettings.setExport1080pUnlocked(context, Boolean.valueOf(true));
                        // Two events are logged: one with the provider in the event name, one with
                        // a shared name and the provider as its value, so totals and per-provider
                        // splits can both be counted.
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS_FB");
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS", "FB");
                        // The broadcast action reuses the incentive type string, so listeners for
                        // "download_export_1080p" learn about the unlock and the package that
                        // earned it.
                        context.sendBroadcast(new Intent("download_export_1080p").putExtra("packageName", packageName));
                        // The unlock is already persisted at this point, so the dialog is purely
                        // informational and may be skipped when no activity is available.
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success), context.getString(R.string.gp_down_success_dialog_1080p));
                    } else if (BatMobiNativeAdExport.getInstance().isLoaded() && BatMobiNativeAdExport.getInstance().isOnClicked) {
                        BatMobiNativeAdExport.getInstance().isOnClicked = false;
                        AppSettings.setExport1080pUnlocked(context, Boolean.valueOf(true));
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS_BM");
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS", "BM");
                        context.sendBroadcast(new Intent("download_export_1080p").putExtra("packageName", packageName));
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success), context.getString(R.string.gp_down_success_dialog_1080p));
                    } else if (AvazuAdExport.getInstance().isLoaded() && AvazuAdExport.getInstance().isOnClicked) {
                        AvazuAdExport.getInstance().isOnClicked = false;
                        // The BatMobi and Avazu branches repeat the Facebook steps. Only the
                        // provider's own click flag and the analytics provider tag differ.
                        AppSettings.setExport1080pUnlocked(context, Boolean.valueOf(true));
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS_AVAZU");
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS", "AV");
                        context.sendBroadcast(new Intent("download_export_1080p").putExtra("packageName", packageName));
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success), context.getString(R.string.gp_down_success_dialog_1080p));
                    }
                }
            } else if (AdConfig.incentiveADType.equals("download_export_gif")) {
                // The GIF unlock follows the same gate and provider order as the 1080p one, using
                // the GIF-specific ad singletons.
                if (apkName.equalsIgnoreCase(packageName) || FaceBookNativeAdExportGif.getInstace().isLoaded()) {
                    if (FaceBookNativeAdExportGif.getInstace().isLoaded() && FaceBookNativeAdExportGif.getInstace().isOnClicked) {
                        FaceBookNativeAdExportGif.getInstace().isOnClicked = false;
                        AppSettings.setExportGifUnlocked(context, Boolean.valueOf(true));
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_GIFMODE_SUCCESS", "FB");
                        // isGifMode splits the success analytics by whether the user was already
                        // in GIF mode or was converting to GIF when the ad was shown.
                        if (VideoEditorApplication.isGifMode) {
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_GIFMODE_SUCCESS_GIFMODE", "FB");
                        } else {
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_GIFMODE_SUCCESS_TOGIF", "FB");
                        }
                        context.sendBroadcast(new Intent("download_export_gif").putExtra("packageName", packageName));
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success), context.getString(R.string.gp_down_success_dialog_gif));
                    } else if (BatMobiNativeAdExportGif.getInstance().isLoaded() && BatMobiNativeAdExportGif.getInstance().isOnClicked) {
                        BatMobiNativeAdExportGif.getInstance().isOnClicked = false;
                        AppSettings.setExportGifUnlocked(context, Boolean.valueOf(true));
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_GIFMODE_SUCCESS", "BM");
                        if (VideoEditorApplication.isGifMode) {
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_GIFMODE_SUCCESS_GIFMODE", "BM");
                        } else {
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_GIFMODE_SUCCESS_TOGIF", "BM");
                        }
                        context.sendBroadcast(new Intent("download_export_gif").putExtra("packageName", packageName));
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success), context.getString(R.string.gp_down_success_dialog_gif));
                    } else if (AvazuAdExportGif.getInstance().isLoaded() && AvazuAdExportGif.getInstance().isOnClicked) {
                        AvazuAdExportGif.getInstance().isOnClicked = false;
                        AppSettings.setExportGifUnlocked(context, Boolean.valueOf(true));
                        // In the GIF and mosaic events Avazu is tagged "AS", whereas the 1080p and
                        // material events tag it "AV".
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_GIFMODE_SUCCESS", "AS");
                        if (VideoEditorApplication.isGifMode) {
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_GIFMODE_SUCCESS_GIFMODE", "AS");
                        } else {
                            MobclickAgent.onEvent(context, "ADS_INCENTIVE_GIFMODE_SUCCESS_TOGIF", "AS");
                        }
                        context.sendBroadcast(new Intent("download_export_gif").putExtra("packageName", packageName));
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success), context.getString(R.string.gp_down_success_dialog_gif));
                    }
                }
            } else if (AdConfig.incentiveADType.equals("download_export_mosaic")) {
                // The mosaic unlock uses the same gate-then-first-clicked-provider pattern,
                // without the GIF mode split in its analytics.
                if (apkName.equalsIgnoreCase(packageName) || FaceBookNativeAdExportMosaic.getInstace().isLoaded()) {
                    if (FaceBookNativeAdExportMosaic.getInstace().isLoaded() && FaceBookNativeAdExportMosaic.getInstace().isOnClicked) {
                        FaceBookNativeAdExportMosaic.getInstace().isOnClicked = false;
                        AppSettings.setExportMosaicUnlocked(context, Boolean.valueOf(true));
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MOSAICS_SUCCESS", "FB");
                        context.sendBroadcast(new Intent("download_export_mosaic").putExtra("packageName", packageName));
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success), context.getString(R.string.gp_down_success_dialog_mosaic));
                    } else if (BatMobiNativeAdExportMosaic.getInstance().isLoaded() && BatMobiNativeAdExportMosaic.getInstance().isOnClicked) {
                        BatMobiNativeAdExportMosaic.getInstance().isOnClicked = false;
                        AppSettings.setExportMosaicUnlocked(context, Boolean.valueOf(true));
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MOSAICS_SUCCESS", "BM");
                        context.sendBroadcast(new Intent("download_export_mosaic").putExtra("packageName", packageName));
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success), context.getString(R.string.gp_down_success_dialog_mosaic));
                    } else if (AvazuAdExportMosaic.getInstance().isLoaded() && AvazuAdExportMosaic.getInstance().isOnClicked) {
                        AvazuAdExportMosaic.getInstance().isOnClicked = false;
                        AppSettings.setExportMosaicUnlocked(context, Boolean.valueOf(true));
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MOSAICS_SUCCESS", "AS");
                        context.sendBroadcast(new Intent("download_export_mosaic").putExtra("packageName", packageName));
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success), context.getString(R.string.gp_down_success_dialog_mosaic));
                    }
                }
            } else if (AdConfig.incentiveADType.equals("incentive_ad_vipnew_name")) {
                // Here the gate checks FaceBookNativeAdFacePro's loaded state, but the unlock
                // itself happens only through BatMobiNativeAdVipNew's loaded and clicked flags.
                if (apkName.equalsIgnoreCase(packageName) || FaceBookNativeAdFacePro.getInstace().isLoaded()) {
                    if (BatMobiNativeAdVipNew.getInstance().isLoaded() && BatMobiNativeAdVipNew.getInstance().isOnClicked) {
                        BatMobiNativeAdVipNew.getInstance().isOnClicked = false;
                        AppSettings.setVipNewUnlocked(context, Boolean.valueOf(true));
                        context.sendBroadcast(new Intent("ad_install_vip_new").putExtra("packageName", packageName));
                        // The title reuses the 1080p success string and replaces "1080P" with "Vip
                        // New". A translation without the literal "1080P" passes through
                        // unchanged.
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success).replace("1080P", "Vip New"), context.getString(R.string.gp_down_success_dialog_vip_new));
                    } else if (BatMobiNativeAdVipNew.getInstance().isLoaded() && BatMobiNativeAdVipNew.getInstance().isOnClicked) {
                        BatMobiNativeAdVipNew.getInstance().isOnClicked = false;
                        AppSettings.setVipNewUnlocked(context, Boolean.valueOf(true));
                        context.sendBroadcast(new Intent("ad_install_vip_new").putExtra("packageName", packageName));
                        showSuccessDialog(context, context.getString(R.string.unlock_1080P_success).replace("1080P", "Vip New"), context.getString(R.string.gp_down_success_dialog_vip_new));
                    }
                }
            } else if (apkName.equalsIgnoreCase(packageName) || FaceBookAdMaterialPro.getInstace().isLoaded()) {
                if (FaceBookAdMaterialPro.getInstace().isLoaded() && FaceBookAdMaterialPro.getInstace().isOnClicked) {
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_FB");
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS", "FB");
                    // isMaterialFromMs is checked before isMaterialFromTheme, so if both are set
                    // the event is attributed to MS. If neither is set it counts as FX.
                    if (VideoEditorApplication.isMaterialFromMs) {
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_MS", "FB");
                    } else if (VideoEditorApplication.isMaterialFromTheme) {
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_THEME", "FB");
                    } else {
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_FX", "FB");
                    }
                    LogUtil.debug("AppInstall", "buy_pro_facebook_window");
                    // Unlike the feature branches above, the click flag is cleared here only after
                    // the analytics events are sent.
                    FaceBookAdMaterialPro.getInstace().isOnClicked = false;
                    AppSettings.setMaterialProUnlocked(context, Boolean.valueOf(true));
                    // The install action string is handed directly to BaiduAdInstallReceiver's
                    // static handler instead of being broadcast, so that handling runs
                    // synchronously inside this onReceive.
                    BaiduAdInstallReceiver.handleInstallAction(context, new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                    context.sendBroadcast(new Intent("ad_install_material").putExtra("packageName", packageName));
                    showSuccessDialog(context, context.getString(R.string.remove_oro_success), context.getString(R.string.gp_down_success_dialog_material));
                } else if (BatMobiAdMaterialPro.getInstance().isLoaded() && BatMobiAdMaterialPro.getInstance().isOnClicked) {
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_BM");
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS", "BM");
                    if (VideoEditorApplication.isMaterialFromMs) {
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_MS", "BM");
                    } else if (VideoEditorApplication.isMaterialFromTheme) {
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_THEME", "BM");
                    } else {
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_FX", "BM");
                    }
                    LogUtil.debug("AppInstall", "buy_pro_batmobi_window");
                    BatMobiAdMaterialPro.getInstance().isOnClicked = false;
                    // Both remaining providers persist the same material-pro unlock, so which
                    // provider earned it shows only in the analytics values "BM" or "AV".
                    AppSettings.setMaterialProUnlocked(context, Boolean.valueOf(true));
                    BaiduAdInstallReceiver.handleInstallAction(context, new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                    context.sendBroadcast(new Intent("ad_install_material").putExtra("packageName", packageName));
                    showSuccessDialog(context, context.getString(R.string.remove_oro_success), context.getString(R.string.gp_down_success_dialog_material));
                } else if (AvazuAdMaterialPro.getInstance().isLoaded() && AvazuAdMaterialPro.getInstance().isOnClicked) {
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_AVAZU");
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS", "AV");
                    if (VideoEditorApplication.isMaterialFromMs) {
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_MS", "AV");
                    } else if (VideoEditorApplication.isMaterialFromTheme) {
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_THEME", "AV");
                    } else {
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_MATERIAL_SUCCESS_FX", "AV");
                    }
                    LogUtil.debug("AppInstall", "buy_pro_avazu_window");
                    AvazuAdMaterialPro.getInstance().isOnClicked = false;
                    AppSettings.setMaterialProUnlocked(context, Boolean.valueOf(true));
                    BaiduAdInstallReceiver.handleInstallAction(context, new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                    context.sendBroadcast(new Intent("ad_install_material").putExtra("packageName", packageName));
                    showSuccessDialog(context, context.getString(R.string.remove_oro_success), context.getString(R.string.gp_down_success_dialog_material));
                }
            }
        }
    }

    /**
     * Removes entries for the installed package from the application's home and share self-ad
     * lists. A list's download-success event is logged only when that list's last recorded click
     * matches the package.
     */
    private void removeDownloadedPackage(Context context, String packageName) {
        // The list size is read on every pass, so the bound shrinks as entries are removed during
        // the scan.
        for (int i = 0; i < VideoEditorApplication.getInstance().homeAdList.size(); i++) {
            if (VideoEditorApplication.getInstance().homeAdList.get(i).getPackage_name().equals(packageName)) {
                VideoEditorApplication.getInstance().homeAdList.remove(i);
                // Removal happens whether or not this package was the one clicked on the home
                // screen. The event only records installs that came from a home click.
                if (AdMySelfControl.getInstace().getHoemClickPackageName().equals(packageName)) {
                    MobclickAgent.onEvent(context, "ADS_MY_SELF_HOME_DOWNLOAD_SUCCESS", packageName);
                }
            }
        }
        // The share list is scanned independently, so a package listed in both places is removed
        // from both and can log both events.
        for (int i = 0; i < VideoEditorApplication.getInstance().shareAdList.size(); i++) {
            if (VideoEditorApplication.getInstance().shareAdList.get(i).getPackage_name().equals(packageName)) {
                VideoEditorApplication.getInstance().shareAdList.remove(i);
                if (AdMySelfControl.getInstace().getShareClickPackageName().equals(packageName)) {
                    MobclickAgent.onEvent(context, "ADS_MY_SELF_SHARE_DOWNLOAD_SUCCESS", packageName);
                }
            }
        }
    }

    /**
     * Logs whether the install broadcast arrived with the app in the foreground or the background.
     * It then shows the install-success dialog with msg on the tracked current activity.
     */
    private void showSuccessDialog(Context context, String title, String msg) {
        // LocaleUtil.isAppInForeground picks one of two event values. Every incentive success
        // therefore records the app's visibility at the moment the install was seen.
        if (LocaleUtil.isAppInForeground(context)) {
            MobclickAgent.onEvent(context, "ADS_PAGE_BROADCAST_GET", "\u524d\u53f0");
        } else {
            MobclickAgent.onEvent(context, "ADS_PAGE_BROADCAST_GET", "\u540e\u53f0");
        }
        // BaseActivity.currentActivity is null when no activity is tracked, for example when the
        // receiver runs while the app has no screen open. The dialog is then skipped and only the
        // analytics event remains.
        if (BaseActivity.currentActivity != null) {
            DialogUtil.showInstallSuccessDialog(BaseActivity.currentActivity, msg);
        }
    }
}
