// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): the view a native ad is shown in.
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }
}
