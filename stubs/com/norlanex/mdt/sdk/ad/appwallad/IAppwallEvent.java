// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): the appwall behaviour the SDK loads at run time.
package com.norlanex.mdt.sdk.ad.appwallad;

import android.content.Context;

public interface IAppwallEvent {

    void load(Context context);

    boolean isReady();

    void show(Context context);

    void destroy();
}
