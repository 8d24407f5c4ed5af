// Stand-in for the native video engine's globals (hl.productor, not served): the render time, video position and frame count of the playing preview player.
package hl.productor.fxlib;

public class FxGlobal {

    public static int renderFrameCount;
    /** Transition positions 1 to 21 (EditorSetup.getTransitionFxId). */
    public static int transitionCount = 21;

    private static int renderTimeMs;
    private static int renderPosition;

    /** Called by the stand-in PreviewPlayer on each time update and seek. */
    public static void onFrameRendered(int timeMs, int videoPosition) {
        renderTimeMs = timeMs;
        renderPosition = videoPosition;
        renderFrameCount++;
    }

    public static int getRenderTimeMs() {
        return renderTimeMs;
    }

    /** Position in ms inside the current clip's video file. */
    public static int getRenderPosition() {
        return renderPosition;
    }

    /**
     * Entry i is the power-of-two sample size that brings width x height within maxWidth x
     * maxHeight, doubled i times.
     */
    public static int[] getSampleSizes(int width, int height, int count) {
        int sampleSize = 1;
        while (width / sampleSize > FxConfig.maxWidth || height / sampleSize > FxConfig.maxHeight) {
            sampleSize *= 2;
        }
        int[] sizes = new int[count];
        for (int i = 0; i < count; i++) {
            sizes[i] = sampleSize << i;
        }
        return sizes;
    }

    public static void release() {
        resetState();
    }

    public static void cleanUp() {
        resetState();
    }

    public static void resetState() {
        renderFrameCount = 0;
        renderTimeMs = 0;
        renderPosition = 0;
    }

    public static void clearVideoPath() {
        renderPosition = 0;
    }

    public static void clearVideoPaths() {
        renderPosition = 0;
    }

    public static void resetClipCache() {
        renderPosition = 0;
    }
}
