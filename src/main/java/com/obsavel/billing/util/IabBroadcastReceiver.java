package com.obsavel.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for in-app billing purchase update
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Listener for purchase update event, any IAB events will call the listener.
     */
    public static interface ReceiverCallback {
        public void onBroadcast();
    }

    private ReceiverCallback listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcast();
        }
    }
}
