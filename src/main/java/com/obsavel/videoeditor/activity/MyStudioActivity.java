package com.obsavel.videoeditor.activity;

/**
 * Not yet written: stands as a bare screen so that the screens that start it compile (see README).
 */
public class MyStudioActivity extends BaseActivity {

    public static MyStudioActivity instance;
    public static boolean shouldRefresh;
}
