// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): reports ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    private NoFill() {
    }

    /** Calls listener.onAdFailedToLoad(ERROR_CODE_NO_FILL) later on the main thread, as the SDK does. */
    static void post(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
