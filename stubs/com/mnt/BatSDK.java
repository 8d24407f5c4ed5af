// Stand-in for the BatMobi ad SDK (not served by any registry): every load ends in onAdError.
package com.mnt;

import android.os.Handler;
import android.os.Looper;

public class BatSDK {

    public static void load(final BatAdBuild adBuild) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adBuild.listener.onAdError(new AdError("no fill"));
            }
        });
    }
}
