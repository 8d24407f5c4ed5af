package com.obsavel.videoeditor.activity;

import android.os.Bundle;

import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * The home screen, reached from the splash screen. Other screens set its static state.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
