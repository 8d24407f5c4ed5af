// Stand-in for the Facebook Audience Network 4.x SDK (not served by any registry): its interstitial listener.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
