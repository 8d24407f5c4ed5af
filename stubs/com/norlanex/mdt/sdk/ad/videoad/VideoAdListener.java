// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): the video ad listener.
package com.norlanex.mdt.sdk.ad.videoad;

public interface VideoAdListener {

    void onADReady(String placementId);

    void onADClick(String placementId);

    void onADFail(String message);

    void onAdFinish(String placementId);
}
