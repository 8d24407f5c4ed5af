// Stand-in for the native video engine's encoder (hl.productor, not served): an abort request that the preview player's export stops on.
package hl.productor.fxlib;

public class VideoEncoder {

    /** Read by the stand-in PreviewPlayer export; it sends message 23 when set. */
    public static volatile boolean abortRequested;

    public static void AbortEncode() {
        abortRequested = true;
    }

    /** No buffer is kept here; clears the abort request. */
    public static void ReleaseEncodingBuffer() {
        abortRequested = false;
    }
}
