package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Opened from a push message that names where it leads ("pushValue": a screen of this package);
 * opens that screen, or the home screen when there is no such screen, and closes.
 */
public class PushActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!VideoEditorApplication.startActivityByName(this, getIntent().getStringExtra("pushValue"))) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
