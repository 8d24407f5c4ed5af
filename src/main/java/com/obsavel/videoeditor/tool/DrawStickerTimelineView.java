package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

/**
 * A custom view that shows the drawn stickers on the timeline and
 * allows the user to adjust them.<br/>
 */
public class DrawStickerTimelineView extends BaseTimelineView {

    /** The listener that listens to events fired by this view. */
    private OnTimelineListener listener;
    private final String logTag = "StickerTimelineView";
    /** The currently selected sticker. */
    private FxStickerEntity currentSticker;
    private TouchState touchState = TouchState.TOUCH;
    private boolean islock = false;


    /**
     * A listener to get informed when the user changes the timeline by dragging
     * or selecting.
     */
    public static interface OnTimelineListener {
        /**
         * Will be called whenever the time changed in any way.
         * 
         * @param time
         *            New time value.
         */
        void onTimelineScrolled(int time);

        /**
         * Will be called whenever the sticker got trimmed.
         * 
         * @param trimmedLeft
         *            0 if the left trim handle was used, 1 for the right one.
         */
        void onStickerTrimmed(int trimmedLeft, FxStickerEntity getStikcerEntity);

        /**
         * Will be called when a trim of the sticker has finished.
         * 
         * @param trimmedLeft
         *            0 if the left trim handle was used, 1 for the right one.
         */
        void onStickerTrimFinished(int trimmedLeft, FxStickerEntity getStikcerEntity);

        /**
         * Will be called when the user touches the timeline.
         */
        void onTimelineTouched(DrawStickerTimelineView drawStickerTimelineView);

        /**
         * Reports the sticker found at the current timeline position.
         * 
         * @param stickerEntity
         *            Null if no sticker is at the current position, otherwise
         *            the found sticker.
         */
        void onStickerSelected(FxStickerEntity stickerEntity);

        void onSeekRequested(boolean isScrollingByTimeline, float timeSec);
    }


