/*
 * displayImage tags the view with a path-and-size key and shows a cached bitmap at once. Otherwise
 * it queues a decode on a single background thread. The result goes into an 8 MB LRU cache and is
 * posted to the main thread, where it is set only if the view still carries the same key. The file
 * extension decides between a downsampled picture decode and ThumbnailUtil's video thumbnail.
 */
package com.obsavel.videoeditor.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.obsavel.videoeditor.util.ThumbnailUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of videos and pictures off the main thread into image views, keeping recent ones in memory.
 * A size tag ending in "big" asks for a large thumbnail, any other for a small one.
 */
public class ThumbnailLoader {

    private static final int BIG_SIZE = 480;
    private static final int SMALL_SIZE = 160;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * sizeOf makes the cache budget count bytes of pixel data rather than entries, so the least
     * recently used bitmaps are dropped once their total passes 8 MB.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ThumbnailLoader(Context context) {
    }

    public void displayImage(final String path, final ImageView view, String sizeTag) {
        if (path == null || view == null) {
            return;
        }
        final int size = sizeTag != null && sizeTag.endsWith("big") ? BIG_SIZE : SMALL_SIZE;
        // The size is part of the key, so the big and small thumbnails of one file are cached
        // apart, e.g. "/a.mp4#480" and "/a.mp4#160".
        final String key = path + "#" + size;
        // The tag is set before the cache check, so a recycled view that now shows another path
        // carries the new key, and a pending post for its old path skips it.
        view.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(path, size);
                // A failed decode caches nothing and leaves the view as it is, so the next call
                // for this key tries again.
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String path, int size) {
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")
                || lower.endsWith(".bmp") || lower.endsWith(".webp")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample while both halved sides still reach size. For example, 2000x1500
            // with size 160 stops at 8 and decodes 250x187, because 16 would give 125 on the
            // width.
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }
        // Paths without a picture extension are all treated as videos.
        return ThumbnailUtil.createVideoThumbnail(path, size, size);
    }
}
