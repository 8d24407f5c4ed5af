// Stand-in for the Intowow SDK (not served by any registry): every load ends in onError (no fill); an ad that is
// never valid, shown in a view that shows nothing.
package com.intowow.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

public class NativeAd implements Ad {

    private AdListener adListener;

    public NativeAd(Context context, String placement) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(long timeoutMillis) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, new AdError("no fill"));
                }
            }
        });
    }

    public boolean isValid() {
        return false;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static class MediaView extends FrameLayout {

        public MediaView(Context context, Map<String, Object> params) {
            super(context);
        }

        public void setNativeAd(NativeAd nativeAd) {
        }
    }
}
