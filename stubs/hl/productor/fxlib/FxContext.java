// Stand-in for the native video engine's GL context holder (hl.productor, not served): no GL context here, so reset has nothing to drop.
package hl.productor.fxlib;

public class FxContext {

    public static void reset() {
    }
}
