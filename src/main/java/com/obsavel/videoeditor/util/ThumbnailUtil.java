package com.obsavel.videoeditor.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Thumbnails of video files at a wanted size.
 */
public class ThumbnailUtil {

    /** A frame of the video scaled and centre-cropped to width x height, or null when none can be read. */
    public static Bitmap createVideoThumbnail(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap getFrame(String path, int width, int height) {
        return createVideoThumbnail(path, width, height);
    }
}