    public DrawStickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadHandleBitmaps("DrawStickerTimeline");
    }


    public DrawStickerTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.loadHandleBitmaps("DrawStickerTimeline");
    }


    public DrawStickerTimelineView(Context context) {
        super(context);
        this.loadHandleBitmaps("DrawStickerTimeline");
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN: {

                resetInertia();
                if (listener != null) {
                    listener.onTimelineTouched(this);
                }
                // Keeps parent scroll containers from taking over the gesture until the finger
                // lifts or the gesture is cancelled.
                getParent().requestDisallowInterceptTouchEvent(true);

                touchDownX = lastTouchX = event.getX();
                if (currentSticker != null) {

                    dragSide = getTouchSide(event.getX());
                    if (dragSide != null) {
                        touchState = TouchState.SLIDE;

                    } else {
                        touchState = TouchState.TOUCH;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mediaDatabase == null)
                    return true;

                float x = event.getX();
                float deltaX = x - lastTouchX;
                // Moves under 0.01 px are ignored so lastTouchX is not updated and tiny jitter
                // does not accumulate.
                if (Math.abs(x - lastTouchX) < 0.01) {
                    return true;
                }

                initInertiaOnMove(deltaX);

                if (touchState == TouchState.TOUCH || touchState == TouchState.CLICK) {

                    // Plain scrolling drops the selection; it is picked again from the scroll
                    // position on release or by onStickerSelected.
                    currentSticker = null;

                    timelinePosition -= deltaX;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }

                } else if (touchState == TouchState.SLIDE && currentSticker != null) {
                    // While locked, a handle drag moves nothing and skips the redraw and the
                    // listener calls below.
                    if (islock)
                        break;
                    // scroll the timeline automatically while a handle is dragged near the screen edges
                    if (x < screenSliceWidth && deltaX < 0) {
                        // Auto-scroll speed grows linearly toward the edge: at x = 0 a full
                        // smallScreenSliceWidth, at x = screenSliceWidth nothing. The same amount is added
                        // to deltaX so the handle moves with the scrolled content.
                        if (timelinePosition >= smallScreenSliceWidth) {
                            float centerScrollSpeed = (screenSliceWidth - x) / screenSliceWidth;
                            deltaX -= centerScrollSpeed * smallScreenSliceWidth;
                            timelinePosition -= centerScrollSpeed * smallScreenSliceWidth;
                        } else {
                            // Fewer than smallScreenSliceWidth pixels remain, so scroll only to position
                            // 0 and move the handle by the same remainder.
                            deltaX -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (x > displayMetrics.widthPixels - screenSliceWidth && deltaX > 0) {
                        // Near the right end, clamp the scroll to timelineWidth and shift the handle
                        // by exactly the distance left.
                        if (timelinePosition + smallScreenSliceWidth > timelineWidth) {
                            deltaX += timelineWidth - timelinePosition;
                            timelinePosition = timelineWidth;
                        } else {
                            float centerScrollSpeed = (screenSliceWidth + x - displayMetrics.widthPixels)
                                    / screenSliceWidth;
                            deltaX += centerScrollSpeed * smallScreenSliceWidth;
                            timelinePosition += centerScrollSpeed * smallScreenSliceWidth;
                        }
                    }

                    // move the currently trimmed sticker handle
                    int deltaTime = timelineToMsec(deltaX);
                    if (dragSide == HandleSide.LEFT) {

                        currentSticker.gVideoStartTime = currentSticker.gVideoStartTime
                                + deltaTime;
                        int limitTime = currentSticker.gVideoEndTime
                                - clipMinMsec;
                        // Clamps keep the sticker at least clipMinMsec long and its start at or
                        // after 0; the limit is applied first, so if the end is under clipMinMsec
                        // the start still ends at 0.
                        if (currentSticker.gVideoStartTime > limitTime) {
                            currentSticker.gVideoStartTime = limitTime;
                        }
                        if (currentSticker.gVideoStartTime < 0) {
                            currentSticker.gVideoStartTime = 0;
                        }

                    } else {
                        currentSticker.gVideoEndTime = currentSticker.gVideoEndTime
                                + deltaTime;
                        int limitTime = currentSticker.gVideoStartTime
                                + clipMinMsec;
                        // The end is first held clipMinMsec after the start, then capped at the
                        // timeline length; the cap wins if both apply.
                        if (currentSticker.gVideoEndTime < limitTime) {
                            currentSticker.gVideoEndTime = limitTime;
                        }
                        int nTotalTime = timelineToMsec(timelineWidth);
                        if (currentSticker.gVideoEndTime > nTotalTime) {
                            currentSticker.gVideoEndTime = nTotalTime;
                        }
                    }
                    if (listener != null) {
                        listener.onStickerTrimmed(dragSide == HandleSide.LEFT ? 0
                                : 1, currentSticker);
                    }
                }
                invalidate();
                lastTouchX = x;
                // During a trim only onStickerTrimmed is reported; scroll and selection callbacks
                // fire only for plain scrolling.
                if (listener != null && touchState != TouchState.SLIDE) {
                    FxStickerEntity findEntity = findStickerAt(timelineToMsec(timelinePosition));

                    listener.onTimelineScrolled(getTimeline());
                    listener.onStickerSelected(findEntity);
                }

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A finished trim keeps dragSide and lastTouchX and starts no inertia; the
                // next ACTION_DOWN resets them.
                if (touchState == TouchState.SLIDE && currentSticker != null && listener != null) {
                    listener.onStickerTrimFinished(dragSide == HandleSide.LEFT ? 0
                            : 1, currentSticker);

                    touchState = TouchState.TOUCH;
                } else {
                    lastTouchX = 0.0f;
                    dragSide = null;
                    touchState = TouchState.TOUCH;

                    // When no fling follows, the sticker under the playhead is selected and a seek
                    // in seconds is requested; after a fling onScrollChanged does this instead.
                    if (isFlinging()) {
                        applyFlingSpeed();
                    } else {

                        int seekTime = timelineToMsec(timelinePosition);
                        currentSticker = findStickerAt(seekTime);
                        if (listener != null) {

                            listener.onSeekRequested(false, seekTime / 1000f);
                        }
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }

        }

        return true;
    }


    public boolean isLocked() {
        return islock;
    }


    public void setLock(boolean isLocked) {
        islock = isLocked;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase == null || timelineWidth == 0) {
            return;
        }
        // get the currently needed video images and draw them into the canvas
        int[] frames = calcStartEndIndex(timelinePosition);

        setPaint(5);
        float startpx = (-timelinePosition + centerX + frames[0] * pixelsPerFrame);
        float totalend = (-timelinePosition + centerX + timelineWidth);
        float currentpx = startpx;
        if (thumbnailBitmaps != null) {

            // Works backwards from the timeline end: the whole thumbnails that fit are counted
            // from the end of thumbnailBitmaps, and any leftover width is filled with the right-hand
            // slice of the thumbnail before them, drawn at startpx.
            int lNeedDrawWidth = Math.round(totalend - startpx - remainderWidth);
            int startB = lNeedDrawWidth / thumbWidth;
            if (remainderWidth > 0) {
                startB++;
            }
            int lOverPlusWidth = lNeedDrawWidth % thumbWidth;
            int mGridN = thumbnailBitmaps.size() - startB;
            int startIndex = mGridN;

            int lLeft = Math.round(lOverPlusWidth);
            if (lLeft > 0) {

                mGridN--;
                startIndex = mGridN + 1;
                Bitmap bmp = thumbnailBitmaps.get(mGridN);
                if (bmp != null) {

                    Bitmap mDrawBitmap = Bitmap.createBitmap(bmp,
                            bmp.getWidth() - lLeft, 0, lLeft, bmp.getHeight());
                    canvas.drawBitmap(mDrawBitmap, currentpx, topOffset
                            + 0, null);
                }
            }
            // If more width is needed than thumbnails exist, drawing starts at the first
            // thumbnail.
            if (startIndex < 0) {
                startIndex = 0;
            }
            for (int n = startIndex; n < thumbnailCount; n++) {

                Bitmap bmp = thumbnailBitmaps.get(n);

                if (bmp != null) {
                    int lMod = n - startIndex;
                    float mMyLeft = lLeft + startpx + thumbWidth * lMod;
                    canvas.drawBitmap(bmp, mMyLeft, topOffset
                            + 0, null);
                }
            }
        }
        // extents of the selected sticker, used for the selection border
        float stickerStartX = 0;
        float stickerEndX = 0;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            List<FxStickerEntity> stickerEntityList = mediaDatabase.getDrawStickerList();

            for (int i = 0; i < stickerEntityList.size(); i++) {
                FxStickerEntity stickerEntity = stickerEntityList.get(i);
                float stickerStart = -timelinePosition * 1.0f + centerX
                        + (int) (stickerEntity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
                float stickerWidth = (int) ((stickerEntity.gVideoEndTime - stickerEntity.gVideoStartTime) * 1.0f * pixelsPerFrame / msecPerFrame);
                float stickerEnd = stickerStart + stickerWidth;
                // Stops at the first sticker starting past the end, which assumes the list is
                // ordered by start time; later entries are neither drawn nor clipped.
                if (stickerStart > totalend) {
                    break;
                }
                if (stickerEnd > totalend) {
                    stickerEnd = totalend;

                    // Side effect while drawing: a sticker extending past the timeline end has its
                    // gVideoEndTime shortened to fit, converting the clipped pixel width back to
                    // time (e.g. 30 px left, pixelsPerFrame 60, msecPerFrame 1000 gives 500 ms).
                    stickerEntity.gVideoEndTime = stickerEntity.gVideoStartTime
                            + (int) ((totalend - stickerStart) * msecPerFrame / pixelsPerFrame);

                }

                if ((currentSticker != null) && stickerEntity.equals(currentSticker)) {
                    setPaint(4);

                } else {
                    setPaint(0);
                }
                canvas.drawRect(stickerStart, topOffset
                        + 0, stickerEnd, viewHeight, paint);

                // Only the selected sticker's extent is kept here for the selection border lines below.
                if ((currentSticker != null) && stickerEntity.equals(currentSticker)) {
                    stickerStartX = stickerStart;
                    stickerEndX = stickerEnd;
                }
            }
        }

        // The start and end marks are hidden while a handle is being dragged.
        if (touchState != TouchState.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(triangleBitmap, null, handleRect, null);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
        }

        // if a sticker entity is selected, overdraw its border and handles
        if (!islock && (currentSticker != null) && !dragSelect
                && (touchState == TouchState.CLICK || touchState == TouchState.SLIDE || touchState == TouchState.TOUCH)) {
            paint.setColor(seekBarLineColor);
            canvas.drawRect(stickerStartX,
                    topOffset + 0, stickerEndX, topOffset
                            + 0 + 1, paint);
            canvas.drawRect(stickerStartX, viewHeight - 1, stickerEndX,
                    viewHeight, paint);

            float left = -timelinePosition + centerX
                    + (int) (currentSticker.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);

            float right = left
                    + (int) ((currentSticker.gVideoEndTime - currentSticker.gVideoStartTime) * 1.0f * pixelsPerFrame
                            / msecPerFrame);

            // Keeps the handles inside the timeline and never lets left pass right.
            if (right > totalend) {
                right = totalend;
            }
            if (left > right) {
                left = right;
            }

            // Determine the touch state and adjust the handles accordingly
            if (touchState == TouchState.SLIDE && dragSide == HandleSide.LEFT) {
                drawHandle(right, false, canvas, HandleSide.RIGHT);
                drawHandle(left, true, canvas, HandleSide.LEFT);
            } else if (touchState == TouchState.SLIDE && dragSide == HandleSide.RIGHT) {
                drawHandle(left, false, canvas, HandleSide.LEFT);
                drawHandle(right, true, canvas, HandleSide.RIGHT);
            } else {
                // Draw order decides which handle is painted on top; near the left edge the right
                // handle goes last, matching the hit-test priority in getTouchSide.
                if (left <= viewWidth / 6) {
                    drawHandle(left, false, canvas, HandleSide.LEFT);
                    drawHandle(right, false, canvas, HandleSide.RIGHT);
                } else {
                    drawHandle(right, false, canvas, HandleSide.RIGHT);
                    drawHandle(left, false, canvas, HandleSide.LEFT);
                }
            }
        }
    }


    public void clearCurrentSticker() {
        currentSticker = null;

        invalidate();
    }


    /**
     * @param findTime
     * @return 获取某个位置的图片素材，没有返回null
     */
    public FxStickerEntity getStickerAt(int findTime) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getDrawStickerList() == null) {
            return null;
        }
        FxStickerEntity findEntity = null;
        for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
            // Range excludes the end time, unlike findStickerAt; where stickers overlap, the one
            // with the higher sort wins, and on ties the earlier in the list.
            if (findTime >= entity.gVideoStartTime
                    && findTime < entity.gVideoEndTime) {
                if (findEntity == null) {
                    findEntity = entity;
                } else {

                    if (entity.sort > findEntity.sort) {
                        findEntity = entity;
                    }
                }
            }
        }
        return findEntity;
    }


    /**
     * @param stickerTime
     * @return 某个时间点的图片素材数量
     */
    public int getStickerCountAt(int stickerTime) {
        if (mediaDatabase == null) {
            return 0;
        }
        if (mediaDatabase.getDrawStickerList() == null) {
            return 0;
        }
        int stickerCount = 0;
        for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
            if (stickerTime >= entity.gVideoStartTime
                    && stickerTime < entity.gVideoEndTime) {
                stickerCount++;
            }
        }
        return stickerCount;
    }


    /**
     * Resetting to TOUCH makes the selection border and handles draw without a pending drag.
     */
    public void setCurStickerEntity(FxStickerEntity currentStickerEntity) {
        currentSticker = currentStickerEntity;
        touchState = TouchState.TOUCH;
        invalidate();
    }


    /**
     * With isGetTopEntity the found sticker also becomes the selection, and it is cleared when
     * nothing lies under the playhead.
     */
    public FxStickerEntity getStickerAtCurrentTime(boolean isGetTopEntity) {

        FxStickerEntity getStickerText = findStickerAt(timelineToMsec(timelinePosition));
        if (isGetTopEntity) {

            currentSticker = getStickerText;
            invalidate();
        }
        return getStickerText;

    }


    /**
     * @param findTime
     * @return 获取某个位置的图片素材，没有返回null
     */
    public FxStickerEntity findStickerAt(int findTime) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getDrawStickerList() == null) {
            return null;
        }
        FxStickerEntity findEntity = null;
        for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
            // The end time is inclusive here, so a time exactly at a sticker's end still selects
            // it; this is what the touch and scroll code use.
            if (findTime >= entity.gVideoStartTime
                    && findTime <= entity.gVideoEndTime) {
                if (findEntity == null) {
                    findEntity = entity;
                } else {

                    if (entity.sort > findEntity.sort) {
                        findEntity = entity;
                    }
                }
            }
        }
        return findEntity;
    }


    public FxStickerEntity findStickerById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getDrawStickerList() == null) {
            return null;
        }
        for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
            if (entity.id == id) {
                return entity;
            }
        }
        return null;
    }


    public FxStickerEntity findStickerByTime(float time) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getDrawStickerList() == null) {
            return null;
        }
        FxStickerEntity findEntity = null;
        for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
            // Compares startTime/endTime, the values refreshTimelineFromSticker multiplies by 1000
            // into gVideo times, rather than the gVideo millisecond fields.
            if (time >= entity.startTime
                    && time < entity.endTime) {
                if (findEntity == null) {
                    findEntity = entity;
                } else {

                    if (entity.sort > findEntity.sort) {
                        findEntity = entity;
                    }
                }
            }
        }
        return findEntity;
    }


    /**
     * Syncs the timeline times of the given sticker entity and selects it.
     * 
     * @param stickerEntity
     *            The sticker entity to show.
     * @return Always true.
     */
    public boolean refreshTimelineFromSticker(FxStickerEntity stickerEntity) {
        // Converts startTime and endTime to milliseconds by truncation, e.g. 1.2345 becomes 1234.
        // Calling with null throws.
        stickerEntity.gVideoStartTime = (int) (stickerEntity.startTime*1000);
        stickerEntity.gVideoEndTime = (int) (stickerEntity.endTime*1000);
        currentSticker = stickerEntity;
        invalidate();
        return true;
    }


    /**
     * comparePosition is in the same time units as gVideoStartTime; e.g. 2500 with msecPerFrame
     * 1000 and pixelsPerFrame 60 gives timelinePosition 150.
     */
    public void scrollToTime(int comparePosition, boolean notifyListener) {
        // set the time slider
        timelinePosition = (int) ((1.0f * comparePosition / this.msecPerFrame) * this.pixelsPerFrame);

        invalidate();

        if (notifyListener) {

            if (listener != null) {
                FxStickerEntity findEntity = findStickerAt(comparePosition);

                // pass the seek as display seek
                listener.onTimelineScrolled(getTimeline());

                // update the entity selection
                listener.onStickerSelected(findEntity);
            }
        }
    }


    public void setOnTimelineListener(OnTimelineListener listener) {
        this.listener = listener;
    }


    @Override
    protected HandleSide getTouchSide(float x) {

        // Reads currentSticker without a null check; onTouchEvent only calls this after confirming
        // currentSticker is non-null.
        float left = -timelinePosition * 1.0f + centerX
                + (int) (currentSticker.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);

        float right = left
                + (int) ((currentSticker.gVideoEndTime - currentSticker.gVideoStartTime) * 1.0f * pixelsPerFrame
                        / msecPerFrame);
        // When the touch lies in the leftmost sixth of the view or at/after the right edge, the
        // right handle is tested first, so a short sticker whose handles overlap resolves to the
        // right handle there; elsewhere the left handle wins.
        if (x <= viewWidth / 6 || x >= right) {
            if (x > left && x > right - handleWidth
                    && x < right + handleWidth) { // touch near the right side
                return HandleSide.RIGHT;
            } else if (x > left - handleWidth
                    && x < left + handleWidth) { // touch near the left side
                return HandleSide.LEFT;
            }
        } else if (x > left - handleWidth && x < left
                + handleWidth) { // touch near the left side
            return HandleSide.LEFT;
        } else if (x >  right - handleWidth && x < right
                + handleWidth) { // touch near the right side
            return HandleSide.RIGHT;
        }
        return null;
    }


    @Override
    protected void onScrollChanged(boolean live) {
        if (listener != null) {

            int currentTime=timelineToMsec(timelinePosition);
            FxStickerEntity findEntity = findStickerAt(currentTime);

            // pass the seek as display seek
            listener.onTimelineScrolled(getTimeline());
            listener.onStickerSelected(findEntity);
            LogUtil.debug(this.logTag, "DrawStickerTimelineView.refreshUI fastScrollMoving:"+fastScrollMoving+" isUp:"+live);
            // after an inertia scroll, select the sticker at the current time and seek there
            if(fastScrollMoving&&live){
                currentSticker = findEntity;
                listener.onSeekRequested(false, currentTime/1000f);
                
            }
            
        }
    }
}
