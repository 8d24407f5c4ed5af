package com.obsavel.videoeditor;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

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
}
