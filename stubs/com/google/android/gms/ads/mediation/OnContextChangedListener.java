// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): context change callback of an adapter.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface OnContextChangedListener {

    void onContextChanged(Context context);
}
