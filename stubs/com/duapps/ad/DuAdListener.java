// Stand-in for the DU ad SDK (Baidu's DuAd, not served by any registry): the native ad listener.
package com.duapps.ad;

public interface DuAdListener {

    void onError(DuNativeAd ad, AdError error);

    void onAdLoaded(DuNativeAd ad);

    void onClick(DuNativeAd ad);
}
