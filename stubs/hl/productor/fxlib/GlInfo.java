// Stand-in for the native video engine's GL info (hl.productor, not served): no GL context here, so renderer and vendor are empty.
package hl.productor.fxlib;

public class GlInfo {

    public static String glRenderer = "";
    public static String glVendor = "";
}
