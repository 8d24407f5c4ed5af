/*
 * Shows a horizontally scrolling strip of video thumbnails with GIF sticker ranges drawn over it,
 * a fixed playhead at centerX, and trim handles for the selected sticker. timelinePosition is the
 * scroll offset in pixels; pixels and milliseconds are converted through pixelsPerFrame and
 * msecPerFrame or timelineToMsec, and each sticker keeps its range in gVideoStartTime and
 * gVideoEndTime. On ACTION_DOWN onTouchEvent uses getTouchSide to decide whether the drag scrolls
 * the strip or trims curSticker. ACTION_MOVE then moves the position or the sticker's range, and a
 * release either seeks or starts the inherited fling, whose end comes back through
 * onScrollChanged. onDraw reads the same shared fields to paint thumbnails, sticker rectangles,
 * playhead and handles, and changes are reported through GifTimelineListener.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

public class GifTimelineView extends BaseTimelineView {
    private final String tag = "GifTimelineView";

    private GifTimelineListener listener;
    /**
     * TOUCH means the drag scrolls and SLIDE means a trim handle is being dragged; both branches
     * of ACTION_UP and ACTION_CANCEL set it back to TOUCH.
     */
    private TouchState touchState = TouchState.TOUCH;

    /**
     * The selected sticker. Scrolling clears it, and it is replaced by the top sticker under the
     * playhead on a slow release, on a fast-scroll end with isUp, or by the setters below.
     */
    private FxStickerEntity curSticker;
    /**
     * While true, handle drags leave the sticker unchanged and onDraw shows neither the selection
     * border nor the handles.
     */
    private boolean lock = false;

    public GifTimelineView(Context context) {
        super(context);
        // All three constructors pass the same key to loadHandleBitmaps after the base setup.
        loadHandleBitmaps("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadHandleBitmaps("GifTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetInertia();
                if (listener != null) {
                    listener.onTimelineTouched(this);
                }
                // Asking the parent not to intercept keeps the horizontal drag in this view until
                // the release below gives it back.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = event.getX();
                // touchDownX keeps the press point, while lastTouchX advances with each accepted
                // move, so dx on ACTION_MOVE is measured from the last accepted point.
                touchDownX = lastTouchX;
                // 在时间轴移动过程中落点的确认
                if (curSticker != null) {
                    // getTouchSide reads curSticker, which the check above makes non-null. A
                    // handle hit switches to SLIDE and a miss sets TOUCH so the drag scrolls; with
                    // no sticker selected touchState keeps its current value.
                    dragSide = getTouchSide(event.getX());
                    if (dragSide != null) {
                        touchState = TouchState.SLIDE;
                        break;
                    }
                    touchState = TouchState.TOUCH;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Without a media database the move is dropped entirely, and lastTouchX is not
                // advanced either.
                if (mediaDatabase == null) {
                    break;
                }
                float newx = event.getX();
                float dx = newx - lastTouchX;
                // Moves under 0.01 px are ignored. lastTouchX is not updated here, so small moves add
                // up until they pass the threshold.
                if (Math.abs(dx) < 0.01) {
                    break;
                }
                // Inertia is fed the raw finger delta, before any edge auto-scroll below changes
                // dx.
                initInertiaOnMove(dx);
                if (touchState == TouchState.TOUCH || touchState == TouchState.CLICK) {
                    // Scrolling drops the selection; the sticker under the playhead is only
                    // reported to the listener further down, not reselected.
                    curSticker = null;
                    // Dragging right (positive dx) lowers timelinePosition and so moves the
                    // playhead earlier; the result is kept within 0..timelineWidth.
                    timelinePosition -= dx;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }
                } else if (touchState == TouchState.SLIDE && curSticker != null) {
                    // While locked, handle drags still count toward inertia through initInertiaOnMove,
                    // but they never change the sticker.
                    if (lock) {
                        break;
                    }
                    // 拖动把手到边缘时自动滚动时间轴
                    if (newx < screenSliceWidth && dx < 0) {
                        if (timelinePosition >= smallScreenSliceWidth) {
                            // Near the left edge the timeline auto-scrolls, faster the closer the
                            // finger is to the edge. With screenSliceWidth 40, newx 10 and smallScreenSliceWidth
                            // 20, both dx and timelinePosition shift by 30/40*20 = 15 px.
                            dx -= (screenSliceWidth - newx) / screenSliceWidth * smallScreenSliceWidth;
                            timelinePosition -= (screenSliceWidth - newx) / screenSliceWidth * smallScreenSliceWidth;
                        } else {
                            // Less than one step of scroll is left, so only the remaining
                            // timelinePosition is added to the trim and the view stops at zero.
                            dx -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (newx > ScreenMetrics.widthPixels - screenSliceWidth && dx > 0) {
                        if (timelinePosition + smallScreenSliceWidth > timelineWidth) {
                            // Near the right edge the scroll is capped at timelineWidth, and the
                            // trim grows only by the distance that was really scrolled.
                            dx += (timelineWidth - timelinePosition);
                            timelinePosition = timelineWidth;
                        } else {
                            // Example with widthPixels 1080, screenSliceWidth 40, newx 1070 and
                            // smallScreenSliceWidth 20: (40 - 1080 + 1070) / 40 * 20 = 15 px is
                            // added to both dx and timelinePosition.
                            dx += (screenSliceWidth - ScreenMetrics.widthPixels + newx) / screenSliceWidth * smallScreenSliceWidth;
                            timelinePosition += (screenSliceWidth - ScreenMetrics.widthPixels + newx) / screenSliceWidth * smallScreenSliceWidth;
                        }
                    }
                    // dx now holds the finger movement plus any auto-scroll, converted here into a
                    // millisecond shift of the dragged edge.
                    int offset = timelineToMsec(dx);
                    if (dragSide == HandleSide.LEFT) {
                        curSticker.gVideoStartTime += offset;
                        // Clamp order matters: the start is first kept at least clipMinMsec
                        // before the end, then kept at or above 0. If the end is already under
                        // clipMinMsec, the zero clamp wins and the span ends up shorter than the
                        // minimum.
                        if (curSticker.gVideoStartTime > curSticker.gVideoEndTime - clipMinMsec) {
                            curSticker.gVideoStartTime = curSticker.gVideoEndTime - clipMinMsec;
                        }
                        if (curSticker.gVideoStartTime < 0) {
                            curSticker.gVideoStartTime = 0;
                        }
                    } else {
                        curSticker.gVideoEndTime += offset;
                        // The end is kept at least clipMinMsec after the start and then capped
                        // at the timeline's length in milliseconds. The cap is applied last, so it
                        // wins over the minimum span.
                        if (curSticker.gVideoEndTime < curSticker.gVideoStartTime + clipMinMsec) {
                            curSticker.gVideoEndTime = curSticker.gVideoStartTime + clipMinMsec;
                        }
                        int maxC = timelineToMsec(timelineWidth);
                        if (curSticker.gVideoEndTime > maxC) {
                            curSticker.gVideoEndTime = maxC;
                        }
                    }
                    if (listener != null) {
                        // Flag 0 means the start edge moved and 1 the end edge;
                        // onStickerTrimFinished uses the same mapping.
                        listener.onStickerTrimChanged(
                                (dragSide == HandleSide.LEFT) ? 0 : 1, curSticker);
                    }
                }

                invalidate();
                // lastTouchX advances only for moves that passed the threshold while a media
                // database exists.
                lastTouchX = newx;
                if (listener != null) {
                    // On the scroll path curSticker was just cleared, so this reports the new time
                    // and the top sticker under the playhead without selecting it. During a trim
                    // nothing is reported here.
                    if (touchState != TouchState.SLIDE && curSticker == null) {
                        FxStickerEntity ce = findTopStickerAtInclusive(timelineToMsec(timelinePosition));
                        listener.onTimeChanged(getTimeline());
                        listener.onStickerSelected(ce);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a trim only reports the final range. No seek and no inertia are started,
                // and dragSide is kept.
                if (touchState == TouchState.SLIDE && curSticker != null && listener != null) {
                    listener.onStickerTrimFinished((dragSide == HandleSide.LEFT) ? 0 : 1, curSticker);
                    touchState = TouchState.TOUCH;
                } else {
                    // Clearing lastTouchX and dragSide ends any handle-drag state before the next
                    // ACTION_DOWN.
                    lastTouchX = 0;
                    dragSide = null;
                    touchState = TouchState.TOUCH;
                    // A slow release seeks right away and selects the top sticker under the
                    // playhead, inclusive of both ends. A fast release leaves that to onScrollChanged
                    // when the inertia ends.
                    if (!isFlinging()) {
                        int timeMs = timelineToMsec(timelinePosition);
                        curSticker = findTopStickerAtInclusive(timeMs);

                        if (listener != null) {
                            // onSeekRequested gets seconds: a playhead at 2500 ms is sent as 2.5.
                            listener.onSeekRequested(false, timeMs / 1000f);
                        }
                    } else {
                        applyFlingSpeed();
                    }
                }

                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            default:

                break;

        }

        // Returning true for every action keeps this view the target for the rest of the gesture.
        return true;
    }


    public boolean getLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 在贴纸开始之前绘制视频帧：
        if (mediaDatabase == null || timelineWidth == 0) {
            return;
        }
        // 计算从哪一帧开始
        int[] startPosition = calcStartEndIndex(timelinePosition);

        setPaint(5);
        // 设置直尺坐标,相对于当前TImeline零点的坐标属性
        float offsetX = -timelinePosition + centerX + startPosition[0] * pixelsPerFrame;
        // 右侧设置
        float right = -timelinePosition + centerX + timelineWidth;
        float startOffsetX = 0;
        float stopOffsetX = 0;
        if (thumbnailBitmaps != null && thumbnailBitmaps.size() > 0) {
            // 初次定位显示从第一个开始 ， 注意直尺间距
            // 当视图开始，且最后一帧未满 ，直接定位到最后一帧进行显示
            int endloLength = Math.round(right - offsetX - remainderWidth); // 末帧已占用长度
            int fullFrameCount = endloLength / thumbWidth; // 末尾帧前共填满完整帧数
            int firstEmptyBitmapIndex = (remainderWidth > 0) ? fullFrameCount + 1 : fullFrameCount; // 开始显示加载帧的集合中的下标
            int lastFrameRemainLength = endloLength % thumbWidth; // 定位到的未填满帧剩余居右像素数
            // Thumbnails are counted back from the end of the list. Example: right - offsetX 250,
            // remainderWidth 0, thumbWidth 100 and 10 bitmaps give endloLength 250, fullFrameCount
            // 2, lastFrameRemainLength 50 and selectBitmapIndex 8, so the right 50 px of bitmap 7
            // go at offsetX and bitmaps from 8 on follow at offsetX + 50 + (i - 8) * 100.
            int selectBitmapIndex = thumbnailBitmaps.size() - firstEmptyBitmapIndex;
            int remainFrameLength = Math.round(lastFrameRemainLength);
            if (remainFrameLength > 0) {
                selectBitmapIndex--;
                Bitmap bm = thumbnailBitmaps.get(selectBitmapIndex);
                selectBitmapIndex++;
                if (bm != null) {
                    // Crops the rightmost remainFrameLength pixels of the preceding bitmap so the
                    // slice ends flush with the first full thumbnail.
                    Bitmap frameBitmap = Bitmap.createBitmap(bm,
                            bm.getWidth() - remainFrameLength, 0, remainFrameLength,
                            bm.getHeight());
                    canvas.drawBitmap(frameBitmap,
                            offsetX,
                            topOffset + 0, null);
                }
            }
            // 补齐删除的帧
            if (selectBitmapIndex < 0) {
                selectBitmapIndex = 0;
            }
            // get(i) is called for every index below thumbnailCount; null entries leave a gap.
            for (int i = selectBitmapIndex; i < thumbnailCount; i++) {
                Bitmap bitmap = thumbnailBitmaps.get(i);
                if (bitmap != null) {
                    // 如果开始有未显示完整帧则开始订位到该帧的未得到显示部分, 并且下面开始空白帧的起始x定位也要改变
                    canvas.drawBitmap(bitmap,
                            (offsetX + remainFrameLength + (i - selectBitmapIndex) * thumbWidth),
                            topOffset + 0, null);
                }
            }
        }

        if (mediaDatabase == null || mediaDatabase.getGifStickerList() == null) {
            startOffsetX = stopOffsetX = 0;
        } else {

            // Draw GifSticker Entity Clip
            List<FxStickerEntity> qs = mediaDatabase.getGifStickerList();
            startOffsetX = 0;
            stopOffsetX = 0;
            for (int i = 0; i < qs.size(); i++) {
                FxStickerEntity curEntity = qs.get(i);
                // 根据当前的总时长和当前的贴图时长比例画出对应的贴图
                float entityStartX = -timelinePosition * 1.f + centerX
                        + (int) (curEntity.gVideoStartTime * pixelsPerFrame * 1.f / msecPerFrame);
                float entityStopX = entityStartX
                        + (int) ((curEntity.gVideoEndTime - curEntity.gVideoStartTime) * 1.f * pixelsPerFrame / msecPerFrame);
                // The loop stops at the first sticker starting past the timeline end, so stickers
                // after it in the list are not drawn.
                if (entityStartX > right) {
                    break;
                }
                if (entityStopX > right) {
                    // A sticker running past the timeline end gets its gVideoEndTime rewritten to
                    // the time at right, so drawing also shortens the stored range.
                    curEntity.gVideoEndTime = (int) ((right - entityStartX) * msecPerFrame / pixelsPerFrame)
                            + curEntity.gVideoStartTime;
                    entityStopX = right;
                }
                // Paint 4 marks the selected sticker and paint 0 all others; equals decides which
                // is the selected one.
                if (curSticker != null && curEntity.equals(curSticker)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(entityStartX, topOffset + 0, entityStopX, viewHeight, paint);
                // After the loop these hold the bounds of curSticker's drawn rectangle. The border
                // lines below use them, and only then are they recomputed for the handles.
                if (curSticker != null && curEntity.equals(curSticker)) {
                    startOffsetX = entityStartX;
                    stopOffsetX = entityStopX;
                }
            }
        }

        // 播放头逻辑处理：TOUCH、CLICK、SLIDE三种模式绘制手型
        // 在左右移动把手 时不显示播放指针

        if (touchState != TouchState.SLIDE) {
            setPaint(2);
            // Draw Indicator (a rectangle with red line in center)
            canvas.drawBitmap(triangleBitmap, null, handleRect, null);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
        }

        // Inside this block dragSelect is false, so during SLIDE the handle not being dragged is
        // drawn with true and the dragged one with false.
        if (!lock && curSticker != null && !dragSelect && (touchState == TouchState.CLICK
                || touchState == TouchState.SLIDE || touchState == TouchState.TOUCH)) {

            // Draw top and bottom lines
            paint.setColor(seekBarLineColor);
            canvas.drawRect(startOffsetX, topOffset + 0,
                    stopOffsetX, topOffset + 0 + 1, paint);
            canvas.drawRect(startOffsetX, viewHeight - 1, stopOffsetX,
                    viewHeight, paint);
            // The handle positions are recomputed from the sticker's times, not taken from the
            // loop, then clamped so the end stays at or before right and the start at or before
            // the end.
            startOffsetX = -timelinePosition + centerX
                    + (int) (curSticker.gVideoStartTime * pixelsPerFrame * 1.f / msecPerFrame);
            stopOffsetX = (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.f * pixelsPerFrame / msecPerFrame)
                    + startOffsetX;
            if (stopOffsetX > right) {
                stopOffsetX = right;
            }
            if (startOffsetX > stopOffsetX) {
                startOffsetX = stopOffsetX;
            }
            // The handle drawn second is painted over the first, so the dragged handle ends up on
            // top.
            if (touchState == TouchState.SLIDE && dragSide == HandleSide.LEFT) {
                drawHandle(stopOffsetX, !dragSelect, canvas, HandleSide.RIGHT);
                drawHandle(startOffsetX, dragSelect, canvas, HandleSide.LEFT);
            } else if (touchState == TouchState.SLIDE && dragSide == HandleSide.RIGHT) {
                drawHandle(startOffsetX, !dragSelect, canvas, HandleSide.LEFT);
                drawHandle(stopOffsetX, dragSelect, canvas, HandleSide.RIGHT);
            } else {
                // With no drag, a start handle in the leftmost sixth puts the right handle on top,
                // and otherwise the left one is on top. getTouchSide uses the same viewWidth / 6
                // split to choose which handle wins an overlapping hit.
                if (startOffsetX <= (viewWidth / 6)) {
                    drawHandle(startOffsetX, dragSelect, canvas, HandleSide.LEFT);
                    drawHandle(stopOffsetX, dragSelect, canvas, HandleSide.RIGHT);
                } else {
                    drawHandle(stopOffsetX, dragSelect, canvas, HandleSide.RIGHT);
                    drawHandle(startOffsetX, dragSelect, canvas, HandleSide.LEFT);
                }
            }
        }
    }

    /**
     * Clear CurrentSticker
     */
    public void clearCurSticker() {
        curSticker = null;
        invalidate();
    }


    /**
     * To find the top gifSticker at timeMS.<br />
     *
     * @param timeMS time in milliseconds
     * @return null-cannot find
     */
    public FxStickerEntity findTopStickerAt(int timeMS) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return null;
        }

        FxStickerEntity topSticker = null;
        for (FxStickerEntity sticker : mediaDatabase.getGifStickerList()) {


            if (timeMS >= sticker.gVideoStartTime && timeMS < sticker.gVideoEndTime) {
                if (topSticker == null || sticker.sort > topSticker.sort) {
                    topSticker = sticker;
                }
            }
        }

        return topSticker;
    }

    /**
     * To find the number of stickers that may have at timeMS.<br />
     *
     * @param timeMS time in milliseconds
     * @return number of stickers covering timeMS
     */
    public int countStickersAt(int timeMS) {
        if (mediaDatabase == null) {
            return 0;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return 0;
        }

        int count = 0;
        for (FxStickerEntity sticker : mediaDatabase.getGifStickerList()) {
            if (timeMS >= sticker.gVideoStartTime && timeMS < sticker.gVideoEndTime) {
                count++;
            }
        }

        return count;
    }

    /**
     * Also resets touchState to TOUCH, so onDraw shows the playhead and the handles in their
     * resting order.
     */
    public void setCurStickerEntity(FxStickerEntity sticker) {
        curSticker = sticker;
        touchState = TouchState.TOUCH;
        invalidate();

    }

    // 为false时只返回当前时间点的贴图，不改变选中的贴图
    public FxStickerEntity selectStickerAtSeconds(boolean modelFlag, float second) {
        FxStickerEntity sticker = findTopStickerAtInclusive((int) (second * 1000));
        if (modelFlag) {
            curSticker = sticker;
            invalidate();
        }
        return sticker;
    }

    // 判断边界闭合 包含两边边界 [lower,upper]
    public FxStickerEntity findTopStickerAtInclusive(int timeMS) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return null;
        }

        FxStickerEntity topSticker = null;
        for (FxStickerEntity sticker : mediaDatabase.getGifStickerList()) {
            if (timeMS >= sticker.gVideoStartTime && timeMS <= sticker.gVideoEndTime) {
                if (topSticker == null || sticker.sort > topSticker.sort) {
                    topSticker = sticker;
                }
            }
        }
        return topSticker;
    }

    /**
     * Returns the first sticker in list order with a matching id, or null.
     */
    public FxStickerEntity findStickerById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return null;
        }

        for (FxStickerEntity sticker : mediaDatabase.getGifStickerList()) {
            if (sticker.id == id) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * Compares the float startTime and endTime fields in seconds, not the millisecond fields, with
     * a half-open range and the highest sort winning.
     */
    public FxStickerEntity findStickerAtSeconds(float seconds) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return null;
        }

        FxStickerEntity topSticker = null;
        for (FxStickerEntity sticker : mediaDatabase.getGifStickerList()) {
            if (seconds >= sticker.startTime && seconds < sticker.endTime) {
                if (topSticker == null || sticker.sort > topSticker.sort) {
                    topSticker = sticker;
                }
            }
        }

        return topSticker;
    }

    /**
     * Copies the seconds range into the millisecond fields, truncating (2.5 s and 4.0 s become
     * 2500 and 4000), selects the sticker, and returns true on every call.
     */
    public boolean loadStickerTimes(FxStickerEntity sticker) {
        int sms = (int) (sticker.startTime * 1000);
        int ems = (int) (sticker.endTime * 1000);
        sticker.gVideoStartTime = sms;
        sticker.gVideoEndTime = ems;
        curSticker = sticker;
        invalidate();
        return true;
    }

    // 改变播放器时间后滚动
    public void seekToTime(int second, boolean hasSticker) {
        // The value is used as milliseconds here and in the lookup below: with 100 ms and 50 px
        // per frame, 2500 gives timelinePosition 1250. It is not clamped to timelineWidth.
        timelinePosition = (int) (second * 1.f / msecPerFrame * pixelsPerFrame);
        invalidate();

        // When hasSticker is false only the scroll position changes and the listener is not told.
        if (!hasSticker) {
            return;
        }

        if (listener != null) {
            FxStickerEntity ce = findTopStickerAtInclusive(second);
            listener.onTimeChanged(getTimeline());
            listener.onStickerSelected(ce);
        }
    }

    // 设置Listener回调
    public void setOnTimelineListener(GifTimelineListener listener) {
        this.listener = listener;
    }

    @Override
    protected HandleSide getTouchSide(float x) {
        // curSticker must be non-null here. The handle x positions are computed the same way
        // onDraw computes them.
        float offsetX = -timelinePosition * 1.f + centerX;// 当前时间轴前端到时间线零点的距离
        float startOffsetX = offsetX + (int) (curSticker.gVideoStartTime * pixelsPerFrame * 1.f / msecPerFrame);
        float stopOffsetX = startOffsetX + (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.f * pixelsPerFrame / msecPerFrame);
        // Each handle takes touches within handleWidth on either side of its x. Example with start
        // 300, stop 320, handleWidth 30 and viewWidth 1080: x 310 is past 180 and before stop, so
        // the else branch tests the left handle first and returns LEFT; x 325 takes this branch
        // and returns RIGHT.
        if (x <= (viewWidth / 6) || x >= stopOffsetX) {
            if (x > startOffsetX && x > stopOffsetX - handleWidth && x < stopOffsetX + handleWidth) {
                return HandleSide.RIGHT;
            }
            if (x > startOffsetX - handleWidth && x < startOffsetX + handleWidth) {
                return HandleSide.LEFT;
            }
        } else {
            if (x > startOffsetX - handleWidth && x < startOffsetX + handleWidth) {
                return HandleSide.LEFT;
            }
            if (x > stopOffsetX - handleWidth && x < stopOffsetX + handleWidth) {
                return HandleSide.RIGHT;
            }
        }
        return null;
    }

    @Override
    protected void onScrollChanged(boolean isUp) {
        // The time and the top sticker under the playhead are reported on each call. Only when
        // fastScrollMoving and isUp are both true is that sticker also selected and a seek
        // requested, which matches what a slow release does in onTouchEvent.
        if (listener != null) {
            // GifStickerEntity in that timeMS
            int timeMS = timelineToMsec(timelinePosition);

            FxStickerEntity ce = findTopStickerAtInclusive(timeMS);

            listener.onTimeChanged(getTimeline());
            listener.onStickerSelected(ce);
            LogUtil.d(tag, "GifTimelineView.refreshUI fastScrollMoving:"
                    + fastScrollMoving + " isUp:" + isUp);
            if (fastScrollMoving && isUp) {
                curSticker = ce;
                listener.onSeekRequested(false, timeMS / 1000f);
            }
        }
    }


    /**
     * In the trim callbacks flag is 0 for the start edge and 1 for the end. This class passes
     * false as isMusic and seconds as the second argument of onSeekRequested.
     */
    public interface GifTimelineListener {
        // 点击Timeline之后执行的函数
        public void onTimelineTouched(GifTimelineView view);

        // 根据时间轴滚动设置只的滚动
        public void onTimeChanged(int timeMs);

        // 由于贴图移动的到指定坐标
        public void onSeekRequested(boolean isMusic, float timeMs);

        public void onStickerSelected(FxStickerEntity sticker);

        public void onStickerTrimChanged(int flag, FxStickerEntity ce);

        public void onStickerTrimFinished(int flag, FxStickerEntity ce);

    }
}
