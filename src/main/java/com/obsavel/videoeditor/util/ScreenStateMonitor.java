/*
 * Registers one BroadcastReceiver for the screen-on and screen-off broadcasts with the given
 * context and forwards each to the current listener. setListener, or begin, registers the receiver
 * only while it is not already registered. unregister or release must be called before the context
 * goes away. release also drops the listener.
 */
package com.obsavel.videoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen turns on or off while it is registered.
 */
public class ScreenStateMonitor {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private ScreenStateListener listener;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After setListener(null) the receiver stays registered and broadcasts are dropped
            // here.
            if (listener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    };

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    /** Sets the listener and starts listening. */
    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
        // A second call only swaps the listener; the registered flag keeps the same receiver from
        // being registered twice.
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void begin(ScreenStateListener listener) {
        setListener(listener);
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void release() {
        unregister();
        listener = null;
    }
}
