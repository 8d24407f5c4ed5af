/*
 * Every public method here is an alias that passes its four arguments unchanged to createOptions,
 * so all of them give equal options for equal arguments. The builder is created fresh on each
 * call, so callers never share or alter a common options object.
 */
package com.obsavel.videoeditor.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader display options with one placeholder image (while loading, for an empty address and on
 * failure) and the caching flags the caller asks for.
 */
public class ImageOptionsUtil {

    /**
     * considerExifParams lets the loader rotate or flip a decoded image according to its EXIF
     * orientation tag. With both cache flags false, every display decodes the image again from its
     * source.
     */
    public static DisplayImageOptions createOptions(int placeholderResId, boolean cacheInMemory,
                                                    boolean cacheOnDisk, boolean considerExifParams) {
        // RGB_565 stores two bytes per pixel and has no alpha channel, so a 1000x1000 image needs
        // about 2 MB instead of 4 MB with ARGB_8888, but transparent areas lose their
        // transparency.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExifParams)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions getDisplayOptions(int placeholderResId, boolean cacheInMemory,
                                                        boolean cacheOnDisk, boolean considerExifParams) {
        return createOptions(placeholderResId, cacheInMemory, cacheOnDisk, considerExifParams);
    }

    public static DisplayImageOptions buildOptions(int placeholderResId, boolean cacheInMemory,
                                                   boolean cacheOnDisk, boolean considerExifParams) {
        return createOptions(placeholderResId, cacheInMemory, cacheOnDisk, considerExifParams);
    }

    public static DisplayImageOptions buildDisplayOptions(int placeholderResId, boolean cacheInMemory,
                                                          boolean cacheOnDisk, boolean considerExifParams) {
        return createOptions(placeholderResId, cacheInMemory, cacheOnDisk, considerExifParams);
    }

    public static DisplayImageOptions getDisplayImageOptions(int placeholderResId, boolean cacheInMemory,
                                                             boolean cacheOnDisk, boolean considerExifParams) {
        return createOptions(placeholderResId, cacheInMemory, cacheOnDisk, considerExifParams);
    }
}
