package com.obsavel.videoeditor.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

/**
 * Rotation and size of media: turns bitmaps by a video's or clip's rotation, reads a video's duration and size.
 */
public class RotationUtil {

    /** The bitmap turned clockwise by the given degrees; the source is recycled when asked and a new one made. */
    public static Bitmap rotateBitmap(int degrees, Bitmap source, boolean recycleSource) {
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycleSource && rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    /** The video's duration in milliseconds, or -1 when it cannot be read. */
    public static int getDuration(String path) {
        String value = extract(path, MediaMetadataRetriever.METADATA_KEY_DURATION)[0];
        try {
            return value == null ? -1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Width and height as the video is shown (swapped for a 90 or 270 degree rotation), its rotation and its
     * duration in milliseconds; zeros for what cannot be read.
     */
    public static int[] getVideoSize(String path) {
        String[] values = extract(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                MediaMetadataRetriever.METADATA_KEY_DURATION);
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            try {
                result[i] = values[i] == null ? 0 : Integer.parseInt(values[i]);
            } catch (NumberFormatException e) {
                result[i] = 0;
            }
        }
        if (result[2] % 180 != 0) {
            int width = result[0];
            result[0] = result[1];
            result[1] = width;
        }
        return result;
    }

    private static String[] extract(String path, int... keys) {
        String[] values = new String[keys.length];
        if (path == null) {
            return values;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            for (int i = 0; i < keys.length; i++) {
                values[i] = retriever.extractMetadata(keys[i]);
            }
        } catch (RuntimeException e) {
            // not a readable media file
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to do
            }
        }
        return values;
    }
}
