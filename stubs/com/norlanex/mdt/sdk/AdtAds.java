// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): init succeeds, no ad is ever served.
package com.norlanex.mdt.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdtAds {

    public static void init(Activity activity, String appKey, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
