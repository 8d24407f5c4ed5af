// Stand-in for the DU ad SDK (Baidu's DuAd, not served by any registry): the interstitial listener.
package com.duapps.ad;

public abstract class AbsInterstitialListener {

    public abstract void onAdReceive();

    public abstract void onAdFail(int errorCode);

    public void onAdPresent() {
    }

    public void onAdDismissed() {
    }

    public void onAdClicked() {
    }
}
