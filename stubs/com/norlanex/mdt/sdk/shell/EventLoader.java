// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): the run-time part is absent, so nothing loads.
package com.norlanex.mdt.sdk.shell;

import android.app.Activity;
import android.content.Context;

import com.norlanex.mdt.sdk.ad.appwallad.AppwallAdListener;
import com.norlanex.mdt.sdk.ad.appwallad.IAppwallActivityEvent;
import com.norlanex.mdt.sdk.ad.appwallad.IAppwallEvent;

public class EventLoader {

    /** Returns null: AppwallAd then reports its own "no event" failure (2002). */
    public static IAppwallEvent loadAppwallEvent(Context context, String placementId, AppwallAdListener listener) {
        return null;
    }

    /** Returns null: AppwallActivity then does nothing further. */
    public static IAppwallActivityEvent loadAppwallActivityEvent(Activity activity) {
        return null;
    }
}
