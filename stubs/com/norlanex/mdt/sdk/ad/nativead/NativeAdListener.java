// Stand-in for the AdTiming SDK (com.norlanex.mdt, not served by any registry): the native ad listener.
package com.norlanex.mdt.sdk.ad.nativead;

import com.norlanex.mdt.sdk.bean.AdInfo;

public interface NativeAdListener {

    void onADReady(AdInfo adInfo);

    void onADClick(AdInfo adInfo);

    void onADFail(String message);
}
