/*
 * Turns the system's close-system-dialogs broadcast into Home key callbacks.
 * setOnHomePressedListener builds the receiver that maps the reason extra to a listener method,
 * and startWatch and stopWatch register and unregister that receiver on the stored context.
 * setOnHomePressedListener must run before startWatch, because both watch methods do nothing while
 * no receiver exists.
 */
package com.obsavel.videoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the user presses the Home key (or holds it for recent apps), by watching the system's
 * close-system-dialogs broadcast.
 */
public class HomeKeyWatcher {

    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private HomeKeyListener listener;
    private BroadcastReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(HomeKeyListener listener) {
        this.listener = listener;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(EXTRA_REASON);
                // A broadcast with no reason is ignored, and so is one that arrives while the
                // listener is null; a reason other than the two known ones passes through both
                // branches untouched.
                if (reason == null || HomeKeyWatcher.this.listener == null) {
                    return;
                }
                if (reason.equals(REASON_HOME_KEY)) {
                    HomeKeyWatcher.this.listener.onHomePressed();
                } else if (reason.equals(REASON_RECENT_APPS)) {
                    HomeKeyWatcher.this.listener.onHomeLongPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            // Catching this lets stopWatch run before startWatch, or twice in a row, without
            // crashing.
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // was not registered
            }
        }
    }
}
