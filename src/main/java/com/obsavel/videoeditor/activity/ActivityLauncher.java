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

    /** Opens the material store on the category the extras name, for a result. */
    public static void startMaterialActivity(Activity activity, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, MaterialCategoryActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }
}
