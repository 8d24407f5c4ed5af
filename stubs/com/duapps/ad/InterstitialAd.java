// Stand-in for the DU ad SDK (Baidu's DuAd, not served by any registry): every load ends in onAdFail(NO_FILL).
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AbsInterstitialListener listener;

    public InterstitialAd(Context context, int pid, Type type) {
    }

    public void setInterstitialListener(AbsInterstitialListener listener) {
        this.listener = listener;
    }

    public void fill() {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFail(AdError.NO_FILL.getErrorCode());
                }
            }
        });
    }

    public void show() {
    }

    public void destory() {
    }

    public enum Type {
        SCREEN
    }
}
