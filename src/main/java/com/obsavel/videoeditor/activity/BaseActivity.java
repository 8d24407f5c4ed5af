package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Common superclass of the app's screens: an AppCompatActivity that keeps track of the screen in the foreground
 * ({@link #currentActivity}, {@link #currentContext}) and gives subclasses their own context.
 */
public class BaseActivity extends AppCompatActivity {

    public static Activity currentActivity;
    public static Context currentContext;

    protected Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        currentActivity = this;
        currentContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        currentContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentActivity == this) {
            currentActivity = null;
            currentContext = null;
        }
    }

    /** Puts this screen in the app's list of open activities (VideoEditorApplication.getActivityList). */
    protected void initBase() {
        VideoEditorApplication.getActivityList().add(this);
    }

    protected void releaseBase() {
        VideoEditorApplication.getActivityList().remove(this);
    }
}
