// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): the result of AdtAds.init.
package com.norlanex.mdt.sdk;

public interface Callback {

    void onSuccess();

    void onError(String message);
}
