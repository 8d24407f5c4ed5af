// Stand-in for the Avazu native ad SDK (obfuscated, not served by any registry): every load ends in onError.
package nativesdk.ad.nt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import nativesdk.ad.common.a.b_2;
import nativesdk.ad.common.a.e_2;

public class a_2 implements b_2 {

    private e_2 listener;

    public a_2(Context context, String unitId) {
    }

    @Override
    public void a(e_2 listener) {
        this.listener = listener;
    }

    @Override
    public void a(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError("no fill");
                }
            }
        });
    }
}
