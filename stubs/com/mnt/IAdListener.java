// Stand-in for the BatMobi ad SDK (not served by any registry): the load and click listener.
package com.mnt;

public interface IAdListener {

    /** A BatNativeAd for a native request. */
    void onAdLoadFinish(Object ad);

    void onAdError(AdError adError);

    void onAdClicked();
}
