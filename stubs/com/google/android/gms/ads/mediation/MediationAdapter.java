// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): lifecycle of a mediation adapter.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {

    void onDestroy();

    void onPause();

    void onResume();
}
