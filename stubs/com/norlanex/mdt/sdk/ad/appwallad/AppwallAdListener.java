// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): the appwall ad listener.
package com.norlanex.mdt.sdk.ad.appwallad;

public interface AppwallAdListener {

    void onADFail(String message);
}
