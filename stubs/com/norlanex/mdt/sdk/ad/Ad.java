// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): what every ad type does.
package com.norlanex.mdt.sdk.ad;

import android.content.Context;

public interface Ad {

    void loadAd(Context context);

    void destroy(Context context);
}
