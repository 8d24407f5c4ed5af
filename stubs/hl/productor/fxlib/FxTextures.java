// Stand-in for the native video engine's texture cache (hl.productor, not served): no textures are made here, so reset has nothing to drop.
package hl.productor.fxlib;

public class FxTextures {

    public static void reset() {
    }
}
