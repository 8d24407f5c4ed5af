// Stand-in for the Avazu native ad SDK (obfuscated, not served by any registry): one native ad; none is ever loaded.
package nativesdk.ad.common.a;

import android.view.View;

public interface d_2 {

    /** The advertised app's id, saved when the ad is clicked. */
    String a();

    /** Registers the view that shows the ad for clicks. */
    void a(View view);

    void a(boolean enabled);

    /** Cover image URL. */
    String c();

    /** Icon URL. */
    String d();

    /** Title. */
    String e();

    /** Call-to-action text. */
    String f();

    /** Description. */
    String h();
}
