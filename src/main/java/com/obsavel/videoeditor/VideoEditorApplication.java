package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsavel.videoeditor.bean.AdAppInfo;

import java.util.ArrayList;
import java.util.List;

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
    }

    // Ad layer (ads.*, install receivers): which build this is, the ad click/show flags the ad
    // classes set and the install receivers read, and image loading through Universal Image Loader.

    /** Which build this is: 1 normal, 2 labs, 3 lite. */
    public static int versionType = 1;
    /** Which of the six app variants this build is (1-6); the ad classes pick their ids by it. */
    public static int appVariant = 1;
    public static boolean adsDisabled = false;
    /** An ad was clicked; its install may unlock something. */
    public boolean adClicked = false;
    /** An incentive ad was opened and its install is awaited by AppInstallReceiver. */
    public boolean incentiveAdPending = false;
    public boolean adTimingInitialized = false;
    /** The VIP promotion page has been shown in this run. */
    public boolean promotionPageShown = false;
    /** Apps promoted by the app's own ads on the home and share screens. */
    public List<AdAppInfo> homeAdList = new ArrayList<>();
    public List<AdAppInfo> shareAdList = new ArrayList<>();
    /** An interstitial ad has been shown in this run. */
    public static boolean hasShownAd = false;
    /** Where the incentive ad now open was opened from. */
    public static boolean isGifMode = false;
    public static boolean isMaterialFromMs = false;
    public static boolean isMaterialFromTheme = false;
    public static boolean isMaterialAdFromWindow = false;
    public static boolean isWatermarkAdFromEditor = false;
    public static boolean isWatermarkAdFromExportDialog = false;
    public static String mobvistaUnitId = "YOUR_MOBVISTA_APPWALL_UNIT_ID";
    private static final List<Activity> activityList = new ArrayList<>();
    /** Debug display of the last power ad load: its result and how long it took (ms). */
    private String adLoadStatus = "";
    private String adLoadDuration = "";

    public static boolean isNormalVersion() {
        return versionType == 1;
    }

    public static boolean isLabsVersion() {
        return versionType == 2;
    }

    public static boolean isLiteVersion() {
        return versionType == 3;
    }

    public boolean isAppVariant01() {
        return appVariant == 1;
    }

    public boolean isAppVariant02() {
        return appVariant == 2;
    }

    public boolean isAppVariant03() {
        return appVariant == 3;
    }

    public boolean isAppVariant04() {
        return appVariant == 4;
    }

    public boolean isAppVariant05() {
        return appVariant == 5;
    }

    public boolean isAppVariant06() {
        return appVariant == 6;
    }

    /** Installing the pro app counts only while it is not installed yet. */
    public static boolean isProCheckEnabled() {
        return !AppSettings.isProVersion(instance);
    }

    /** The screen width in pixels, read again from the display when fresh is true. */
    public static int getScreenWidth(Context context, boolean fresh) {
        if (fresh || screenWidth == 0) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    /** The open activities; emptied when the exit dialog ends the app. */
    public static List<Activity> getActivityList() {
        return activityList;
    }

    public void setAdLoadStatus(String adLoadStatus) {
        this.adLoadStatus = adLoadStatus;
    }

    public void setAdLoadDuration(String adLoadDuration) {
        this.adLoadDuration = adLoadDuration;
    }

    public static VideoEditorApplication getContext() {
        return instance;
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        imageLoader().displayImage(uri, imageView, options);
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        imageLoader().loadImage(uri, options, listener);
    }

    private ImageLoader imageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(this));
        }
        return loader;
    }
}
