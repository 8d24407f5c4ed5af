// Stand-in for the native video engine's library globals (hl.productor, not served): watermark flags the app sets.
package hl.productor.fxlib;

public class FxLibGlobals {

    public static boolean watermarkEnabled;
    public static boolean watermarkShown;
}
