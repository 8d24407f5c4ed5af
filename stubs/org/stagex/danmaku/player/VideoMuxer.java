// Stand-in for the player library's muxer of the native video engine (org.stagex, not served): an abort request that the preview player's export stops on while muxing.
package org.stagex.danmaku.player;

public class VideoMuxer {

    /** Read by the stand-in PreviewPlayer export; it sends message 23 when set. */
    public static volatile boolean abortRequested;

    public static void nativeAbortTranscodingRunningInfo() {
        abortRequested = true;
    }
}
