// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): the interstitial ad listener.
package com.norlanex.mdt.sdk.ad.interstitialAd;

public interface InterstitialAdListener {

    void onADReady();

    void onADClick();

    void onADFail(String message);

    void onADClose();
}
