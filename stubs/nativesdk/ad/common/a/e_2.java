// Stand-in for the Avazu native ad SDK (obfuscated, not served by any registry): the native ad listener.
package nativesdk.ad.common.a;

import java.util.List;

public interface e_2 {

    void onAdListLoaded(List<d_2> ads);

    void onError(String message);

    void onAdClicked(d_2 ad);
}
