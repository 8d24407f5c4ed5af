package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts the screen on/off broadcasts it is registered for as analytics events named by the action.
 */
public class ScreenStatisReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            MobclickAgent.onEvent(context, intent.getAction());
        }
    }
}
