package com.obsavel.videoeditor.umengpush;

import android.app.IntentService;
import android.content.Intent;

import com.obsavel.videoeditor.tool.LogUtil;

/**
 * Receives the Umeng push messages; started again after boot by MyBroadcastReceiver. The push SDK
 * of this build delivers none, so it only logs what it is started with.
 */
public class MyPushIntentService extends IntentService {

    public MyPushIntentService() {
        super("MyPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.d("MyPushIntentService", "onHandleIntent:" + intent);
    }
}
