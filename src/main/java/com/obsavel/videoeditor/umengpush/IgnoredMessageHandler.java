package com.obsavel.videoeditor.umengpush;

import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.tool.LogUtil;

/**
 * A push notification the user dismissed: nothing opens, the message is only logged.
 */
public class IgnoredMessageHandler {

    public static void handle(Context context, Intent intent) {
        LogUtil.d("IgnoredMessageHandler", "ignored:" + intent.getStringExtra("uMessage"));
    }
}
