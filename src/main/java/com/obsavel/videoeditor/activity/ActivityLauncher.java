package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's screens.
 */
public class ActivityLauncher {

    public static void launch(Context context, Class<?> target) {
        context.startActivity(new Intent(context, target));
    }

    public static void openSettingActivity(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.obsavel.videoeditor.activity.SettingActivity"));
    }
}
