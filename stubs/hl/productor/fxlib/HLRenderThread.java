// Stand-in for the native video engine's render thread (hl.productor, not served): there is no render thread here, so the calls have nothing to stop.
package hl.productor.fxlib;

public class HLRenderThread {

    public static void stopRender() {
    }

    public static void stopRendering() {
    }

    public static void pauseRender() {
    }

    public static void releaseRender() {
    }

    public static void release() {
    }
}
