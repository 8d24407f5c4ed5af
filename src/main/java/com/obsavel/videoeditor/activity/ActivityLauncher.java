package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the app's screens.
 */
public class ActivityLauncher {

    public static void launch(Context context, Class<?> target) {
        context.startActivity(new Intent(context, target));
    }

    /**
     * Opens the sound-effect picker; it answers result 1 with the chosen file's path in "extra_data".
     */
    public static void startAudioPicker(Activity activity, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, MaterialSoundsActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openSettingActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    /** Opens the material store on the category the extras name, for a result. */
    public static void startMaterialActivity(Activity activity, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, MaterialCategoryActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }
}
