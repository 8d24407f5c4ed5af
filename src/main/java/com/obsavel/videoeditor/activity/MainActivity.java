package com.obsavel.videoeditor.activity;

import android.os.Bundle;

import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * The home screen, reached from the splash screen. Other screens set its static state.
 */
public class MainActivity extends BaseActivity {

    /** Set when a screen that ends a job sends the user back home: the home page then starts afresh. */
    public static boolean sFirstLaunch;
    /** The media type ("image/video", "video", "image") the clip picker was last opened with. */
    public static String sPendingMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
