package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the material store on one category (fonts, text styles...) for a result; the bundle names
 * the category ("categoryIndex", "categoryTitle", "category_type").
 */
public class MaterialActivityStarter {

    public static void start(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, MaterialCategoryActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
