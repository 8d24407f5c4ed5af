/*
 * Lays out an edit project as a horizontal timeline strip whose pixel width comes from the total
 * duration, draws the trim handles and fills the strip with thumbnails taken from the project's
 * clips. onWindowFocusChanged sizes the geometry and thumbnails once. loadDatabase then computes
 * the strip width and fills every slot with a placeholder from the first clip. setMEventHandler
 * starts three loader threads; each claims the next slot through the synchronized getBitmapIndex,
 * decodes a frame, stores it, messages the handler and restarts itself, and the last one to finish
 * releases the shared MediaMetadataRetriever. Subclasses supply getTouchSide and onScrollChanged
 * and drive the fling helpers: resetInertia on down, initInertiaOnMove per move, applyFlingSpeed
 * on up.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.media.RotationUtil;
import com.obsavel.videoeditor.util.DateUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public abstract class BaseTimelineView extends View {
    /**
     * Fill colour used by setPaint type 0.
     */
    private static int accentColor = Color.parseColor("#99fc5730");
    /**
     * Pixels drawn per msecPerFrame of media. It is static, so every instance shares it;
     * onWindowFocusChanged recomputes it from the thumbnail height, and all time/pixel conversions
     * depend on that having run.
     */
    public static int pixelsPerFrame = 25;
    /**
     * Overwritten from a resource integer by initResources in every constructor, so the literal
     * here only holds before the first instance exists.
     */
    public static int msecPerFrame = 1000;
    /**
     * Loaded from resources in initResources; nothing in this class reads it.
     */
    public static int clipMinMsec = 150;

    protected MediaDatabase mediaDatabase;
    protected Handler eventHandler;
    /**
     * Current scroll offset in timeline pixels; the fling animation keeps it within
     * 0..timelineWidth.
     */
    protected float timelinePosition;
    /**
     * Full strip width in pixels, set by loadDatabase as pixelsPerFrame * durationMsec /
     * msecPerFrame.
     */
    protected float timelineWidth;
    protected float touchDownX;
    protected float lastTouchX;
    /**
     * Half the view width: the x of the centre line, and the half-span of the visible window used
     * by calcStartEndIndex.
     */
    protected int centerX;
    protected int centerY;
    /**
     * Both rectangles are built once in onWindowFocusChanged and stay null until then.
     */
    protected RectF centerLineRect;
    protected RectF handleRect;
    /**
     * Derived from the left handle bitmap in loadHandleBitmaps; drawHandle reads handleHalfWidth
     * and handleInset from this.
     */
    protected float handleWidth;
    protected float handleHalfWidth;
    protected float handleOffsetRight;
    protected float handleInset;
    protected int viewWidth;
    protected int viewHeight;
    protected Paint paint;
    protected DisplayMetrics displayMetrics;
    protected Bitmap leftHandleBitmap = null;
    protected Bitmap leftHandlePressedBitmap = null;
    protected Bitmap rightHandleBitmap = null;
    protected Bitmap rightHandlePressedBitmap = null;
    /**
     * Field initializers run after the View super constructor, so getResources() already has a
     * context here.
     */
    protected final Bitmap axisBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.btn_conf_music_axis);
    protected final Bitmap triangleBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.bg_editor_triangle);

    protected int lineColor = Color.BLACK;
    protected int seekBarLineColor = Color.WHITE;
    /**
     * These three sizes are in dp and are multiplied by displayMetrics.density wherever they are
     * used.
     */
    private float centerLineWidth = 3f;
    private float handleBoxWidth = 8.5f;
    private float handleBoxHeight = 7;
    /**
     * Set by subclasses; this class only declares it.
     */
    protected HandleSide dragSide = null;

    protected int frameMargin = 10;
    protected int durationMsec = 0;
    public boolean dragSelect = false;

    /**
     * Created by createThumbnail and then shared by all three loader threads; whichever loader
     * finishes last releases it and sets it to null.
     */
    protected MediaMetadataRetriever metadataRetriever = null;
    private final Object retrieverLock = new Object();
    protected String currentPath = null;
    /**
     * Clip-walk state shared by initVideoBitmaps and getBitmapIndex: clipIndex is the clip that
     * the most recently claimed thumbnail falls in, accumulatedDuration is that clip's end time in
     * msec (transition included), and prevDuration is its start.
     */
    protected List<MediaClip> clipList = null;
    protected int clipCount = 0;
    protected MediaClip currentClip = null;
    protected float prevDuration = 0f;
    protected float accumulatedDuration = 0f;
    protected int clipIndex = 0;
    protected int remainderIndex = 0;

    /**
     * Media time between consecutive thumbnails, used to place each thumbnail index on a clip and
     * to pick its seek time.
     */
    protected int thumbnailIntervalMsec = 2000;

    /**
     * One slot per thumbnail. Slots start as the shared placeholder and the loaders replace them
     * in place, so several slots can hold the same Bitmap object.
     */
    protected List<Bitmap> thumbnailBitmaps = null;
    protected int thumbnailCount = 0;
    /**
     * Pixel width of the last, partial thumbnail; 0 when the strip is an exact multiple of
     * thumbWidth.
     */
    protected int remainderWidth = 0;
    protected float remainderRatio = 0f;
    protected Bitmap defaultThumbnail = null;
    /**
     * Set as a side effect of createThumbnail when a remainder exists, and placed in the last slot
     * by initVideoBitmaps.
     */
    protected Bitmap lastThumbnail = null;

    /**
     * Both stay 0 until onWindowFocusChanged sizes the view; thumbWidth is a divisor in
     * initVideoBitmaps, so loadDatabase must come after that.
     */
    protected int thumbWidth = 0;
    protected int thumbHeight = 0;

    protected boolean isReady = false;
    /**
     * Last thumbnail index claimed. It is incremented only inside the synchronized getBitmapIndex,
     * and initVideoBitmaps sets it to -1 when there is no placeholder so that the first claim
     * returns 0.
     */
    protected int thumbnailIndex = 0;
    /**
     * Each loader sets its own flag when it runs past the last thumbnail; the retriever is
     * released only once all three are true.
     */
    protected boolean frameThread1Done = false;
    protected boolean frameThread2Done = false;
    protected boolean frameThread3Done = false;

    /**
     * Filled only when the first clip is an append clip. appendDuration is that clip's length and
     * appendOffset is its remainder modulo thumbnailIntervalMsec, which the loaders subtract from
     * every seek time.
     */
    protected int appendDuration = 0;
    protected int appendOffset = 0;
    protected boolean lastClipAppended = false;

    /**
     * Static geometry set from the display in initResources. topOffset is the band above the
     * thumbnails that holds the handle box, equal to handleBoxHeight dp plus 2 dp.
     */
    protected static float topOffset = 0f;
    protected static int screenSliceWidth = 0;
    protected static int smallScreenSliceWidth = 0;

    /**
     * Fling state: lastTimeMillis stamps the previous move, currentFlingSpeed is the last move's
     * speed in pixels per ms, and fastScrollMoving keeps the animation thread looping.
     */
    protected long lastTimeMillis = 0;
    protected double maxFlingSpeed = 0;
    protected double currentFlingSpeed = 0;
    protected boolean fastScrollMoving = false;
    /**
     * Speeds at or below this many pixels per ms do not start a fling.
     */
    private final double flingThreshold = 0.15;
    private final double minFlingStep = 1;
    private final int swipeDivisor = 5;
    /**
     * Milliseconds between animation steps, also used to turn a duration into a step count for the
     * two thresholds below.
     */
    private final int minStepGapTicks = 20;
    private final int slowScrollThreshold = 30;
    private final int fastScrollThreshold = 60;
    protected enum TouchState {
        TOUCH, SLIDE, CLICK, RECORD, RECORD_DONE;
    }

    /**
     * All three constructors run initResources, so the shared static constants are refreshed
     * whenever any instance is created.
     */
    public BaseTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initResources(context);
    }

    public BaseTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initResources(context);
    }

    public BaseTimelineView(Context context) {
        super(context);
        this.initResources(context);
    }

    public void setIsDragSelect(boolean dragSelect) {
        // Redraws at once so subclasses can show the new selection state.
        this.dragSelect = dragSelect;
        invalidate();
    }

    /**
     * Writes the static frame constants from resources and display size, so the last instance
     * created decides them for all instances. Example for topOffset at density 2: 7 * 2 + 2 * 2 =
     * 18 px.
     */
    private void initResources(Context context) {
        msecPerFrame = getResources().getInteger(R.integer.msec_frame);
        frameMargin = getResources().getInteger(R.integer.frame_margin);
        clipMinMsec = getResources().getInteger(R.integer.clip_min_msec);
        displayMetrics = context.getResources().getDisplayMetrics();
        screenSliceWidth = displayMetrics.widthPixels / 3;
        smallScreenSliceWidth = displayMetrics.widthPixels / 12;
        topOffset = (float) handleBoxHeight * displayMetrics.density + 2 * displayMetrics.density;

        paint = new Paint();
        // Replaces the default black; setPaint type 5 draws with this value.
        lineColor = Color.parseColor("#363636");
        paint.setColor(lineColor);
        seekBarLineColor = getResources().getColor(R.color.seek_bar_line_color);
    }

    /**
     * Must be called by a subclass before drawHandle, which otherwise has null bitmaps; only the
     * string "VoiceTimeline" (ignoring case) selects the alternate set. The handle metrics come
     * from the left bitmap: a 75 px wide bitmap gives handleWidth ≈ 28, handleHalfWidth ≈ 14 and
     * handleInset ≈ 4.3.
     */
    protected void loadHandleBitmaps(String viewType) {
        if (viewType != null && viewType.equalsIgnoreCase("VoiceTimeline")) {
            leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left1);
            leftHandlePressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress1);
            rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right1);
            rightHandlePressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress1);
        } else {
            leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left);
            leftHandlePressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
            rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right);
            rightHandlePressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
        }

        handleWidth = (float) leftHandleBitmap.getWidth() / 2.679f;
        handleHalfWidth = 0.5f * handleWidth;
        handleOffsetRight = 0.8f * handleWidth;
        handleInset = 0.155f * handleWidth;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (viewWidth == 0) {
            viewWidth = getWidth();
            // The bottom 5 dp of the view is left out of the drawing area.
            viewHeight = (int) (getHeight() - displayMetrics.density * 5);
            centerX = viewWidth / 2;
            // Vertical midpoint of the band between topOffset and viewHeight.
            centerY = (int) ((viewHeight + topOffset) / 2f);
            centerLineRect = new RectF(centerX - centerLineWidth * displayMetrics.density, topOffset, centerX
                    + (centerLineWidth * displayMetrics.density), viewHeight);
            handleRect = new RectF(centerX - ((handleBoxWidth * displayMetrics.density) / 2), 0, centerX
                    + ((handleBoxWidth * displayMetrics.density) / 2), (handleBoxHeight * displayMetrics.density));

            // Example at density 2 with a 130 px view: viewHeight = 120, topOffset = 18,
            // thumbHeight = 102, half = 51, 51 % 10 = 1 so it rounds to 50, and thumbWidth = 100.
            // A half of 57 gives 60; a half of 55 keeps 50, because only a last digit above 5
            // rounds up.
            thumbHeight = (int) (viewHeight - topOffset);
            if (thumbHeight > 0) {
                // Round half the thumbnail height to a multiple of 10
                pixelsPerFrame = thumbHeight / 2;
                if (pixelsPerFrame % 10 > 5) {
                    pixelsPerFrame = (pixelsPerFrame / 10) * 10 + 10;
                } else {
                    pixelsPerFrame = (pixelsPerFrame / 10) * 10;
                }

                // Thumbnails are therefore two frames wide, and the strip is built from
                // thumbWidth-pixel slots.
                thumbWidth = pixelsPerFrame * 2;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reconfigures the single shared Paint, so callers must select a type before each draw that
     * depends on it; a type outside 0..5 leaves the paint as it was.
     */
    protected void setPaint(int paintType) {
        switch (paintType) {
            case 0:
                paint.setColor(accentColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 1:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2 * displayMetrics.density);
                break;
            case 2:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 3:
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2 * displayMetrics.density);
                break;
            case 4:
                paint.setColor(getResources().getColor(R.color.time_line_view_bg_color));
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 5:
                paint.setColor(lineColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
        }
    }

    public enum HandleSide {
        LEFT, RIGHT;
    }

    /**
     * Stretches the whole bitmap into a rectangle handleWidth wide, centred on cx, running from 1
     * px above topOffset to 1 px below viewHeight. The left handle is then shifted left and the
     * right one shifted right by handleInset, so both sit just outside the edge they mark.
     */
    protected void drawHandle(float cx, boolean pressed, Canvas canvas, HandleSide handleSide) {
        Bitmap handleBitmap;
        if (handleSide == HandleSide.LEFT) {
            handleBitmap = pressed ? leftHandlePressedBitmap : leftHandleBitmap;
        } else {
            handleBitmap = pressed ? rightHandlePressedBitmap : rightHandleBitmap;
        }

        Rect bitmapFull = new Rect(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());

        RectF renderRect = new RectF(cx - handleHalfWidth, 0 + topOffset - 1, cx + handleHalfWidth, viewHeight + 1);
        if (handleSide == HandleSide.LEFT) {
            renderRect.left -= handleInset;
            renderRect.right -= handleInset;
        } else {
            renderRect.left += handleInset;
            renderRect.right += handleInset;
        }
        canvas.drawBitmap(handleBitmap, bitmapFull, renderRect, null);
    }

    /**
     * The placeholder Bitmap fills many slots, so the isRecycled check keeps it from being
     * recycled more than once; the list itself is left as it is.
     */
    public void recycleThumbnails() {
        if (thumbnailBitmaps != null) {
            for (int ii = 0; ii < thumbnailBitmaps.size(); ii++) {
                Bitmap tmpThumb = thumbnailBitmaps.get(ii);
                if (tmpThumb != null && !tmpThumb.isRecycled()) {
                    tmpThumb.recycle();
                }
            }
        }
    }

    /**
     * A negative duration is treated as 0. Width example with pixelsPerFrame 50 and msecPerFrame
     * 1000: 9500 ms gives 50 * 9500 / 1000 = 475 px. Call this after the view has its size and
     * before setMEventHandler.
     */
    public void loadDatabase(MediaDatabase mediaData, int durationMsec) {
        mediaDatabase = mediaData;
        if (durationMsec <= 0) {
            durationMsec = 0;
        }
        this.durationMsec = durationMsec;
        timelineWidth = (pixelsPerFrame * (float) durationMsec * 1.0f) / msecPerFrame;
        initVideoBitmaps();
        invalidate();
    }

    /**
     * For a screen's onWindowFocusChanged: the view has its size once its own focus change has
     * run, so the project is loaded after that, the first time only, and the timeline put at msec.
     */
    public void loadDatabaseWhenSized(final MediaDatabase mediaData, final int msec) {
        if (durationMsec != 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                loadDatabase(mediaData, mediaData.getTotalDuration());
                setTimelineByMsec(msec);
            }
        });
    }

    /**
     * Sets up the clip walk and the placeholder slots. It reads clip 0 unconditionally, and clip 1
     * as well when clip 0 is an append clip, so the database must hold that many clips.
     */
    private void initVideoBitmaps() {
        thumbnailIndex = 0;
        this.clipList = mediaDatabase.getClipArray();
        clipCount = clipList.size();
        clipIndex = 0;
        currentClip = clipList.get(clipIndex);
        currentPath = currentClip.path;
        accumulatedDuration = currentClip.getClipDuration();
        // An append clip at the head advances the thumbnail index past the thumbnails it covers,
        // e.g. 5000 ms with a 2000 ms interval gives thumbnailIndex 2 and appendOffset 1000; the
        // walk then continues from the next clip.
        if (currentClip.isAppendClip) {
            appendDuration = currentClip.getClipDuration();
            appendOffset = appendDuration % thumbnailIntervalMsec;
            thumbnailIndex = appendDuration / thumbnailIntervalMsec;
            clipIndex++;
            currentClip = clipList.get(clipIndex);
            currentPath = currentClip.path;
            accumulatedDuration += currentClip.getClipDuration();
        }
        // An image clip with a transition (a transId or an effect-mode-1 path) also spans its
        // transition, whose duration is in seconds, hence the * 1000.
        if (currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
            if (currentClip.fxTransEntityNew != null && (currentClip.fxTransEntityNew.transId > 0 || (
                    currentClip.fxTransEntityNew.effectMode == 1 &&
                            !TextUtils.isEmpty(currentClip.fxTransEntityNew.effectPath)))) {
                accumulatedDuration += currentClip.fxTransEntityNew.duration * 1000.0f;
            }
        }
        thumbnailBitmaps = new ArrayList<Bitmap>();
        // Example: timelineWidth 475 and thumbWidth 100 give 4 full slots and a 75 px remainder,
        // so thumbnailCount becomes 5 and the last slot holds the trimmed lastThumbnail.
        thumbnailCount = (int) (this.timelineWidth / thumbWidth);
        remainderWidth = Math.round(this.timelineWidth % thumbWidth);
        if (remainderWidth > 0) {
            thumbnailCount++;
            remainderRatio = (float) remainderWidth / thumbWidth;
        }
        // Decodes from currentClip, the clip chosen above; this also creates metadataRetriever,
        // which the loaders then reuse.
        lastThumbnail = null;
        defaultThumbnail = createThumbnail(0);
        for (int ii = 0; ii < thumbnailCount - 1; ii++) {
            LogUtil.d("BaseTimelineView", "initVideoBitmap i:" + ii);
            thumbnailBitmaps.add(defaultThumbnail);
        }
        if (remainderWidth > 0) {
            // A placeholder that already fitted was not cropped; the partial slot gets its left part.
            if (lastThumbnail == null && defaultThumbnail != null && defaultThumbnail.getWidth() > remainderWidth) {
                lastThumbnail = Bitmap.createBitmap(defaultThumbnail, 0, 0, remainderWidth, defaultThumbnail.getHeight());
            }
            thumbnailBitmaps.add(lastThumbnail != null ? lastThumbnail : defaultThumbnail);
        } else {
            thumbnailBitmaps.add(defaultThumbnail);
        }
        // Without a placeholder the loaders start at slot 0; otherwise slot 0 keeps the
        // placeholder and the first claim returns index 1, or the slot after an append clip.
        if (defaultThumbnail == null) {
            thumbnailIndex = -1;
        }
    }

    /**
     * Starts the three loaders, so it must be called after loadDatabase, which sets the list, the
     * count and the retriever they use.
     */
    public void setMEventHandler(Handler mHandler) {
        eventHandler = mHandler;
        startFirstFrameLoader();
        startSecondFrameLoader();
        startThirdFrameLoader();
    }

    /**
     * Synchronized so the three loaders claim distinct thumbnail indices and move through clips in
     * order; it returns {thumbnailIndex, clipIndex, clip start in msec}. It moves past every clip
     * whose end the thumbnail's time (index * interval + 1 ms) passes, while that time still lies
     * within the duration. Example with clips of 3000 and 4000 ms: index 1 stays on clip 0; index
     * 2 (4001 > 3000) moves to clip 1 with prevDuration 3000 and accumulatedDuration 7000; index 3
     * (6001 ≤ 7000) stays on clip 1.
     */
    public synchronized int[] getBitmapIndex() {
        int[] extracted = new int[3];
        thumbnailIndex++;
        while ((thumbnailIndex * thumbnailIntervalMsec + 1) > accumulatedDuration &&
                thumbnailIndex * thumbnailIntervalMsec <= durationMsec && clipIndex < clipCount) {
            this.clipIndex++;
            if (clipIndex < clipCount) {
                MediaClip tmpClip = clipList.get(clipIndex);
                String tmpPath = tmpClip.path;
                prevDuration = accumulatedDuration;
                accumulatedDuration += tmpClip.getClipDuration();
                if (tmpClip.mediaType == VideoEditData.IMAGE_TYPE) {
                    if (tmpClip.fxTransEntityNew != null && (tmpClip.fxTransEntityNew.transId > 0 || (
                            tmpClip.fxTransEntityNew.effectMode == 1 &&
                                    !TextUtils.isEmpty(tmpClip.fxTransEntityNew.effectPath)))) {
                        accumulatedDuration += tmpClip.fxTransEntityNew.duration * 1000.0f;
                    }
                }
                // A trailing append clip is not sampled itself: the index steps back to the clip
                // before it, and lastClipAppended makes the loaders take frames near that clip's
                // end.
                if (clipIndex == clipCount - 1) {
                    if (tmpClip.isAppendClip) {
                        lastClipAppended = true;
                        clipIndex--;
                        tmpPath = this.clipList.get(clipIndex).path;
                        break;
                    }
                }
            }
        }
        extracted[0] = thumbnailIndex;
        extracted[1] = clipIndex;
        extracted[2] = Math.round(prevDuration);
        return extracted;
    }

    /**
     * Builds the placeholder from currentClip. A video is sampled 1 s after its startTime, trying
     * two ThumbnailUtil sizes if the retriever returns nothing; an image is decoded with
     * subsampling. The result is then scaled to fill the thumbnail and centre-cropped. It returns
     * null on any exception, and returns the source unchanged when it already fits.
     */
    private Bitmap createThumbnail(int currentThumbIndex) {
        int newWidth = thumbWidth;
        int newHeight = thumbHeight;
        int targetWidth = newWidth;
        int targetHeight = newHeight;
        int lastRotation = 0;
        Bitmap originalImage = null;
        Bitmap scaledImage = null;
        Bitmap croppedImage = null;
        float scaleWidth;
        float scaleHeight;
        float scale;
        int x = 0;
        int y = 0;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                metadataRetriever.setDataSource(currentPath);
                long timeUs = 0;
                timeUs = (long) (1);
                // The retriever works in microseconds: startTime in ms * 1000 plus 1 s, e.g.
                // startTime 2500 gives 3,500,000 µs.
                timeUs = (long) (currentClip.startTime * 1000 + timeUs * 1000 * 1000);

                originalImage = metadataRetriever.getFrameAtTime(timeUs);
                if (originalImage == null) {
                    originalImage = ThumbnailUtil.getFrame(currentPath, newWidth, newHeight);
                }
                if (originalImage == null) {
                    originalImage = ThumbnailUtil.getFrame(currentPath, 120, 120);
                }
                if (originalImage != null) {
                    if (currentClip.isFFRotation && currentClip.video_rotate != 0) {
                        originalImage = RotationUtil.rotateBitmap(currentClip.video_rotate, originalImage, true);
                    }
                }
            } else {
                // Subsamples only when the image's short side is at least the larger thumbnail
                // side. Example: a 4000x3000 image with a 100x102 thumbnail gives inSampleSize
                // 3000 / 102 = 29, which BitmapFactory rounds down to a power of two.
                int minBound = Math.min(currentClip.video_w_real, currentClip.video_h_real);
                if (minBound >= Math.max(newWidth, newHeight)) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = minBound / Math.max(newWidth, newHeight);
                    originalImage = BitmapFactory.decodeFile(currentPath, options);
                } else {
                    originalImage = BitmapFactory.decodeFile(currentPath);
                }
                if (originalImage != null) {
                    if (currentClip.video_rotate != 0) {
                        originalImage = RotationUtil.rotateBitmap(currentClip.video_rotate, originalImage, true);
                    }
                }
            }
            lastRotation = currentClip.lastRotation;
            if (originalImage != null) {
                // With a quarter-turn rotation the target box is swapped, so the fit test and the
                // scale use the source's own axes before postRotate turns the result.
                if (lastRotation == 90 || lastRotation == 270) {
                    newWidth = targetHeight;
                    newHeight = targetWidth;
                }
            }
            if (originalImage != null) {
                int width = originalImage.getWidth();
                int height = originalImage.getHeight();
                // A source no larger than the target is returned as is: it is not cropped and
                // lastThumbnail is not set.
                if (newWidth >= width && newHeight >= height) {
                    return originalImage;
                } else {
                    scaleWidth = (float) newWidth / width;
                    scaleHeight = (float) newHeight / height;
                    // The larger factor makes the image cover the whole box. Example: 1280x720
                    // into 100x102 gives factors 0.078 and 0.142, so the scale is 0.142, the
                    // result is about 181x102 and x = 40 for the crop.
                    scale = Math.max(scaleHeight, scaleWidth);
                    Matrix m = new Matrix();
                    m.postScale(scale, scale);
                    m.postRotate(lastRotation);
                    scaledImage = Bitmap.createBitmap(originalImage, 0, 0, width, height, m, true);
                    int sw = scaledImage.getWidth();
                    int sh = scaledImage.getHeight();

                    // Crops across whichever axis overshoots; when the width already matches, the
                    // overflow can only be in height.
                    if (sw != thumbWidth) {
                        x = (sw - thumbWidth) / 2;
                    } else {
                        y = (sh - thumbHeight) / 2;
                    }

                    croppedImage = Bitmap.createBitmap(scaledImage, x, y, thumbWidth, thumbHeight);
                    if (remainderWidth > 0) {
                        // Keeps the left remainderWidth pixels of the crop for the partial last
                        // slot.
                        lastThumbnail = Bitmap.createBitmap(croppedImage, 0, 0, remainderWidth, croppedImage.getHeight());
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            return null;
        }
        // Only the crop is returned, so the decoded and scaled intermediates are recycled here.
        if (null != originalImage && !originalImage.isRecycled()) {
            originalImage.recycle();
            originalImage = null;
        }
        if (null != scaledImage && !scaledImage.isRecycled()) {
            scaledImage.recycle();
            scaledImage = null;
        }
        return croppedImage;
    }

    /**
     * Each run fills one thumbnail on a new thread and then starts a fresh run for the next index.
     * It stops only when the claimed index reaches thumbnailCount; a run that produces nothing to
     * store (no frame, a frame that already fits, or an exception) leaves the slot as it is and
     * the chain goes on claiming indices.
     */
    private void startFirstFrameLoader() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int newWidth = thumbWidth;
                int newHeight = thumbHeight;
                int targetWidth = newWidth;
                int targetHeight = newHeight;
                int lastRotation = 0;
                Bitmap originalImage = null;
                Bitmap scaledImage = null;
                Bitmap croppedImage = null;
                float scaleWidth;
                float scaleHeight;
                float scale;
                int x = 0;
                int y = 0;
                int[] index = getBitmapIndex();
                int currentThumbIndex = index[0];
                int currentClipIndex = index[1];
                if (currentThumbIndex < thumbnailCount) {
                    try {
                        MediaClip tmpClip = clipList.get(currentClipIndex);
                        String tmpPath = tmpClip.path;
                        if (tmpClip.mediaType == VideoEditData.VIDEO_TYPE) {
                            synchronized (retrieverLock) {
                                metadataRetriever.setDataSource(tmpPath);
                                long timeUs = 0;
                                timeUs = (long) (1);

                                // Seek time in ms: the thumbnail's timeline position, plus 1 s, minus
                                // the clip's start on the timeline and the append offset, plus the
                                // clip's trim start. Example: index 2 in a clip starting at 3000 with
                                // startTime 0 gives 4000 + 1000 - 3000 = 2000 ms, i.e. 2,000,000 µs.
                                timeUs = (long) (thumbnailIntervalMsec * currentThumbIndex +
                                        timeUs * 1000 - index[2] - appendOffset + tmpClip.startTime) * 1000;
                                // After a trailing append clip, frames come from 100 ms before the end
                                // of the preceding clip.
                                if (lastClipAppended) {
                                    timeUs = (tmpClip.endTime - 100) * 1000;
                                }
                                originalImage = metadataRetriever.getFrameAtTime(timeUs);
                            }
                            if (originalImage != null) {
                                if (tmpClip.isFFRotation && tmpClip.video_rotate != 0) {
                                    originalImage = RotationUtil.rotateBitmap(tmpClip.video_rotate, originalImage, true);
                                }
                            }
                        } else {
                            // Images are decoded and subsampled the same way as in
                            // createThumbnail.
                            int minBound = Math.min(tmpClip.video_w_real, tmpClip.video_h_real);
                            if (minBound >= Math.max(newWidth, newHeight)) {
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = minBound / Math.max(newWidth, newHeight);
                                originalImage = BitmapFactory.decodeFile(tmpPath, options);
                            } else {
                                originalImage = BitmapFactory.decodeFile(tmpPath);
                            }
                            if (originalImage != null) {
                                if (tmpClip.video_rotate != 0) {
                                    originalImage = RotationUtil.rotateBitmap(tmpClip.video_rotate, originalImage, true);
                                }
                            }
                        }

                        lastRotation = tmpClip.lastRotation;
                        if (originalImage != null) {
                            if (lastRotation == 90 || lastRotation == 270) {
                                newWidth = targetHeight;
                                newHeight = targetWidth;
                            }
                        }
                        if (originalImage != null) {
                            int width = originalImage.getWidth();
                            int height = originalImage.getHeight();
                            // Only a source larger than the target is scaled, cropped and stored;
                            // otherwise this run ends, and the slot keeps its placeholder.
                            if (newWidth < width || newHeight < height) {
                                scaleWidth = (float) newWidth / width;
                                scaleHeight = (float) newHeight / height;
                                scale = Math.max(scaleHeight, scaleWidth);
                                Matrix m = new Matrix();
                                m.postScale(scale, scale);
                                m.postRotate(lastRotation);
                                scaledImage = Bitmap.createBitmap(originalImage, 0, 0, width, height, m, true);
                                int sw = scaledImage.getWidth();
                                int sh = scaledImage.getHeight();

                                if (sw != thumbWidth) {
                                    x = (sw - thumbWidth) / 2;
                                } else {
                                    y = (sh - thumbHeight) / 2;
                                }
                                croppedImage = Bitmap.createBitmap(scaledImage, x, y, thumbWidth, thumbHeight);
                                // The final partial slot gets a remainderWidth-wide copy, and the
                                // full-width crop is recycled.
                                if (remainderWidth > 0 && currentThumbIndex == thumbnailCount - 1) {
                                    Bitmap tmpCroppedThumb = croppedImage;
                                    croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, remainderWidth, croppedImage.getHeight());
                                    if (null != tmpCroppedThumb && !tmpCroppedThumb.isRecycled()) {
                                        tmpCroppedThumb.recycle();
                                        tmpCroppedThumb = null;
                                    }
                                }
                                // Replaces the slot in the shared list, then sends message 10 to
                                // the handler that setMEventHandler supplied.
                                thumbnailBitmaps.set(currentThumbIndex, croppedImage);
                                eventHandler.sendEmptyMessage(10);

                                if (null != originalImage && !originalImage.isRecycled()) {
                                    originalImage.recycle();
                                    originalImage = null;
                                }
                                if (null != scaledImage && !scaledImage.isRecycled()) {
                                    scaledImage.recycle();
                                    scaledImage = null;
                                }
                            }
                        }

                    } catch (java.lang.Exception e) {
                        e.printStackTrace();
                    }
                    // Continues the chain on a new thread for the next index claimed.
                    startFirstFrameLoader();
                } else {
                    // Only the loader that finds the other two already done releases the shared
                    // retriever.
                    synchronized (retrieverLock) {
                        frameThread1Done = true;
                        if (metadataRetriever != null && frameThread2Done && frameThread3Done) {
                            try {
                                metadataRetriever.release();
                            } catch (java.lang.Exception e) {
                                e.printStackTrace();
                            }
                            metadataRetriever = null;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Second of the three identical loaders; it runs the same claim, decode, crop, store and
     * restart cycle as startFirstFrameLoader, sharing the index counter and the retriever.
     */
    private void startSecondFrameLoader() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int newWidth = thumbWidth;
                int newHeight = thumbHeight;
                int targetWidth = newWidth;
                int targetHeight = newHeight;
                int lastRotation = 0;
                Bitmap originalImage = null;
                Bitmap scaledImage = null;
                Bitmap croppedImage = null;
                float scaleWidth;
                float scaleHeight;
                float scale;
                int x = 0;
                int y = 0;
                int[] index = getBitmapIndex();
                int currentThumbIndex = index[0];
                int currentClipIndex = index[1];
                if (currentThumbIndex < thumbnailCount) {
                    try {
                        MediaClip tmpClip = clipList.get(currentClipIndex);
                        String tmpPath = tmpClip.path;
                        if (tmpClip.mediaType == VideoEditData.VIDEO_TYPE) {
                            synchronized (retrieverLock) {
                                metadataRetriever.setDataSource(tmpPath);
                                long timeUs = 0;
                                timeUs = (long) (1);
                                // Same seek formula as the first loader: thumbnail time + 1 s - clip
                                // start - append offset + trim start, in µs.
                                timeUs = (long) (thumbnailIntervalMsec * currentThumbIndex +
                                        timeUs * 1000 - index[2] - appendOffset + tmpClip.startTime) * 1000;
                                if (lastClipAppended) {
                                    timeUs = (tmpClip.endTime - 100) * 1000;
                                }
                                originalImage = metadataRetriever.getFrameAtTime(timeUs);
                            }
                            if (originalImage != null) {
                                if (tmpClip.isFFRotation && tmpClip.video_rotate != 0) {
                                    originalImage = RotationUtil.rotateBitmap(tmpClip.video_rotate, originalImage, true);
                                }
                            }
                        } else {
                            int minBound = Math.min(tmpClip.video_w_real, tmpClip.video_h_real);
                            if (minBound >= Math.max(newWidth, newHeight)) {
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = minBound / Math.max(newWidth, newHeight);
                                originalImage = BitmapFactory.decodeFile(tmpPath, options);
                            } else {
                                originalImage = BitmapFactory.decodeFile(tmpPath);
                            }
                            if (originalImage != null) {
                                if (tmpClip.video_rotate != 0) {
                                    originalImage = RotationUtil.rotateBitmap(tmpClip.video_rotate, originalImage, true);
                                }
                            }
                        }

                        lastRotation = tmpClip.lastRotation;
                        if (originalImage != null) {
                            if (lastRotation == 90 || lastRotation == 270) {
                                newWidth = targetHeight;
                                newHeight = targetWidth;
                            }
                        }
                        if (originalImage != null) {
                            int width = originalImage.getWidth();
                            int height = originalImage.getHeight();
                            if (newWidth < width || newHeight < height) {
                                scaleWidth = (float) newWidth / width;
                                scaleHeight = (float) newHeight / height;
                                scale = Math.max(scaleHeight, scaleWidth);
                                Matrix m = new Matrix();
                                m.postScale(scale, scale);
                                m.postRotate(lastRotation);
                                scaledImage = Bitmap.createBitmap(originalImage, 0, 0, width, height, m, true);
                                int sw = scaledImage.getWidth();
                                int sh = scaledImage.getHeight();

                                if (sw != thumbWidth) {
                                    x = (sw - thumbWidth) / 2;
                                } else {
                                    y = (sh - thumbHeight) / 2;
                                }
                                croppedImage = Bitmap.createBitmap(scaledImage, x, y, thumbWidth, thumbHeight);
                                // Trims only the final slot to the remainder width.
                                if (remainderWidth > 0 && currentThumbIndex == thumbnailCount - 1) {
                                    Bitmap tmpCroppedThumb = croppedImage;
                                    croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, remainderWidth, croppedImage.getHeight());
                                    if (null != tmpCroppedThumb && !tmpCroppedThumb.isRecycled()) {
                                        tmpCroppedThumb.recycle();
                                        tmpCroppedThumb = null;
                                    }
                                }
                                // Publishes the new slot and messages the handler with 10.
                                thumbnailBitmaps.set(currentThumbIndex, croppedImage);
                                eventHandler.sendEmptyMessage(10);

                                if (null != originalImage && !originalImage.isRecycled()) {
                                    originalImage.recycle();
                                    originalImage = null;
                                }
                                if (null != scaledImage && !scaledImage.isRecycled()) {
                                    scaledImage.recycle();
                                    scaledImage = null;
                                }
                            }
                        }
                    } catch (java.lang.Exception e) {
                        e.printStackTrace();
                    }
                    startSecondFrameLoader();
                } else {
                    // Sets its own done flag and releases the retriever only if loaders 1 and 3
                    // are already done.
                    synchronized (retrieverLock) {
                        frameThread2Done = true;
                        if (metadataRetriever != null && frameThread1Done && frameThread3Done) {
                            try {
                                metadataRetriever.release();
                            } catch (java.lang.Exception e) {
                                e.printStackTrace();
                            }
                            metadataRetriever = null;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Third identical loader; together the three claim indices through getBitmapIndex, so each
     * thumbnail is decoded once.
     */
    private void startThirdFrameLoader() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int newWidth = thumbWidth;
                int newHeight = thumbHeight;
                int targetWidth = newWidth;
                int targetHeight = newHeight;
                int lastRotation = 0;
                Bitmap originalImage = null;
                Bitmap scaledImage = null;
                Bitmap croppedImage = null;
                float scaleWidth;
                float scaleHeight;
                float scale;
                int x = 0;
                int y = 0;
                int[] index = getBitmapIndex();
                int currentThumbIndex = index[0];
                int currentClipIndex = index[1];
                if (currentThumbIndex < thumbnailCount) {
                    try {
                        MediaClip tmpClip = clipList.get(currentClipIndex);
                        String tmpPath = tmpClip.path;
                        if (tmpClip.mediaType == VideoEditData.VIDEO_TYPE) {
                            synchronized (retrieverLock) {
                                metadataRetriever.setDataSource(tmpPath);
                                long timeUs = 0;
                                timeUs = (long) (1);
                                // Same seek formula as the other loaders, with the last-clip override
                                // below.
                                timeUs = (long) (thumbnailIntervalMsec * currentThumbIndex +
                                        timeUs * 1000 - index[2] - appendOffset + tmpClip.startTime) * 1000;
                                if (lastClipAppended) {
                                    timeUs = (tmpClip.endTime - 100) * 1000;
                                }
                                originalImage = metadataRetriever.getFrameAtTime(timeUs);
                            }
                            if (originalImage != null) {
                                if (tmpClip.isFFRotation && tmpClip.video_rotate != 0) {
                                    originalImage = RotationUtil.rotateBitmap(tmpClip.video_rotate, originalImage, true);
                                }
                            }
                        } else {
                            int minBound = Math.min(tmpClip.video_w_real, tmpClip.video_h_real);
                            if (minBound >= Math.max(newWidth, newHeight)) {
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = minBound / Math.max(newWidth, newHeight);
                                originalImage = BitmapFactory.decodeFile(tmpPath, options);
                            } else {
                                originalImage = BitmapFactory.decodeFile(tmpPath);
                            }
                            if (originalImage != null) {
                                if (tmpClip.video_rotate != 0) {
                                    originalImage = RotationUtil.rotateBitmap(tmpClip.video_rotate, originalImage, true);
                                }
                            }
                        }

                        lastRotation = tmpClip.lastRotation;
                        if (originalImage != null) {
                            if (lastRotation == 90 || lastRotation == 270) {
                                newWidth = targetHeight;
                                newHeight = targetWidth;
                            }
                        }
                        if (originalImage != null) {
                            int width = originalImage.getWidth();
                            int height = originalImage.getHeight();
                            if (newWidth < width || newHeight < height) {
                                scaleWidth = (float) newWidth / width;
                                scaleHeight = (float) newHeight / height;
                                scale = Math.max(scaleHeight, scaleWidth);
                                Matrix m = new Matrix();
                                m.postScale(scale, scale);
                                m.postRotate(lastRotation);
                                scaledImage = Bitmap.createBitmap(originalImage, 0, 0, width, height, m, true);
                                int sw = scaledImage.getWidth();
                                int sh = scaledImage.getHeight();

                                if (sw != thumbWidth) {
                                    x = (sw - thumbWidth) / 2;
                                } else {
                                    y = (sh - thumbHeight) / 2;
                                }
                                croppedImage = Bitmap.createBitmap(scaledImage, x, y, thumbWidth, thumbHeight);
                                // Trims only the final slot to the remainder width.
                                if (remainderWidth > 0 && currentThumbIndex == thumbnailCount - 1) {
                                    Bitmap tmpCroppedThumb = croppedImage;
                                    croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, remainderWidth, croppedImage.getHeight());
                                    if (null != tmpCroppedThumb && !tmpCroppedThumb.isRecycled()) {
                                        tmpCroppedThumb.recycle();
                                        tmpCroppedThumb = null;
                                    }
                                }
                                // Publishes the new slot and messages the handler with 10.
                                thumbnailBitmaps.set(currentThumbIndex, croppedImage);
                                eventHandler.sendEmptyMessage(10);

                                if (null != originalImage && !originalImage.isRecycled()) {
                                    originalImage.recycle();
                                    originalImage = null;
                                }
                                if (null != scaledImage && !scaledImage.isRecycled()) {
                                    scaledImage.recycle();
                                    scaledImage = null;
                                }

                            }
                        }
                    } catch (java.lang.Exception e) {
                        e.printStackTrace();
                    }
                    startThirdFrameLoader();
                } else {
                    // Sets its own done flag and releases the retriever only if loaders 1 and 2
                    // are already done.
                    synchronized (retrieverLock) {
                        frameThread3Done = true;
                        if (metadataRetriever != null && frameThread1Done && frameThread2Done) {
                            try {
                                metadataRetriever.release();
                            } catch (java.lang.Exception e) {
                                e.printStackTrace();
                            }
                            metadataRetriever = null;
                        }
                    }
                }
            }
        }).start();
    }

    public int getDurationMsec() {
        return durationMsec;
    }

    /**
     * A null argument is ignored. Unlike loadDatabase, this neither recomputes the width nor
     * rebuilds thumbnails.
     */
    public void setMediaDatabase(MediaDatabase dataSource) {
        if (dataSource != null) {
            mediaDatabase = dataSource;
        }
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    /**
     * Truncates toward zero. Example with msecPerFrame 1000 and pixelsPerFrame 50: 2500 ms gives
     * 125 px.
     */
    public int msecToTimeline(int msec) {
        LogUtil.d("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:" + msec);
        return (int) ((msec * 1.0f / msecPerFrame) * pixelsPerFrame);
    }

    /**
     * Same conversion without truncation, for sub-pixel positions.
     */
    public float msecToTimelineF(int msec) {
        LogUtil.d("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:" + msec);
        return (msec * 1.0f / msecPerFrame) * pixelsPerFrame;
    }

    /**
     * Inverse of msecToTimeline: 125 px gives 2500 ms. Truncating in both directions can lose up
     * to msecPerFrame / pixelsPerFrame ms in a round trip.
     */
    public int timelineToMsec(float timeline) {
        LogUtil.d("BaseTimelineView", "BaseTimelineView.timelineToMsec timeline:" + timeline);
        return (int) (1.0f * timeline * msecPerFrame / pixelsPerFrame);
    }

    public float timelineToMsecF(float timeline) {
        LogUtil.d("BaseTimelineView", "BaseTimelineView.timelineToMsec timeline:" + timeline);
        return (1.0f * timeline * msecPerFrame / pixelsPerFrame);
    }

    public int getTimeline() {
        return (int) timelinePosition;
    }

    public float getTimelineF() {
        return timelinePosition;
    }

    /**
     * Equals timelineToMsec(timelinePosition), without the logging.
     */
    public int getMsecForTimeline() {
        return (int) (timelinePosition * 1.0f * BaseTimelineView.msecPerFrame / BaseTimelineView.pixelsPerFrame);
    }

    public void setTimelineByMsec(int msec) {
        // Goes through the truncating conversion, so the position snaps to a whole pixel; there is
        // no redraw here.
        timelinePosition = msecToTimeline(msec);
    }

    /**
     * Subclasses report which handle, if any, lies under x.
     */
    protected abstract HandleSide getTouchSide(float x);

    /**
     * Called by the fling animation with false for each intermediate step and true when the motion
     * ends.
     */
    protected abstract void onScrollChanged(boolean touchDown);

    /**
     * The parameter is a scroll position and hides the field of the same name, which is used as
     * half the visible width. The window is clamped to 0..timelineWidth and turned into frame
     * indices, rounding the end up. Example with this.centerX 360, position 500, timelineWidth
     * 2000 and pixelsPerFrame 50: 140..860 px gives start 2 and end 18.
     */
    protected int[] calcStartEndIndex(float centerX) {
        float frameStartx = 0;
        frameStartx = centerX - this.centerX;
        float frameEndx = centerX + this.centerX;
        LogUtil.d("BaseTimelineView", "BaseTimelineView.calStartEnd timeline:" + centerX + " centerX:" + this.centerX);
        LogUtil.d("BaseTimelineView", "BaseTimelineView.calStartEnd startx:" + frameStartx + " endx:" + frameEndx);
        if (frameStartx < 0) {
            frameStartx = 0;
        }
        if (frameEndx > timelineWidth) {
            frameEndx = timelineWidth;
        }

        int startIndex = (int) frameStartx / pixelsPerFrame;
        int endIndex = 0;
        if (((int) frameEndx) % pixelsPerFrame == 0) {
            endIndex = (int) frameEndx / pixelsPerFrame;
        } else {
            endIndex = ((int) frameEndx / pixelsPerFrame) + 1;
        }
        LogUtil.d("BaseTimelineView", "BaseTimelineView.calStartEnd sindz:" + startIndex + " eindz:" + endIndex);
        return new int[]{startIndex, endIndex};
    }

    /**
     * Call on touch down so the first move measures its time from here and no earlier fling
     * carries over.
     */
    protected void resetInertia() {
        this.lastTimeMillis = DateUtil.now();
        maxFlingSpeed = 0;
        currentFlingSpeed = 0;
        fastScrollMoving = false;
    }

    /**
     * Speed is pixels per ms since the previous call, e.g. 30 px over 15 ms gives 2.0. The peak is
     * tracked separately, but applyFlingSpeed uses the last move's speed.
     */
    protected void initInertiaOnMove(float disX) {
        long nowTimeMillis = DateUtil.now();
        final long gapTime = nowTimeMillis - lastTimeMillis;
        lastTimeMillis = nowTimeMillis;
        double fastScrollSpeed = disX * 1.0 / gapTime;
        if (Math.abs(maxFlingSpeed) < Math.abs(fastScrollSpeed)) {
            maxFlingSpeed = fastScrollSpeed;
        }
        currentFlingSpeed = fastScrollSpeed;
        LogUtil.d("BaseTimelineView", "BaseTimelineView.initInertiaOnMoveHandler fastScrollMaxSpeed:" + maxFlingSpeed + " curSpeed:" + fastScrollSpeed + " disx:" + disX + " gapTime:" + gapTime);
    }

    protected boolean isFlinging() {
        return Math.abs(currentFlingSpeed) > flingThreshold;
    }

    /**
     * A speed above 0.15 but below 1 px/ms is raised to ±1 so the fling always moves, e.g. 0.4
     * becomes 1.0.
     */
    protected void applyFlingSpeed() {
        LogUtil.d("BaseTimelineView", "fastScrollUpSpeed----1:" + currentFlingSpeed);
        if (isFlinging()) {
            if (Math.abs(currentFlingSpeed) < minFlingStep) {
                if (currentFlingSpeed > 0) {
                    currentFlingSpeed = minFlingStep;
                } else {
                    currentFlingSpeed = -1 * minFlingStep;
                }
            }
            LogUtil.d("BaseTimelineView", "fastScrollUpSpeed----2:" + currentFlingSpeed);
            startInertiaAnimation(currentFlingSpeed);
        }
    }

    /**
     * Duration is |speed| * 1000 / 5 ms; below 30 steps of 20 ms it becomes 600, and above 60
     * steps it becomes 1200. Examples: speed 1 gives 200, so 600; speed 4 gives 800, kept; speed 8
     * gives 1600, so 1200.
     */
    private void startInertiaAnimation(final double startSpeed) {
        int animationDuration = (int) ((Math.abs(startSpeed) * 1000.0) / swipeDivisor);
        if ((animationDuration / minStepGapTicks) < slowScrollThreshold) {
            animationDuration = 600;
        } else if ((animationDuration / minStepGapTicks) > fastScrollThreshold) {
            animationDuration = 1200;
        }
        final int _animationDuration = animationDuration;
        fastScrollMoving = true;
        Thread animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = DateUtil.now();
                long elapsed = 0;
                // A background loop that posts one step to the UI thread every 20 ms until the
                // duration passes or fastScrollMoving is cleared, whether by the step code or by
                // setFastScrollMoving.
                while (true) {
                    elapsed = DateUtil.now() - startTime;
                    LogUtil.d("BaseTimelineView", "isDoingInertiaMoving:" + fastScrollMoving + " gapTime:" + elapsed);
                    if (!fastScrollMoving || (elapsed >= _animationDuration)) {
                        break;
                    }
                    final long _elapsed = elapsed;

                    post(new Runnable() {
                        @Override
                        public void run() {
                            final double factor = 2.0;
                            final double scale = factor * (Math.abs(startSpeed) / swipeDivisor);
                            // x is the fraction of the duration still left; EaseUtil shapes the
                            // step from the elapsed fraction 1 - x and values scaled by the start
                            // speed.
                            double x = (_animationDuration - _elapsed) * 1.0 / _animationDuration;
                            double y = EaseUtil.ease(1 - x, 50 * scale, 30 * scale, 10 * scale, 1 * scale);
                            int disX = (int) (startSpeed * y);
                            // Each step moves at least one pixel in the fling's direction.
                            if (disX == 0) {
                                if (startSpeed > 0) {
                                    disX = 1;
                                } else {
                                    disX = -1;
                                }
                            }
                            LogUtil.d("BaseTimelineView", "BaseTimelineView.refreshUI startSpeed:" + startSpeed + " disX:" + disX + " y:" + y + " animationDuration:" + _animationDuration);
                            // Subtracted, so a rightward fling (positive speed) scrolls toward the
                            // start. Reaching 0 ends the fling early; at timelineWidth it stays
                            // clamped until the time runs out.
                            timelinePosition -= disX;
                            if (timelinePosition < 0) {
                                timelinePosition = 0;
                            } else if (timelinePosition > timelineWidth) {
                                timelinePosition = timelineWidth;
                            }
                            if (timelinePosition != 0) {
                                onScrollChanged(false);
                                invalidate();
                            } else {
                                fastScrollMoving = false;
                                onScrollChanged(true);
                                invalidate();
                            }
                        }
                    });
                    try {
                        Thread.sleep(minStepGapTicks);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A final UI-thread notification with true, whether the loop ended by time or was
                // cancelled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onScrollChanged(true);
                        invalidate();
                    }
                });
            }
        });
        animationThread.start();
    }


    /**
     * Setting false from outside stops the animation loop at its next check, within about one 20
     * ms step.
     */
    public void setFastScrollMoving(boolean fastScrollMoving) {
        this.fastScrollMoving = fastScrollMoving;
    }

    public boolean getFastScrollMovingState() {
        return fastScrollMoving;
    }
}
