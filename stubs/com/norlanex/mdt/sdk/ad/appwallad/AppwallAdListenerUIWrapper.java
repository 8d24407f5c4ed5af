// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): passes listener calls on to the main thread.
package com.norlanex.mdt.sdk.ad.appwallad;

import android.os.Handler;
import android.os.Looper;

public class AppwallAdListenerUIWrapper implements AppwallAdListener {

    private final AppwallAdListener listener;

    public AppwallAdListenerUIWrapper(AppwallAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onADFail(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADFail(message);
            }
        });
    }
}
