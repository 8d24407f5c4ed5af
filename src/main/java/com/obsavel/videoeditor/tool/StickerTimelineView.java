/*
 * Shows a horizontally scrolling timeline of video thumbnails with each sticker drawn as a span
 * and a playhead at centerX, and lets the user scroll it or trim the selected sticker by dragging
 * its edge handles. A touch-down on a handle of currentSticker puts the view into SLIDE, moves
 * change gVideoStartTime or gVideoEndTime in ms, and the release reports the trim. A plain drag or
 * a fling changes timelinePosition, the pixel offset of the playhead, and the sticker under it is
 * looked up and reported. timelinePosition, currentSticker, touchState, dragSide and locked are
 * shared by touch handling, drawing and hit-testing. The lookup methods scan the media database's
 * sticker list, and where stickers overlap the one with the highest sort wins.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

public class StickerTimelineView extends BaseTimelineView
{
    private final String logTag = "StickerTimelineView";
    private OnTimelineListener timelineListener;
    private FxStickerEntity currentSticker;
    /**
     * Starts as TOUCH; SLIDE is set only by a touch-down on a handle of the selected sticker and
     * is reset to TOUCH on release.
     */
    private TouchState touchState = TouchState.TOUCH;
    /**
     * Blocks handle trimming in onTouchEvent and hides the border and handles in onDraw, but does
     * not stop plain scrolling.
     */
    private boolean locked = false;

    /**
     * All three constructors run the same loadHandleBitmaps call after the superclass set-up, so
     * the result does not depend on which constructor inflation picks.
     */
    public StickerTimelineView(Context context)
    {
        super(context);
        loadHandleBitmaps("StickerTimeline");
    }

    public StickerTimelineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadHandleBitmaps("StickerTimeline");
    }

    public StickerTimelineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        loadHandleBitmaps("StickerTimeline");
    }

    /**
     * Every path returns true, so the view consumes every event it gets. Action codes 0, 1, 2 and
     * 3 are MotionEvent's DOWN, UP, MOVE and CANCEL.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            // On down, any running fling is stopped and the parent is asked not to intercept, so a
            // horizontal drag stays with this view until release.
            case 0:
                resetInertia();
                if (this.timelineListener != null)
                    this.timelineListener.onTouchStarted(this);
                getParent().requestDisallowInterceptTouchEvent(true);
                this.lastTouchX = event.getX();
                this.touchDownX = this.lastTouchX;
                // With no selection, touchState is left as it was, which after any release is
                // TOUCH, so the drag scrolls.
                if (this.currentSticker == null)
                    break;
                // Handle hit-testing needs a selected sticker; getTouchSide reads
                // currentSticker without a null check.
                this.dragSide = getTouchSide(event.getX());
                if (this.dragSide != null)
                {
                    this.touchState = TouchState.SLIDE;
                    break;
                }
                this.touchState = TouchState.TOUCH;
                break;
            // UP and CANCEL are handled alike. A finished handle drag reports its trim with side 0
            // for the left handle and 1 for the right; if no listener is set, the plain release
            // branch runs instead.
            case 1:
            case 3:
                if ((this.touchState == TouchState.SLIDE) && (this.currentSticker != null) && (this.timelineListener != null))
                {
                    this.timelineListener.onStickerTrimmed(this.dragSide == HandleSide.LEFT ? 0 : 1, this.currentSticker);
                    this.touchState = TouchState.TOUCH;
                }
                else
                {
                    // Clearing dragSide here means a later draw without a new down never takes the
                    // SLIDE handle order.
                    this.lastTouchX = 0.0F;
                    event.getX();
                    this.dragSide = null;
                    this.touchState = TouchState.TOUCH;
                    // Without a fling, the sticker under the playhead becomes the selection and
                    // the listener gets the time in seconds; for example, a playhead at 2500 ms is
                    // reported as 2.5.
                    if (!isFlinging())
                    {
                        int playerTime = timelineToMsec(this.timelinePosition);
                        this.currentSticker = findStickerNear(playerTime);
                        if (this.timelineListener != null)
                            this.timelineListener.onTimelineScrolled(false, playerTime / 1000.0F);
                    }
                    else
                    {
                        applyFlingSpeed();
                    }
                }
                invalidate();
                // Gives touch interception back to the parent once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            // MOVE does nothing until the media database is set.
            case 2:
            {
                if (this.mediaDatabase == null)
                    return true;
                float x = event.getX();
                float deltaX = x - this.lastTouchX;
                // Movements under 0.01 px are ignored, so lastTouchX is not updated and tiny jitter
                // adds up until it becomes a real step.
                if (Math.abs(deltaX) < 0.01)
                    return true;
                initInertiaOnMove(deltaX);
                // TOUCH and CLICK scroll the timeline; any other state edits a sticker only when
                // it is SLIDE with a selection, and otherwise the step only redraws and moves
                // lastTouchX.
                if ((this.touchState != TouchState.TOUCH) && (this.touchState != TouchState.CLICK))
                {
                    if ((this.touchState == TouchState.SLIDE) && (this.currentSticker != null))
                    {
                        // While locked, a handle drag changes nothing and skips the redraw and the
                        // lastTouchX update below.
                        if (this.locked)
                            break;
                        // Auto-scroll the timeline while a handle is dragged near the screen edges
                        if ((x < this.screenSliceWidth) && (deltaX < 0.0F))
                        {
                            // The scroll speed is scaled by how deep the finger is in the edge
                            // zone. For example, screenSliceWidth 100, x 20 and smallScreenSliceWidth 10
                            // give a factor of 0.8, so 8 px is added to both deltaX and the
                            // offset. Near 0 the offset is clamped to 0 and deltaX takes only the
                            // remaining distance.
                            if (this.timelinePosition >= smallScreenSliceWidth)
                            {
                                float factor = (this.screenSliceWidth - x) / this.screenSliceWidth;
                                deltaX -= smallScreenSliceWidth * factor;
                                this.timelinePosition -= smallScreenSliceWidth * factor;
                            }
                            else
                            {
                                deltaX -= this.timelinePosition;
                                this.timelinePosition = 0.0F;
                            }
                        }
                        else if ((x > this.displayMetrics.widthPixels - this.screenSliceWidth) && (deltaX > 0.0F))
                        {
                            // This mirrors the left edge: the offset never passes timelineWidth,
                            // and deltaX grows by exactly the distance actually scrolled.
                            if (this.timelinePosition + smallScreenSliceWidth > this.timelineWidth)
                            {
                                deltaX += this.timelineWidth - this.timelinePosition;
                                this.timelinePosition = this.timelineWidth;
                            }
                            else
                            {
                                float factor = (this.screenSliceWidth - this.displayMetrics.widthPixels + x) / this.screenSliceWidth;
                                deltaX += smallScreenSliceWidth * factor;
                                this.timelinePosition += smallScreenSliceWidth * factor;
                            }
                        }
                        // The converted step keeps deltaX's sign, so a leftward drag moves the
                        // edge to an earlier time, and it includes any edge auto-scroll, so the
                        // handle follows the scrolled content.
                        int deltaTime = timelineToMsec(deltaX);
                        if (this.dragSide == HandleSide.LEFT)
                        {
                            this.currentSticker.gVideoStartTime += deltaTime;
                            // The start is kept at least clipMinMsec before the end. The clamp to
                            // 0 runs second, so it wins when end is less than clipMinMsec.
                            int maxStart = this.currentSticker.gVideoEndTime - this.clipMinMsec;
                            if (this.currentSticker.gVideoStartTime > maxStart)
                                this.currentSticker.gVideoStartTime = maxStart;
                            if (this.currentSticker.gVideoStartTime < 0)
                                this.currentSticker.gVideoStartTime = 0;
                        }
                        else
                        {
                            this.currentSticker.gVideoEndTime += deltaTime;
                            // The end is kept at least clipMinMsec after the start, then capped at
                            // the timeline end. The cap runs last, so it wins if both limits
                            // conflict.
                            int minEnd = this.currentSticker.gVideoStartTime + this.clipMinMsec;
                            if (this.currentSticker.gVideoEndTime < minEnd)
                                this.currentSticker.gVideoEndTime = minEnd;
                            int maxEnd = timelineToMsec(this.timelineWidth);
                            if (this.currentSticker.gVideoEndTime > maxEnd)
                                this.currentSticker.gVideoEndTime = maxEnd;
                        }
                        // Uses the same side encoding as onStickerTrimmed, 0 for left and 1 for
                        // right, and is sent on every trimming step, not only at release.
                        if (this.timelineListener != null)
                            this.timelineListener.onStickerMoved(this.dragSide != HandleSide.LEFT ? 1 : 0, this.currentSticker);
                    }
                }
                else
                {
                    // A plain drag scrolls the timeline and clears the selection. Moving the
                    // finger right lowers timelinePosition, which moves toward earlier time, and the
                    // offset stays within [0, timelineWidth].
                    this.currentSticker = null;
                    this.timelinePosition -= deltaX;
                    if (this.timelinePosition < 0.0F)
                        this.timelinePosition = 0.0F;
                    else if (this.timelinePosition > this.timelineWidth)
                        this.timelinePosition = this.timelineWidth;
                }
                invalidate();
                // lastTouchX moves only after a step has been applied, so each deltaX is measured
                // from the last applied position.
                this.lastTouchX = x;
                // Only a plain scroll, which has just cleared currentSticker, reports the new time
                // and the sticker under the playhead; trimming steps send just onStickerMoved.
                if ((this.timelineListener != null) && (this.touchState != TouchState.SLIDE) && (this.currentSticker == null))
                {
                    FxStickerEntity stickerEntity = findStickerNear(timelineToMsec(this.timelinePosition));
                    this.timelineListener.onTimeChanged(getTimeline());
                    this.timelineListener.onStickerSelected(stickerEntity);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    public boolean isLocked()
    {
        return this.locked;
    }

    public void setLock(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Paints in layers: thumbnails, then sticker spans, then the playhead (hidden while a handle
     * is dragged), then the border and handles of the selection. Nothing past the superclass draw
     * happens until the database is set and timelineWidth is non-zero.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        LogUtil.debug("isLock", this.locked + "======isLock");
        if ((this.mediaDatabase == null) || (this.timelineWidth == 0.0F))
            return;
        int[] clipPosition = calcStartEndIndex(timelinePosition);
        setPaint(5);
        // Screen x for time t is -timelinePosition + centerX + t * pixelsPerFrame / msecPerFrame, and
        // endX is where the timeline ends on screen.
        float startX = -timelinePosition + centerX + clipPosition[0] * pixelsPerFrame;
        float endX = -timelinePosition + centerX + timelineWidth;
        if (thumbnailBitmaps != null && thumbnailBitmaps.size() > 0) {
            // Thumbnails are laid out from the timeline end back toward startX. For example, a 250
            // px span with thumbWidth 100 holds 2 full thumbnailBitmaps, plus a 50 px slice cut from
            // the right side of the thumbnail just before them, drawn first at startX.
            int remainingWidth = Math.round(endX - startX - remainderWidth);
            // A positive remainderWidth counts as one more thumbnail, which moves the index of the
            // partial slice one step earlier.
            int fullThumbnails = remainingWidth / thumbWidth;
            if (remainderWidth > 0)
                fullThumbnails += 1;
            // Width of the partially visible thumbnail before the full ones
            int thumbnailExLast = remainingWidth % thumbWidth;
            if (thumbnailExLast > 0) {
                // The slice comes from the thumbnail just before the full ones, fullThumbnails + 1
                // places from the end of the list.
                Bitmap b = thumbnailBitmaps.get(thumbnailBitmaps.size() - fullThumbnails - 1);
                if (b != null) {
                    Bitmap bm = Bitmap.createBitmap(b, b.getWidth() - thumbnailExLast, 0,
                            thumbnailExLast, b.getHeight());
                    canvas.drawBitmap(bm, startX, 0 + topOffset, null);
                }
            }
            // Clamped at 0 so a span wider than the list does not index below the start.
            int firstIndex = thumbnailBitmaps.size() - fullThumbnails;
            if (firstIndex < 0) {
                firstIndex = 0;
            }
            for (int i = firstIndex; i < thumbnailCount; i++) {
                Bitmap b = thumbnailBitmaps.get(i);
                if (b != null) {
                    // Full thumbnails are placed one after another, right after the partial slice.
                    canvas.drawBitmap(b, startX + thumbnailExLast + (i - firstIndex) * thumbWidth,
                            0 + topOffset, null);
                }
            }
        }
        // These keep the screen span of the selected sticker for the border drawn after the loop;
        // they stay 0 if the selection is not found in the list.
        float lastStickerStart = 0;
        float lastStickerEnd = 0;
        if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
            List<FxStickerEntity> fxStickerEntities = mediaDatabase.getStickerList();
            for (int i = 0; i < fxStickerEntities.size(); i++) {
                FxStickerEntity fxStickerEntity = fxStickerEntities.get(i);
                // Offsets and lengths are truncated to whole pixels, matching the math in
                // getTouchSide and the handle drawing.
                float sticker_start_time_render = (-timelinePosition) * 1.0f + centerX
                        + ((int) ((fxStickerEntity.gVideoStartTime * pixelsPerFrame * 1.0f) / msecPerFrame));
                float sticker_end_time_render = sticker_start_time_render
                        + ((int) (((fxStickerEntity.gVideoEndTime - fxStickerEntity.gVideoStartTime) * 1.0f * pixelsPerFrame) / msecPerFrame));
                // The loop stops at the first sticker that starts past the timeline end, so
                // entries after it in the list are not drawn.
                if (sticker_start_time_render > endX) {
                    break;
                }
                // Drawing also edits the model: a sticker running past the timeline end has its
                // gVideoEndTime cut to fit. For example, endX 500, a sticker starting at x 400,
                // msecPerFrame 1000 and pixelsPerFrame 100 give an end 1000 ms after its start.
                if (sticker_end_time_render > endX) {
                    fxStickerEntity.gVideoEndTime = (int) (((endX - sticker_start_time_render) * msecPerFrame) / pixelsPerFrame)
                            + fxStickerEntity.gVideoStartTime;
                    sticker_end_time_render = endX;
                }
                // The selected sticker, matched with equals, is filled with a different paint from
                // the others.
                if (currentSticker != null && fxStickerEntity.equals(currentSticker)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(sticker_start_time_render,
                        0 + topOffset,
                        sticker_end_time_render,
                        viewHeight, paint);
                if (currentSticker != null && fxStickerEntity.equals(currentSticker)) {
                    lastStickerStart = sticker_start_time_render;
                    lastStickerEnd = sticker_end_time_render;
                }
            }
        }
        // The playhead triangle and axis are hidden only while a handle is being dragged.
        if (this.touchState != TouchState.SLIDE)
        {
            setPaint(2);
            canvas.drawBitmap(this.triangleBitmap, null, this.handleRect, null);
            canvas.drawBitmap(this.axisBitmap, null, this.centerLineRect, null);
        }
        // The border and handles need an unlocked view, a selection, no dragSelect, and a state of
        // CLICK, SLIDE or TOUCH.
        if ((this.locked) || (this.currentSticker == null) || (this.dragSelect) || ((this.touchState != TouchState.CLICK) && (this.touchState != TouchState.SLIDE) && (this.touchState != TouchState.TOUCH)))
            return;
        this.paint.setColor(this.seekBarLineColor);
        // The 1 px top and bottom lines span the selected sticker as drawn in the loop above.
        canvas.drawRect(lastStickerStart, 0.0F + this.topOffset, lastStickerEnd, 0.0F + this.topOffset + 1.0F, this.paint);
        canvas.drawRect(lastStickerStart, -1 + this.viewHeight, lastStickerEnd, this.viewHeight, this.paint);
        // The handle positions use the same truncated math as getTouchSide, then the end is
        // clamped to endX and the start kept at or before the end.
        float stickerStart = -this.timelinePosition + this.centerX + (int) (this.currentSticker.gVideoStartTime * this.pixelsPerFrame * 1.0F / this.msecPerFrame);
        float stickerEnd = (int) ((this.currentSticker.gVideoEndTime - this.currentSticker.gVideoStartTime) * 1.0F * this.pixelsPerFrame / this.msecPerFrame) + stickerStart;
        if (stickerEnd > endX)
            stickerEnd = endX;
        if (stickerStart > stickerEnd)
            stickerStart = stickerEnd;
        // While a handle is dragged, it is drawn second with true as the second argument, so it
        // lands on top of the other handle.
        if ((this.touchState == TouchState.SLIDE) && (this.dragSide == HandleSide.LEFT))
        {
            drawHandle(stickerEnd, false, canvas, HandleSide.RIGHT);
            drawHandle(stickerStart, true, canvas, HandleSide.LEFT);
        }
        else if ((this.touchState == TouchState.SLIDE) && (this.dragSide == HandleSide.RIGHT))
        {
            drawHandle(stickerStart, false, canvas, HandleSide.LEFT);
            drawHandle(stickerEnd, true, canvas, HandleSide.RIGHT);
        }
        else if (stickerStart <= this.viewWidth / 6)
        {
            drawHandle(stickerStart, false, canvas, HandleSide.LEFT);
            drawHandle(stickerEnd, false, canvas, HandleSide.RIGHT);
        }
        else
        {
            drawHandle(stickerEnd, false, canvas, HandleSide.RIGHT);
            drawHandle(stickerStart, false, canvas, HandleSide.LEFT);
        }
    }

    /**
     * Only the selection is dropped; the sticker list is left as it is.
     */
    public void clearCurrentSticker() {
        this.currentSticker = null;
        invalidate();
    }

    /**
     * Picks the sticker whose half-open range [gVideoStartTime, gVideoEndTime) holds the time in
     * ms. Among matches the highest sort wins, a tie keeps the earlier list entry, and null comes
     * back when nothing matches or there is no database or list.
     */
    public FxStickerEntity findStickerAtTime(int time) {
        if(this.mediaDatabase == null) {
            return null;
        }else{
            if(this.mediaDatabase.getStickerList() == null) {
                return null;
            } else {
                FxStickerEntity result = null;
                Iterator iterator = this.mediaDatabase.getStickerList().iterator();

                while(true) {
                    FxStickerEntity list;
                    do {
                        if(!iterator.hasNext()) {
                            return result;
                        }

                        list = (FxStickerEntity)iterator.next();
                    } while(time < list.gVideoStartTime || time >= list.gVideoEndTime);

                    if(result == null) {
                        result = list;
                    } else if(list.sort > result.sort) {
                        result = list;
                    }
                }
            }
        }
    }

    /**
     * Counts with the same half-open range as findStickerAtTime, so a non-zero count means that
     * method finds a sticker at that time.
     */
    public int countStickersAtTime(int time) {
        if(this.mediaDatabase == null) {
            return 0;
        }else{
            if(this.mediaDatabase.getStickerList() == null) {
                return 0;
            } else {
                int result = 0;
                Iterator iterator = this.mediaDatabase.getStickerList().iterator();

                while(true) {
                    FxStickerEntity list;
                    do {
                        if(!iterator.hasNext()) {
                            return result;
                        }

                        list = (FxStickerEntity)iterator.next();
                    } while(time < list.gVideoStartTime || time >= list.gVideoEndTime);

                    ++result;
                }
            }
        }
    }

    /**
     * Also resets touchState to TOUCH, which cancels the SLIDE handle order and shows the playhead
     * again on the next draw.
     */
    public void setCurStickerEntity(FxStickerEntity fxStickerEntity) {
        currentSticker = fxStickerEntity;
        touchState = TouchState.TOUCH;
        invalidate();
    }

    /**
     * The time comes in seconds and is truncated to ms, so 2.5 becomes 2500. The match is always
     * returned, but it becomes the selection only when isSelected is true.
     */
    public FxStickerEntity selectStickerAt(boolean isSelected, float time) {
        int time_render = (int) (time * 1000.0F);
        FxStickerEntity curSticker = this.findStickerNear(time_render);
        if (isSelected) {
            currentSticker = curSticker;
            invalidate();
        }

        return curSticker;
    }

    /**
     * Unlike findStickerAtTime, the range here is closed, [gVideoStartTime, gVideoEndTime], so at
     * a point where one sticker ends and another starts both match and sort decides. This is the
     * lookup used for the playhead in onTouchEvent, seekTo and onScrollChanged.
     */
    public FxStickerEntity findStickerNear(int time) {
        if(this.mediaDatabase == null) {
            return null;
        }else{
            if(this.mediaDatabase.getStickerList() == null) {
                return null;
            } else {
                FxStickerEntity result = null;
                Iterator iterator = this.mediaDatabase.getStickerList().iterator();

                while(true) {
                    FxStickerEntity sticker;
                    do {
                        if(!iterator.hasNext()) {
                            return result;
                        }

                        sticker = (FxStickerEntity)iterator.next();
                    } while(time < sticker.gVideoStartTime || time > sticker.gVideoEndTime);

                    if(result == null) {
                        result = sticker;
                    } else if(sticker.sort > result.sort) {
                        result = sticker;
                    }
                }
            }
        }
    }

    /**
     * Returns the first sticker in list order with the given id, or null.
     */
    public FxStickerEntity getStickerById(int id) {
        if(this.mediaDatabase == null) {
            return null;
        }else{
            if(this.mediaDatabase.getStickerList() == null) {
                return null;
            } else {
                Iterator iterator = this.mediaDatabase.getStickerList().iterator();

                while(iterator.hasNext()) {
                    FxStickerEntity list = (FxStickerEntity)iterator.next();
                    if(list.id == id) {
                        return list;
                    }
                }

                return null;
            }
        }
    }

    /**
     * Matches on the startTime and endTime fields in seconds rather than the ms fields, with a
     * half-open range and the same sort rule as findStickerAtTime.
     */
    public FxStickerEntity findStickerAtSeconds(float seconds) {
        if(this.mediaDatabase == null) {
            return null;
        }else{
            if(this.mediaDatabase.getStickerList() == null) {
                return null;
            } else {
                FxStickerEntity result = null;
                Iterator iterator = this.mediaDatabase.getStickerList().iterator();

                while(true) {
                    FxStickerEntity sticker;
                    do {
                        if(!iterator.hasNext()) {
                            return result;
                        }

                        sticker = (FxStickerEntity)iterator.next();
                    } while(seconds < sticker.startTime || seconds >= sticker.endTime);

                    if(result == null) {
                        result = sticker;
                    } else if(sticker.sort > result.sort) {
                        result = sticker;
                    }
                }
            }
        }
    }

    /**
     * Overwrites the sticker's ms fields from its seconds fields, truncating, so 1.2345 s becomes
     * 1234 ms, then selects it; the result is always true.
     */
    public boolean selectSticker(FxStickerEntity sticker) {
        sticker.gVideoStartTime = (int)(sticker.startTime * 1000.0F);
        sticker.gVideoEndTime = (int)(sticker.endTime * 1000.0F);
        currentSticker = sticker;
        invalidate();

        return true;
    }

    public void seekTo(int time, boolean isSeek) {
        // Converts ms to a pixel offset, truncated. For example, msecPerFrame 1000 and pixelsPerFrame 100
        // turn time 2500 into 250. The offset is not clamped to [0, timelineWidth].
        timelinePosition = (int) ((time * 1f / msecPerFrame) * pixelsPerFrame);
        invalidate();
        // Without isSeek, the view only moves and redraws, and the listener hears nothing.
        if (!isSeek)
        {
            return;
        }
        if (timelineListener != null) {
            FxStickerEntity curSticker = findStickerNear(time);
            timelineListener.onTimeChanged(getTimeline());
            timelineListener.onStickerSelected(curSticker);
        }
    }

    public void setOnTimelineListener(OnTimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    /**
     * Precondition: currentSticker is non-null. Each handle is hit within handleWidth of its
     * edge.
     */
    @Override
    protected HandleSide getTouchSide(float x) {
        // Sticker edges in screen pixels, truncated the same way as in onDraw so hits line up with
        // the drawn handles.
        float startX = -this.timelinePosition * 1.0F + this.centerX + (int)(this.currentSticker.gVideoStartTime * this.pixelsPerFrame * 1.0F / this.msecPerFrame);
        float endX = (int)((this.currentSticker.gVideoEndTime - this.currentSticker.gVideoStartTime) * 1.0F * this.pixelsPerFrame / this.msecPerFrame) + startX;
        // Past the left sixth and before endX, the left handle is tested first; elsewhere the
        // right one is tested first and must also lie right of startX. For example, startX 300,
        // endX 320, handleWidth 30 and viewWidth 600 make x 310 hit LEFT, while x 330 falls in the
        // second branch and hits RIGHT.
        if (!(x <= this.viewWidth / 6) && !(x >= endX))
        {
            if ((x > startX - this.handleWidth) && (x < startX + this.handleWidth))
                return HandleSide.LEFT;
            if ((x > endX - this.handleWidth) && (x < endX + this.handleWidth))
                return HandleSide.RIGHT;
        }
        else
        {
            if ((x > startX) && (x > endX - this.handleWidth) && (x < endX + this.handleWidth))
                return HandleSide.RIGHT;
            if ((x > startX - this.handleWidth) && (x < startX + this.handleWidth))
                return HandleSide.LEFT;
        }

        return null;
    }

    /**
     * Reports the current time and the sticker under the playhead. Only when fastScrollMoving is
     * set and isScrolling is true does that sticker also become the selection and the time get
     * sent in seconds through onTimelineScrolled.
     */
    @Override
    protected void onScrollChanged(boolean isScrolling)
    {
        LogUtil.debug("StickerTimelineView", "onScrollChanged isCalled~ state:" + (this.touchState != TouchState.SLIDE));
        if (this.timelineListener != null)
        {
            int playerTime = timelineToMsec(this.timelinePosition);
            FxStickerEntity stickerEntity = findStickerNear(playerTime);
            LogUtil.debug("StickerTimelineView", "onScrollChanged startTimeline:" + this.timelinePosition + " render_time:" + playerTime + " isUp:" + isScrolling + " curSticker:" + stickerEntity);
            this.timelineListener.onTimeChanged(getTimeline());
            this.timelineListener.onStickerSelected(stickerEntity);
            LogUtil.debug("StickerTimelineView", "StickerTimelineView.refreshUI fastScrollMoving:" + this.fastScrollMoving + " isUp:" + isScrolling);
            if ((this.fastScrollMoving) && (isScrolling))
            {
                this.currentSticker = stickerEntity;
                this.timelineListener.onTimelineScrolled(false, playerTime / 1000.0F);
            }
        }
    }

    /**
     * Every call from this view is null-checked, so a listener is optional. Side arguments use 0
     * for the left handle and 1 for the right, and onTimelineScrolled gets seconds, with false as
     * the flag in each call here.
     */
    public static abstract interface OnTimelineListener
    {
        public abstract void onTimeChanged(int time);

        public abstract void onStickerMoved(int side, FxStickerEntity sticker);

        public abstract void onTouchStarted(StickerTimelineView view);

        public abstract void onStickerSelected(FxStickerEntity sticker);

        public abstract void onStickerTrimmed(int side, FxStickerEntity sticker);

        public abstract void onTimelineScrolled(boolean selected, float seconds);
    }
}
