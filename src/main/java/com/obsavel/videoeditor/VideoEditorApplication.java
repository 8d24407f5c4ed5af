package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;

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
