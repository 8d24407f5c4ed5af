/*
 * Shows a video clip as a strip of ten thumbnail tiles with a draggable split-line marker on top,
 * and reports the marker's place as a fraction of the strip to a listener. The first window-focus
 * event fixes the track bounds and tile size, and those must exist before frames load.
 * updateSource records the file and clip; loadFrames then builds a placeholder tile through
 * extractFrame, which also opens the shared MediaMetadataRetriever. Three worker chains each claim
 * the next tile index through the synchronized getBitmapIndex, decode, scale and crop that frame
 * into mBitmaps, and notify the caller's Handler. The last chain to run out of indices releases
 * the retriever. Touch input updates progress, which onDraw uses to place the marker.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.media.RotationUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;

public class SplitSeekBar extends View {
    /**
     * thumb颜色
     */
    private int thumbColor = -1;

    /**
     * Pointer moves smaller than this many pixels are folded into touchX without moving the thumb.
     */
    private final float minStep = 0.1f;
    /**
     * Fraction of the way from trackStartX to trackEndX, and the only value onDraw uses to place
     * the marker. The ACTION_DOWN value is stored before the bounds test, so a press off the track
     * can leave it outside 0 to 1.
     */
    private float progress = 0;


    /**
     * 线条画笔
     */
    private final Paint paint = new Paint();

    /**
     * 画笔颜色
     */
    private int strokeColor = Color.BLACK;

    /**
     * Stays zero until the first window focus, so onDraw and setThumbValueOriginal treat zero as
     * "not yet laid out".
     */
    private float viewWidth;

    /**
     * 监听
     */
    private SeekBarListener seekBarListener;

    /**
     * thumb的位置
     */
    private float thumbPosition;

    /**
     * 手指按下去的X轴位置
     */
    private float touchX;

    /**
     * 基础边距
     */
    static private float baseMargin;

    /**
     * 高度（去掉边距）
     */
    private float trackHeight;
    /**
     * thumb的宽度
     */
    private float thumbSize = 27f;
    /**
     * Computed once from the initial 27, so it stays 13.5 even after onWindowFocusChanged
     * reassigns thumbSize.
     */
    private final float halfThumbSize = thumbSize * 0.5f;

    /**
     * The focus handler replaces this rect; onDraw then only moves left and right, so top and
     * bottom keep their focus-time values.
     */
    private RectF thumbRect = new RectF();
    private DisplayMetrics displayMetrics;


    // the position offset to the view
    protected float trackStartX = 0;
    /**
     * Both bounds are set in onWindowFocusChanged. Tiles are laid out from trackStartX, and
     * progress 0 to 1 maps onto this span.
     */
    protected float trackEndX = 0;
    /**
     * Decoded once at construction and stretched into thumbRect on every draw.
     */
    private final Bitmap thumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_split_line);

    // frame retriever
    private MediaMetadataRetriever mFrameRetriever = null;
    /**
     * The file path and clip set by updateSource; extractFrame and the worker threads read them.
     */
    private String mFilePath = null;
    private MediaClip mClip = null;

    /**
     * Each of the ten tiles covers bitmapTimeMS of video: a 25 s clip gives 25 * 1000 / 10 = 2500,
     * computed in integer arithmetic.
     */
    private int videoLenSecond = 0;
    private int bitmapTimeMS = 0;

    /**
     * Always ten slots once loaded. At first every slot holds the same mNullBitmap instance, until
     * a worker replaces it.
     */
    private List<Bitmap> mBitmaps = null;
    private Bitmap mNullBitmap = null;
    /**
     * Tile size in pixels. It stays zero until onWindowFocusChanged, and loadFrames relies on it
     * having been set.
     */
    private int timelineWidth = 0;
    private int timelineHeight = 0;

    /**
     * Receives an empty message 11 each time a worker stores a tile.
     */
    private Handler mEditorRenderTime;

    private boolean isTriming = false;

    /**
     * Each worker chain sets its own flag when it draws an index of 10 or more. Whichever chain
     * sees all three flags set releases the retriever.
     */
    private boolean bRunFlag = false;
    private boolean bFlag1 = false;
    private boolean bFlag2 = false;

    /**
     * All three constructors call init for the same density-based setup.
     */
    public SplitSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(context);
    }

    public SplitSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SplitSeekBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        // A static field, so every instance shares this 5 dp margin: at density 3 it is 15 px.
        baseMargin = 5.0f * displayMetrics.density;

        // init paint
        paint.setStyle(Paint.Style.FILL);
        // The paint fills shapes; the 2 dp stroke width only matters for stroked drawing.
        paint.setStrokeWidth(2.0f * displayMetrics.density);

        strokeColor = Color.parseColor("#363636");
        // The marker colour comes from a resource, while strokeColor is a fixed dark grey.
        thumbColor = getResources().getColor(R.color.seek_bar_bg_gray_color);
        paint.setColor(thumbColor);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size follows the default measurement; real geometry waits until width and height are
        // known at focus time.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Runs only on the first focus gain after layout; once viewWidth is non-zero, later focus
        // changes leave the geometry alone.
        if (viewWidth == 0 && hasWindowFocus) {
            viewWidth = getWidth();
            // thumbSize is half the view height in dp, and is multiplied back by density when the
            // rect is built. A 120 px tall view at density 3 gives thumbSize 20 and a 60 px wide
            // marker.
            thumbSize = getHeight() / (2.0f * displayMetrics.density);
            trackHeight = getHeight() - baseMargin;

            // update frame position
            trackStartX = halfThumbSize + (15.0f * displayMetrics.density);
            // The bounds come from the screen width, not the view width. At density 2 on a 1080 px
            // screen, trackStartX = 13.5 + 30 = 43.5 and trackEndX = 1080 - 43.5 - 60 = 976.5.
            trackEndX = (displayMetrics.widthPixels - trackStartX) - ((2.0f * 15.0f) * displayMetrics.density);

            // set rectangle
            float center = viewWidth / 2.0f;
            // The rect is centred on the view and spans its full height, since trackHeight +
            // baseMargin equals getHeight().
            thumbRect = new RectF(center - ((thumbSize * displayMetrics.density) / 2.0f),
                    0,
                    center + ((thumbSize * displayMetrics.density) / 2.0f),
                    trackHeight + baseMargin);

            // A non-zero thumbPosition, for example one restored from saved state, is kept.
            if (thumbPosition == 0) {
                thumbPosition = viewWidth / 2.0f;
            }

            // Ten tiles fill the track, truncated to whole pixels: a 933 px track gives 93 px
            // tiles and leaves 3 px unused.
            timelineWidth = (int) ((trackEndX - trackStartX) / 10.0f);
            // Tiles are drawn at y = baseMargin, so this height leaves a margin above and below
            // plus one pixel.
            timelineHeight = (int) (trackHeight - baseMargin - 1.0f);


            LogUtil.log("test", "=1==momentWidth=" + timelineWidth + "===momentHeight=" + timelineHeight);
        }

    }

    /**
     * Recycle the frame bitmaps
     */
    public void recycleFrames() {
        // The placeholder fills several slots as one instance, so the isRecycled check keeps it
        // from being recycled twice. The list itself is kept until loadFrames replaces it.
        if (mBitmaps != null) {
            for (int i = 0; i < mBitmaps.size(); i++) {
                Bitmap bitmap = mBitmaps.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Returns true and stores the new pair when nothing is stored yet or when the path, clip
     * index, start time or end time differs; otherwise it keeps the old pair. Once a clip is
     * stored, clip must be non-null because its fields are read.
     */
    public boolean updateSource(String path, MediaClip clip) {
        boolean fileIsChanged = false;

        if (mFilePath == null ||
                mClip == null ||
                mClip.index != clip.index ||
                !mFilePath.equals(path) ||
                mClip.startTime != clip.startTime ||
                mClip.endTime != clip.endTime) {
            mFilePath = path;
            mClip = clip;
            fileIsChanged = true;
        }

        return fileIsChanged;
    }

    /**
     * Must follow updateSource and the first focus event, since it uses mFilePath, mClip and the
     * tile size. It recycles the previous tiles before building new ones.
     */
    public void loadFrames(int videoLen, int gallery_trim_start_seconds, Handler handler) {
        videoLenSecond = videoLen;
        mEditorRenderTime = handler;

        // Integer arithmetic: a 7 s clip gives 700 per tile.
        bitmapTimeMS = videoLenSecond * 1000 / 10;

        int start_time = gallery_trim_start_seconds * 1000;

        recycleFrames();
        mBitmaps = new ArrayList<Bitmap>();
        bRunFlag = false;
        bFlag1 = false;
        bFlag2 = false;

        // Must run before the workers start: it creates mFrameRetriever, which they share, and it
        // seeds bitmapCounter.
        mNullBitmap = extractFrame(start_time);

        for (int i = 0; i < 10; i++) {
            mBitmaps.add(mNullBitmap);
        }
        // The three chains run at once and share the index counter, so the ten slots are split
        // among them in whatever order they claim them.
        runFrame(start_time);
        runFrame2(start_time);
        runFrame3(start_time);
    }

    /**
     * counter
     */
    private int bitmapCounter = 0;

    /**
     * Synchronized so that concurrent workers never receive the same index.
     */
    public synchronized int getBitmapIndex() {
        ++bitmapCounter;
        return bitmapCounter;
    }

    /**
     * Builds the placeholder tile. With a non-zero start it seeds the counter at -1, so the
     * workers' first index is 0 and they fill slot 0 too. With start 0 it seeds 0, so the first
     * index is 1 and slot 0 keeps this frame.
     */
    private Bitmap extractFrame(int startMS) {
        Bitmap dst = null;
        Bitmap temp = null;
        Bitmap dst_scaled = null;

        if (startMS == 0) {
            bitmapCounter = 0;
        } else {
            bitmapCounter = -1;
        }

        try {
            // The retriever stays open in the field for the worker threads; only a worker closes
            // it.
            mFrameRetriever = new MediaMetadataRetriever();
            mFrameRetriever.setDataSource(mFilePath);
            // The time passed is half of one tile's span, with no startMS offset.
            temp = mFrameRetriever.getFrameAtTime((long) (bitmapTimeMS * 0.5) * 1000);

            if (temp == null) {
                // Falls back to a tile-sized thumbnail, and then to a 120x120 one, when the
                // retriever yields no frame.
                temp = ThumbnailUtil.createVideoThumbnail(mFilePath, timelineWidth, timelineHeight);
            }

            if (temp == null) {
                temp = ThumbnailUtil.createVideoThumbnail(mFilePath, 120, 120);
            }

            // Rotation is applied first from the video's own rotation, only when isFFRotation is
            // set, and then from the clip's lastRotation.
            if (temp != null && mClip.isFFRotation && (mClip.video_rotate != 0)) {
                temp = RotationUtil.rotateBitmap(mClip.video_rotate, temp, true);
            }

            if (temp != null && mClip.lastRotation != 0) {
                temp = RotationUtil.rotateBitmap(mClip.lastRotation, temp, true);
            }

            if (temp != null) {
                int width = temp.getWidth();
                int height = temp.getHeight();

                if (timelineWidth < width || timelineHeight < height) {
                    float heightScale = (float) timelineHeight / (float) height;
                    float widthScale = (float) timelineWidth / (float) width;

                    // The larger of the two scales covers the tile completely. A 1280x720 frame
                    // for a 93x50 tile gives widthScale 0.0727 and heightScale 0.0694, so the
                    // frame scales to about 93x52.
                    float scale = Math.max(heightScale, widthScale);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    dst_scaled = Bitmap.createBitmap(temp, 0, 0, width, height, matrix, true);

                    width = dst_scaled.getWidth();
                    height = dst_scaled.getHeight();

                    int x = 0;
                    int y = 0;
                    // Only one axis is centre-cropped. In the example the width already equals 93,
                    // so y = (52 - 50) / 2 = 1 and the crop is 93x50 from row 1.
                    if (width != timelineWidth) {
                        x = (width - timelineWidth) / 2;
                    } else {
                        y = (height - timelineHeight) / 2;
                    }

                    dst = Bitmap.createBitmap(dst_scaled, x, y, timelineWidth, timelineHeight);
                } else {
                    // frame already fits, use it as is
                    return temp;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Returns whatever dst holds, which is null unless the final crop had completed.
            return dst;
        }

        // The intermediate bitmaps are freed; dst_scaled stays when the crop returned it as dst.
        if (temp != null && !temp.isRecycled()) {
            temp.recycle();
        }

        if (dst_scaled != null && dst_scaled != dst && !dst_scaled.isRecycled()) {
            dst_scaled.recycle();
        }

        return dst;
    }

    /**
     * One worker step: it claims an index, decodes and stores that tile, then starts a new thread
     * for the next index. A null frame, a frame no larger than the tile, or an exception ends that
     * chain without storing.
     */
    private void runFrame(int startMS) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int position = getBitmapIndex();

                if (position < 10) {
                    try {
                        // Samples the middle of the tile's span, offset by startMS, in
                        // microseconds. With bitmapTimeMS 2500, position 3 and startMS 4000, the
                        // time is 7500 + 1250 + 4000 = 12750 ms.
                        Bitmap bitmap = mFrameRetriever.getFrameAtTime(((long) (bitmapTimeMS * position + bitmapTimeMS * 0.5) + startMS) * 1000);

                        if (bitmap != null && mClip.isFFRotation && (mClip.video_rotate != 0)) {
                            bitmap = RotationUtil.rotateBitmap(mClip.video_rotate, bitmap, true);
                        }

                        if (bitmap != null && mClip.lastRotation != 0) {
                            bitmap = RotationUtil.rotateBitmap(mClip.lastRotation, bitmap, true);
                        }

                        if (bitmap != null) {
                            Bitmap dst = null;

                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();

                            if (timelineWidth < width || timelineHeight < height) {
                                float heightScale = (float) timelineHeight / (float) height;
                                float widthScale = (float) timelineWidth / (float) width;

                                float scale = Math.max(heightScale, widthScale);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                dst = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                                // The source frame is recycled right after scaling, since only the
                                // scaled copy is cropped.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }

                                width = dst.getWidth();
                                height = dst.getHeight();

                                int x = 0;
                                int y = 0;
                                if (width != timelineWidth) {
                                    x = (width - timelineWidth) / 2;
                                } else {
                                    y = (height - timelineHeight) / 2;
                                }

                                Bitmap dst_cut = Bitmap.createBitmap(dst, x, y, timelineWidth, timelineHeight);

                                if (dst != null && dst != dst_cut && !dst.isRecycled()) {
                                    dst.recycle();
                                }

                                // Replaces the placeholder or the older tile in this slot; onDraw
                                // shows it on the next redraw.
                                mBitmaps.set(position, dst_cut);

                                mEditorRenderTime.sendEmptyMessage(11);
                                // Recursion here starts a fresh thread rather than looping, so
                                // each tile runs on its own thread.
                                runFrame(startMS);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached once the counter has passed the last slot.
                    bRunFlag = true;

                    // The retriever is released only when all three chains have reported
                    // exhaustion.
                    if (mFrameRetriever != null && bFlag1 && bFlag2) {
                        try {
                            mFrameRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mFrameRetriever = null;
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Same steps as runFrame; on exhaustion it sets bFlag1 and checks the other two flags.
     */
    private void runFrame2(int startMS) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int position = getBitmapIndex();

                if (position < 10) {

                    try {
                        Bitmap bitmap = mFrameRetriever.getFrameAtTime((long) (bitmapTimeMS * position + bitmapTimeMS * 0.5 + startMS) * 1000);

                        if (bitmap != null && mClip.isFFRotation && (mClip.video_rotate != 0)) {
                            bitmap = RotationUtil.rotateBitmap(mClip.video_rotate, bitmap, true);
                        }

                        if (bitmap != null && mClip.lastRotation != 0) {
                            bitmap = RotationUtil.rotateBitmap(mClip.lastRotation, bitmap, true);
                        }

                        if (bitmap != null) {
                            Bitmap dst = null;

                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();

                            if (timelineWidth < width || timelineHeight < height) {
                                float heightScale = (float) timelineHeight / (float) height;
                                float widthScale = (float) timelineWidth / (float) width;

                                float scale = Math.max(heightScale, widthScale);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                dst = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }

                                width = dst.getWidth();
                                height = dst.getHeight();

                                int x = 0;
                                int y = 0;
                                if (width != timelineWidth) {
                                    x = (width - timelineWidth) / 2;
                                } else {
                                    y = (height - timelineHeight) / 2;
                                }

                                Bitmap dst_cut = Bitmap.createBitmap(dst, x, y, timelineWidth, timelineHeight);

                                if (dst != null && dst != dst_cut && !dst.isRecycled()) {
                                    dst.recycle();
                                }

                                mBitmaps.set(position, dst_cut);

                                mEditorRenderTime.sendEmptyMessage(11);
                                runFrame2(startMS);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bFlag1 = true;

                    if (mFrameRetriever != null && bRunFlag && bFlag2) {
                        try {
                            mFrameRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mFrameRetriever = null;
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Same steps as runFrame; on exhaustion it sets bFlag2.
     */
    private void runFrame3(int startMS) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int position = getBitmapIndex();

                if (position < 10) {

                    try {
                        Bitmap bitmap = mFrameRetriever.getFrameAtTime((long) (bitmapTimeMS * position + bitmapTimeMS * 0.5 + startMS) * 1000);

                        if (bitmap != null && mClip.isFFRotation && (mClip.video_rotate != 0)) {
                            bitmap = RotationUtil.rotateBitmap(mClip.video_rotate, bitmap, true);
                        }

                        if (bitmap != null && mClip.lastRotation != 0) {
                            bitmap = RotationUtil.rotateBitmap(mClip.lastRotation, bitmap, true);
                        }

                        if (bitmap != null) {
                            Bitmap dst = null;

                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();

                            if (timelineWidth < width || timelineHeight < height) {
                                float heightScale = (float) timelineHeight / (float) height;
                                float widthScale = (float) timelineWidth / (float) width;

                                float scale = Math.max(heightScale, widthScale);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                dst = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }

                                width = dst.getWidth();
                                height = dst.getHeight();

                                int x = 0;
                                int y = 0;
                                if (width != timelineWidth) {
                                    x = (width - timelineWidth) / 2;
                                } else {
                                    y = (height - timelineHeight) / 2;
                                }

                                Bitmap dst_cut = Bitmap.createBitmap(dst, x, y, timelineWidth, timelineHeight);

                                if (dst != null && dst != dst_cut && !dst.isRecycled()) {
                                    dst.recycle();
                                }

                                mBitmaps.set(position, dst_cut);

                                mEditorRenderTime.sendEmptyMessage(11);
                                runFrame3(startMS);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bFlag2 = true;

                    if (mFrameRetriever != null && bRunFlag && bFlag1) {
                        try {
                            mFrameRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mFrameRetriever = null;
                    }
                }
            }
        });

        thread.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下到该view，父控件不要拦截
                ViewParent parent = getParent();
                // Keeps a scrolling parent from taking over the gesture while the finger is down.
                parent.requestDisallowInterceptTouchEvent(true);

                touchX = event.getX();
                // Progress follows the finger's absolute x. With a track of 43.5 to 976.5, a touch
                // at 510 gives 466.5 / 933 = 0.5.
                progress = (touchX - trackStartX) / (trackEndX - trackStartX);

                // Ignore touch outside bounds of bar
                if (touchX < trackStartX || touchX >= trackEndX) {
                    // A press off the track is consumed without notifying the listener or
                    // redrawing.
                    return true;
                }

                // The press does not move thumbPosition to the finger; it only clamps it to the
                // track.
                if (thumbPosition < trackStartX) {
                    thumbPosition = trackStartX;
                } else if (thumbPosition > trackEndX) {
                    thumbPosition = trackEndX;
                }
                invalidate();

                // 通知监听
                if (null != seekBarListener) {
                    seekBarListener.onProgressTouched(this, progress, event);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cleared so that the next move is measured from a fresh press.
                touchX = 0;

                invalidate();

                // 通知监听
                if (null != seekBarListener) {
                    // On release the listener gets the last progress first and then
                    // onTouchReleased.
                    seekBarListener.onProgressTouched(this, progress, event);
                }

                // 通知监听
                if (null != seekBarListener) {
                    seekBarListener.onTouchReleased(this);
                }

                // 重置为 false

                parent = getParent();
                // Hands interception back to the parent once the gesture ends.
                parent.requestDisallowInterceptTouchEvent(false);

                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // The change is measured against the last recorded touchX.
                float changeX = x - touchX;

                if (Math.abs(changeX) < minStep) {
                    touchX = x;
                    break;
                }

                // thumbPosition follows the drag relative to the press, while progress follows the
                // absolute finger position.
                thumbPosition = thumbPosition + changeX;

                if (thumbPosition < trackStartX) {
                    thumbPosition = trackStartX;
                } else if (thumbPosition > trackEndX) {
                    thumbPosition = trackEndX;
                }

                touchX = x;

                // Ignore  跟随滑动
                if (touchX < trackStartX || touchX >= trackEndX) {
                    break;
                }

                progress = (touchX - trackStartX) / (trackEndX - trackStartX);
                invalidate();

                if (null != seekBarListener) {
                    seekBarListener.onProgressChanged(this, progress);
                }

                break;
        }

        return true;
    }

    /**
     * 获取thumb的值
     *
     * @return float 值
     */
    public float getThumbValue() {
        // Uses thumbPosition over the whole view width rather than the track: with viewWidth 1000
        // and thumbPosition 500 the result is (500 - 13.5) / 973 = 0.5.
        return (thumbPosition - halfThumbSize) / (viewWidth - (2 * halfThumbSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clears the canvas and then fills it with opaque dark grey behind the tiles.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(0xff, 33, 33, 33);

        // Before the first focus event only the background is drawn.
        if (0 != viewWidth) {
            // draw frames
            paint.setColor(getResources().getColor(R.color.theme_bg_color));

            float cutX = 0;
            if (mBitmaps != null) {
                for (int i = 0; i < mBitmaps.size(); i++) {
                    Bitmap bitmap = mBitmaps.get(i);
                    if (bitmap != null) {
                        // Tile i is drawn at trackStartX + i * timelineWidth, at y = baseMargin.
                        // An empty slot still moves later tiles along.
                        canvas.drawBitmap(bitmap,
                                trackStartX + (cutX * timelineWidth),
                                baseMargin,
                                null);
                    }

                    cutX = cutX + 1.0f;
                }
            }

            paint.setColor(thumbColor);
            // Split tool Image
            float position = (progress * (trackEndX - trackStartX)) + trackStartX;
            thumbRect.left = position - ((thumbSize * displayMetrics.density) / 2);
            thumbRect.right = position + ((thumbSize * displayMetrics.density) / 2);
            canvas.drawBitmap(thumbBitmap, null, thumbRect, null);
        }
    }

    /**
     * Only requests a redraw.
     */
    public void setTriming(boolean trime) {
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * The value is stored unclamped, so anything outside 0 to 1 draws the marker beyond the track.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("SUPER", superState);
        // Only thumbPosition is saved, under the key "MIN"; progress is not saved.
        state.putFloat("MIN", thumbPosition);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle written by onSaveInstanceState.
        Bundle savedState = (Bundle) state;
        Parcelable superState = savedState.getParcelable("SUPER");
        super.onRestoreInstanceState(superState);
        // A non-zero restored position survives the focus handler, which only centres a zero
        // position.
        thumbPosition = savedState.getFloat("MIN");

    }

    /**
     * 设置的片段
     */
    private MediaClip pendingClip;

    public void setThumbValueOriginal(MediaClip clip) {
        if (null == clip) {
            return;
        }

        // A null clip is ignored. Before layout only pendingClip is stored; after layout the thumb
        // is re-centred.
        pendingClip = clip;

        // if null == invalidate,we will do it in onWindowFocusChanged()
        if (0 != viewWidth) {
            thumbPosition = viewWidth / 2.0f;
            invalidate();
        }
    }

    public void setSeekBarListener(SeekBarListener listener) {
        // Holds a single listener; a later call replaces the earlier one.
        this.seekBarListener = listener;
    }

    /**
     * 监听
     */
    public interface SeekBarListener {
        /**
         * Called on moves that stay inside the track. onProgressTouched fires on a press inside
         * the track and on release or cancel, and onTouchReleased fires after that.
         */
        void onProgressChanged(SplitSeekBar splitSeekbar, float progress);

        void onProgressTouched(SplitSeekBar splitSeekbar, float progress, MotionEvent event);

        void onTouchReleased(SplitSeekBar splitSeekbar);
    }

}
