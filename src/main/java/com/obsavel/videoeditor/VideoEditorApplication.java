package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.TextToken;

import org.xvideo.videoeditor.database.MyFontEntity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's Application: the global context ({@link #getInstance()}) and the screen size the screens read.
 */
public class VideoEditorApplication extends Application {

    private static VideoEditorApplication instance;

    public static int screenWidth;
    public static int screenHeight;

    /** The request of the app that asked for an edit ("com.obsavel.videoeditor.param.data"): its result goes back. */
    public Bundle thirdPartEditBundle;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        hasTwoStorages = ContextCompat.getExternalFilesDirs(this, null).length > 1;
    }

    // Config and preview screens: click guard, storages, leaving to the home page, store links.

    private static long lastClickTime;

    /** Raised by the unlock dialogs when they show an incentive ad; nothing reads them back. */
    public static boolean materialIncentiveAdFlag, secondIncentiveAdFlag, thirdIncentiveAdFlag;
    public static boolean hasShownIncentiveAd, hasShownExportAd;
    public static boolean hasIncentiveAd, incentiveAdActive, incentiveAdReady;
    public static boolean isIncentiveAdShowing, isIncentiveAdRewarded, isIncentiveAdEnabled;
    public static boolean incentiveAdShowing, incentiveAdShown;

    /** The ad the preview screen drops when it opens. */
    public Object adsHolder;

    /** The device has a secondary storage (memory card) besides the primary one. */
    public static boolean hasTwoStorages;

    /** True for a tap less than half a second after the last one that passed. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isRepeatClick() {
        return isFastClick();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    /** The app's folders are on the secondary storage. */
    public static boolean isDefaultStorageUdisk() {
        return PathConfig.getStorage() == 2;
    }

    /** Back to the home page, above which the screens of the task are closed. */
    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** The app's store page, with the campaign (utm) that brought the user there as referrer. */
    public static void openProPurchase(Activity activity, String referrer) {
        instance.openMarketLink(activity, "market://details?id=" + activity.getPackageName() + "&referrer=" + referrer);
    }

    public void openMarketLink(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Home page: the gift button's action, the material and theme download addresses the server may
    // name, the pro check and the store links of the home posters.

    /** What the home page's gift button does: 1 app wall, 0 native ad or premium page, -1 network warning. */
    public static int netState;
    public static String materialInterfaceUrl;
    public static boolean hasMaterialInterfaceUrl;
    public static String themeInterfaceUrl;
    public static boolean hasThemeInterfaceUrl;

    /** The pro version is installed or the user is VIP. */
    public static boolean isPro() {
        return AppSettings.isProVersion(instance) || AppSettings.isVip(instance);
    }

    /** The Google Play store app is installed. */
    public static boolean hasGooglePlay() {
        try {
            instance.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store page of the app with the given id, in Google Play when it is installed. */
    public void gotoGoogleplayContainCodeId(Context context, String codeId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + codeId));
        if (hasGooglePlay()) {
            intent.setPackage("com.android.vending");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Text screen (ConfigTextActivity): locale, fonts, the screen in front and one-time tips.

    /** Locale of the app, as LocaleUtil.getLocaleCode gives it (e.g. "ar-SA"). */
    public static String localeCode = "";
    /** The fonts found on the device, by FontPathUtils key. */
    public static Map<String, MyFontEntity> fontEntityMap;
    /** The drag tip after the first text has been shown in this run. */
    public static boolean isFirstShowDargFunction;
    /** Set before a toast of the text screen: true when it reports an error. */
    public static boolean toastFlag;
    /** The screen in front. */
    public Activity currentActivity;

    /** The built-in fonts ("0" to "9", as TextToken names them) and their faces. */
    public static Map<String, Typeface> getDefaultFontMap() {
        Map<String, Typeface> fonts = new LinkedHashMap<String, Typeface>();
        for (int i = 0; i <= 9; i++) {
            fonts.put(String.valueOf(i), TextToken.getTypeface(String.valueOf(i)));
        }
        return fonts;
    }

    /** The device's font files are always looked for. */
    public static boolean isFontScanDisabled() {
        return false;
    }

    public static void setToastFlag(boolean flag) {
        toastFlag = flag;
    }

    /** Reads the screen size again (it changes with the orientation). */
    public void refreshSettings() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
