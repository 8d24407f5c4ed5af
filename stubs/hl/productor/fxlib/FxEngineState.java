// Stand-in for the native video engine's state flags (hl.productor, not served): plain static flags the app sets and reads.
package hl.productor.fxlib;

public class FxEngineState {

    public static boolean exportInBackground;
    public static boolean bkExporting;
    public static boolean exportRunning;
    public static boolean isRendering;
    public static boolean serviceBound;

    private static FxPlayMode playMode = FxPlayMode.Preview;

    public static void setPlayMode(FxPlayMode mode) {
        playMode = mode;
    }
}
