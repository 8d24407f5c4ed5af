// Stand-in for the native video engine's view flags (hl.productor, not served): true while the preview player runs an export.
package hl.productor.view;

public class MyView {

    public static boolean beginOutPut;
}
