package com.obsavel.videoeditor;

import android.app.Application;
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
}
