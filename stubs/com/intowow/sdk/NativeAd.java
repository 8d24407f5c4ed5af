// Stand-in for the Intowow SDK (not served by any registry): an ad that is never valid, shown in a view that shows nothing.
package com.intowow.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

public class NativeAd {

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
