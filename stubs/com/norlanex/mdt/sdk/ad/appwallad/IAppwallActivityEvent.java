// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): the appwall screen behaviour the SDK loads at run time.
package com.norlanex.mdt.sdk.ad.appwallad;

import android.app.Activity;

public interface IAppwallActivityEvent {

    void onCreate(Activity activity);
}
