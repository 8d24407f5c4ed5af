// Stand-in for the Avazu SDK entry (obfuscated, not served by any registry): there is no app wall to open.
package nativesdk.ad.common;

import android.content.Context;

public class a_2 {

    /** Opens the Avazu app wall; the stand-in has none, so nothing opens. */
    public static void a(Context context) {
    }
}
