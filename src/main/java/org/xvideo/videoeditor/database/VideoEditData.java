/*
 * Fixed integer codes telling video clips (0) from still images (1).
 */
package org.xvideo.videoeditor.database;

/**
 * Values of MediaClip.mediaType.
 */
public class VideoEditData {
    public static final int VIDEO_TYPE = 0;
    public static final int IMAGE_TYPE = 1;
}
