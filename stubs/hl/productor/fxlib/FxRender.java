// Stand-in for the native video engine's renderer state (hl.productor, not served): nothing is rendered here, so reset has nothing to drop.
package hl.productor.fxlib;

public class FxRender {

    public static void reset() {
    }
}
