// Stand-in for the Avazu native ad SDK (obfuscated, not served by any registry): the native ad loader.
package nativesdk.ad.common.a;

public interface b_2 {

    /** Sets the listener. */
    void a(e_2 listener);

    /** Loads the given number of ads. */
    void a(int count);
}
