// Stand-in for the Intowow SDK (not served by any registry): the ad load and click listener.
package com.intowow.sdk;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
