package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

/**
 * Timeline strip for GIF stickers: scrolling moves the playhead, and dragging a handle of the
 * selected sticker trims its gVideoStartTime or gVideoEndTime in milliseconds.
 */
public class GifTimelineView extends BaseTimelineView {
    private final String tag = "GifTimelineView";

    private GifTimelineListener listener;
    private TouchState touchState = TouchState.TOUCH;

    private FxStickerEntity curSticker;
    private boolean lock = false;

    public GifTimelineView(Context context) {
        super(context);
        initTimeline("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimeline("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTimeline("GifTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopInertia();
                if (listener != null) {
                    listener.onTimelineTouched(this);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                downX = lastX;
                // 在时间轴移动过程中落点的确认
                if (curSticker != null) {
                    // Handles are hit-tested only when a sticker is selected. A hit turns this
                    // gesture into a trim instead of a scroll.
                    curHandle = hitTestHandle(event.getX());
                    if (curHandle != null) {
                        touchState = TouchState.SLIDE;
                        break;
                    }
                    touchState = TouchState.TOUCH;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaDB == null) {
                    break;
                }
                float newx = event.getX();
                float dx = newx - lastX;
                // Moves under 0.01 px are ignored. lastX is not updated here, so small moves add
                // up until they pass the threshold.
                if (Math.abs(dx) < 0.01) {
                    break;
                }
                recordMove(dx);
                if (touchState == TouchState.TOUCH || touchState == TouchState.CLICK) {
                    // Scrolling the timeline drops the selection. The top sticker under the
                    // playhead is reported below instead.
                    curSticker = null;
                    startTimeline -= dx;
                    if (startTimeline < 0) {
                        startTimeline = 0;
                    } else if (startTimeline > timelineLength) {
                        startTimeline = timelineLength;
                    }
                } else if (touchState == TouchState.SLIDE && curSticker != null) {
                    // While locked, handle drags still count toward inertia through recordMove,
                    // but they never change the sticker.
                    if (lock) {
                        break;
                    }
                    // 拖动把手到边缘时自动滚动时间轴
                    if (newx < edgeWidth && dx < 0) {
                        if (startTimeline >= autoScrollStep) {
                            // Near the left edge the timeline auto-scrolls, faster the closer the
                            // finger is to the edge. With edgeWidth 40, newx 10 and autoScrollStep
                            // 20, both dx and startTimeline shift by 30/40*20 = 15 px.
                            dx -= (edgeWidth - newx) / edgeWidth * autoScrollStep;
                            startTimeline -= (edgeWidth - newx) / edgeWidth * autoScrollStep;
                        } else {
                            // Less than one step of scroll is left, so only the remaining
                            // startTimeline is added to the trim and the view stops at zero.
                            dx -= startTimeline;
                            startTimeline = 0;
                        }
                    } else if (newx > ScreenMetrics.widthPixels - edgeWidth && dx > 0) {
                        if (startTimeline + autoScrollStep > timelineLength) {
                            // Near the right edge the scroll is capped at timelineLength, and the
                            // trim grows only by the distance that was really scrolled.
                            dx += (timelineLength - startTimeline);
                            startTimeline = timelineLength;
                        } else {
                            dx += (edgeWidth - ScreenMetrics.widthPixels + newx) / edgeWidth * autoScrollStep;
                            startTimeline += (edgeWidth - ScreenMetrics.widthPixels + newx) / edgeWidth * autoScrollStep;
                        }
                    }
                    // Pixel movement, including any auto-scroll, is turned into milliseconds
                    // before it is applied to the handle's time.
                    int offset = pxToMs(dx);
                    if (curHandle == HandleSide.LEFT) {
                        curSticker.gVideoStartTime += offset;
                        // Clamp order matters: the start is first kept at least minDurationMs
                        // before the end, then kept at or above 0. If the end is already under
                        // minDurationMs, the zero clamp wins and the span ends up shorter than the
                        // minimum.
                        if (curSticker.gVideoStartTime > curSticker.gVideoEndTime - minDurationMs) {
                            curSticker.gVideoStartTime = curSticker.gVideoEndTime - minDurationMs;
                        }
                        if (curSticker.gVideoStartTime < 0) {
                            curSticker.gVideoStartTime = 0;
                        }
                    } else {
                        curSticker.gVideoEndTime += offset;
                        // The end is kept at least minDurationMs after the start and then capped
                        // at the timeline's length in milliseconds. The cap is applied last, so it
                        // wins over the minimum span.
                        if (curSticker.gVideoEndTime < curSticker.gVideoStartTime + minDurationMs) {
                            curSticker.gVideoEndTime = curSticker.gVideoStartTime + minDurationMs;
                        }
                        int maxC = pxToMs(timelineLength);
                        if (curSticker.gVideoEndTime > maxC) {
                            curSticker.gVideoEndTime = maxC;
                        }
                    }
                    if (listener != null) {
                        // The flag is 0 for the left handle and 1 for the right, the same encoding
                        // as onStickerTrimFinished.
                        listener.onStickerTrimChanged(
                                (curHandle == HandleSide.LEFT) ? 0 : 1, curSticker);
                    }
                }

                invalidate();
                lastX = newx;
                if (listener != null) {
                    if (touchState != TouchState.SLIDE && curSticker == null) {
                        FxStickerEntity ce = findTopStickerAtInclusive(pxToMs(startTimeline));
                        listener.onTimeChanged(getTimeline());
                        listener.onStickerSelected(ce);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a trim only reports the final range. No seek and no inertia are started,
                // and curHandle is kept.
                if (touchState == TouchState.SLIDE && curSticker != null && listener != null) {
                    listener.onStickerTrimFinished((curHandle == HandleSide.LEFT) ? 0 : 1, curSticker);
                    touchState = TouchState.TOUCH;
                } else {
                    lastX = 0;
                    curHandle = null;
                    touchState = TouchState.TOUCH;
                    // A slow release seeks right away and selects the top sticker under the
                    // playhead, inclusive of both ends. A fast release leaves that to refreshUI
                    // when the inertia ends.
                    if (!shouldStartInertia()) {
                        int timeMs = pxToMs(startTimeline);
                        curSticker = findTopStickerAtInclusive(timeMs);

                        if (listener != null) {
                            listener.onSeekRequested(false, timeMs / 1000f);
                        }
                    } else {
                        startInertia();
                    }
                }

                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            default:

                break;

        }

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
        if (mediaDB == null || timelineLength == 0) {
            return;
        }
        // 计算从哪一帧开始
        int[] startPosition = getStartClipPosition(startTimeline);

        setPaint(5);
        // 设置直尺坐标,相对于当前TImeline零点的坐标属性
        float offsetX = -startTimeline + rulerMargin + startPosition[0] * clipStep;
        // 右侧设置
        float right = -startTimeline + rulerMargin + timelineLength;
        float startOffsetX = 0;
        float stopOffsetX = 0;
        if (clipBitmapList != null && clipBitmapList.size() > 0) {
            // 初次定位显示从第一个开始 ， 注意直尺间距
            // 当视图开始，且最后一帧未满 ，直接定位到最后一帧进行显示
            int endloLength = Math.round(right - offsetX - lastClipWidth); // 末帧已占用长度
            int fullFrameCount = endloLength / clipBitmapWidth; // 末尾帧前共填满完整帧数
            int firstEmptyBitmapIndex = (lastClipWidth > 0) ? fullFrameCount + 1 : fullFrameCount; // 开始显示加载帧的集合中的下标
            int lastFrameRemainLength = endloLength % clipBitmapWidth; // 定位到的未填满帧剩余居右像素数
            int selectBitmapIndex = clipBitmapList.size() - firstEmptyBitmapIndex;
            int remainFrameLength = Math.round(lastFrameRemainLength);
            if (remainFrameLength > 0) {
                selectBitmapIndex--;
                Bitmap bm = clipBitmapList.get(selectBitmapIndex);
                selectBitmapIndex++;
                if (bm != null) {
                    Bitmap frameBitmap = Bitmap.createBitmap(bm,
                            bm.getWidth() - remainFrameLength, 0, remainFrameLength,
                            bm.getHeight());
                    canvas.drawBitmap(frameBitmap,
                            offsetX,
                            trackTop + 0, null);
                }
            }
            // 补齐删除的帧
            if (selectBitmapIndex < 0) {
                selectBitmapIndex = 0;
            }
            for (int i = selectBitmapIndex; i < clipBitmapCount; i++) {
                Bitmap bitmap = clipBitmapList.get(i);
                if (bitmap != null) {
                    // 如果开始有未显示完整帧则开始订位到该帧的未得到显示部分, 并且下面开始空白帧的起始x定位也要改变
                    canvas.drawBitmap(bitmap,
                            (offsetX + remainFrameLength + (i - selectBitmapIndex) * clipBitmapWidth),
                            trackTop + 0, null);
                }
            }
        }

        if (mediaDB == null || mediaDB.getGifStickerList() == null) {
            startOffsetX = stopOffsetX = 0;
        } else {

            // Draw GifSticker Entity Clip
            List<FxStickerEntity> qs = mediaDB.getGifStickerList();
            startOffsetX = 0;
            stopOffsetX = 0;
            for (int i = 0; i < qs.size(); i++) {
                FxStickerEntity curEntity = qs.get(i);
                // 根据当前的总时长和当前的贴图时长比例画出对应的贴图
                float entityStartX = -startTimeline * 1.f + rulerMargin
                        + (int) (curEntity.gVideoStartTime * clipStep * 1.f / clipStepMs);
                float entityStopX = entityStartX
                        + (int) ((curEntity.gVideoEndTime - curEntity.gVideoStartTime) * 1.f * clipStep / clipStepMs);
                if (entityStartX > right) {
                    // Once a sticker starts past the right end, the loop stops. This relies on the
                    // list being ordered by start time.
                    break;
                }
                if (entityStopX > right) {
                    // A sticker running past the track end has its gVideoEndTime cut back to fit
                    // the track. Drawing therefore changes the model.
                    curEntity.gVideoEndTime = (int) ((right - entityStartX) * clipStepMs / clipStep)
                            + curEntity.gVideoStartTime;
                    entityStopX = right;
                }
                if (curSticker != null && curEntity.equals(curSticker)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(entityStartX, trackTop + 0, entityStopX, rulerHeight, paint);
                // After the loop these hold the bounds of the last drawn rectangle, not of
                // curSticker. The border lines below use them, and only then are they recomputed
                // for the handles.
                startOffsetX = entityStartX;
                stopOffsetX = entityStopX;
            }
        }

        // 播放头逻辑处理：TOUCH、CLICK、SLIDE三种模式绘制手型
        // 在左右移动把手 时不显示播放指针

        if (touchState != TouchState.SLIDE) {
            setPaint(2);
            // Draw Indicator (a rectangle with red line in center)
            canvas.drawBitmap(indicatorBitmap, null, indicatorRect, null);
            canvas.drawBitmap(indicatorLineBitmap, null, indicatorLineRect, null);
        }

        if (!lock && curSticker != null && !handlesHidden && (touchState == TouchState.CLICK
                || touchState == TouchState.SLIDE || touchState == TouchState.TOUCH)) {

            // Draw top and bottom lines
            paint.setColor(borderColor);
            canvas.drawRect(startOffsetX, trackTop + 0,
                    stopOffsetX, trackTop + 0 + 1, paint);
            canvas.drawRect(startOffsetX, rulerHeight - 1, stopOffsetX,
                    rulerHeight, paint);
            startOffsetX = -startTimeline + rulerMargin
                    + (int) (curSticker.gVideoStartTime * clipStep * 1.f / clipStepMs);
            stopOffsetX = (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.f * clipStep / clipStepMs)
                    + startOffsetX;
            if (stopOffsetX > right) {
                stopOffsetX = right;
            }
            if (startOffsetX > stopOffsetX) {
                startOffsetX = stopOffsetX;
            }
            // The handle being dragged is drawn second so it sits on top.
            if (touchState == TouchState.SLIDE && curHandle == HandleSide.LEFT) {
                drawHandle(stopOffsetX, !handlesHidden, canvas, HandleSide.RIGHT);
                drawHandle(startOffsetX, handlesHidden, canvas, HandleSide.LEFT);
            } else if (touchState == TouchState.SLIDE && curHandle == HandleSide.RIGHT) {
                drawHandle(startOffsetX, !handlesHidden, canvas, HandleSide.LEFT);
                drawHandle(stopOffsetX, handlesHidden, canvas, HandleSide.RIGHT);
            } else {
                // When the selection starts within the left sixth of the view, the right handle is
                // drawn last. Otherwise the left handle is drawn last.
                if (startOffsetX <= (viewWidth / 6)) {
                    drawHandle(startOffsetX, handlesHidden, canvas, HandleSide.LEFT);
                    drawHandle(stopOffsetX, handlesHidden, canvas, HandleSide.RIGHT);
                } else {
                    drawHandle(stopOffsetX, handlesHidden, canvas, HandleSide.RIGHT);
                    drawHandle(startOffsetX, handlesHidden, canvas, HandleSide.LEFT);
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
        if (mediaDB == null) {
            return null;
        }
        if (mediaDB.getGifStickerList() == null) {
            return null;
        }

        FxStickerEntity topSticker = null;
        for (FxStickerEntity sticker : mediaDB.getGifStickerList()) {


            // The range is half-open [start, end). Where stickers overlap, the highest sort wins
            // and ties keep the earlier one in the list.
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
        if (mediaDB == null) {
            return 0;
        }
        if (mediaDB.getGifStickerList() == null) {
            return 0;
        }

        int count = 0;
        for (FxStickerEntity sticker : mediaDB.getGifStickerList()) {
            if (timeMS >= sticker.gVideoStartTime && timeMS < sticker.gVideoEndTime) {
                count++;
            }
        }

        return count;
    }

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
        if (mediaDB == null) {
            return null;
        }
        if (mediaDB.getGifStickerList() == null) {
            return null;
        }

        FxStickerEntity topSticker = null;
        for (FxStickerEntity sticker : mediaDB.getGifStickerList()) {
            if (timeMS >= sticker.gVideoStartTime && timeMS <= sticker.gVideoEndTime) {
                if (topSticker == null || sticker.sort > topSticker.sort) {
                    topSticker = sticker;
                }
            }
        }
        return topSticker;
    }

    public FxStickerEntity findStickerById(int id) {
        if (mediaDB == null) {
            return null;
        }
        if (mediaDB.getGifStickerList() == null) {
            return null;
        }

        for (FxStickerEntity sticker : mediaDB.getGifStickerList()) {
            if (sticker.id == id) {
                return sticker;
            }
        }
        return null;
    }

    public FxStickerEntity findStickerAtSeconds(float seconds) {
        if (mediaDB == null) {
            return null;
        }
        if (mediaDB.getGifStickerList() == null) {
            return null;
        }

        FxStickerEntity topSticker = null;
        for (FxStickerEntity sticker : mediaDB.getGifStickerList()) {
            // Compares startTime and endTime in seconds, not the millisecond gVideo fields.
            if (seconds >= sticker.startTime && seconds < sticker.endTime) {
                if (topSticker == null || sticker.sort > topSticker.sort) {
                    topSticker = sticker;
                }
            }
        }

        return topSticker;
    }

    /**
     * Copies the second-based times into the millisecond fields, truncating. For example, 1.2345 s
     * becomes 1234 ms. The sticker then becomes the selection. Always returns true.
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
        startTimeline = (int) (second * 1.f / clipStepMs * clipStep);
        invalidate();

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
    protected HandleSide hitTestHandle(float x) {
        float offsetX = -startTimeline * 1.f + rulerMargin;// 当前时间轴前端到时间线零点的距离
        float startOffsetX = offsetX + (int) (curSticker.gVideoStartTime * clipStep * 1.f / clipStepMs);
        float stopOffsetX = startOffsetX + (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.f * clipStep / clipStepMs);
        // Near the left edge, or right of the sticker's end, the right handle is tested first so
        // it wins when the two touch zones overlap. Elsewhere the left handle wins.
        if (x <= (viewWidth / 6) || x >= stopOffsetX) {
            if (x > startOffsetX && x > stopOffsetX - handleTouchWidth && x < stopOffsetX + handleTouchWidth) {
                return HandleSide.RIGHT;
            }
            if (x > startOffsetX - handleTouchWidth && x < startOffsetX + handleTouchWidth) {
                return HandleSide.LEFT;
            }
        } else {
            if (x > startOffsetX - handleTouchWidth && x < startOffsetX + handleTouchWidth) {
                return HandleSide.LEFT;
            }
            if (x > stopOffsetX - handleTouchWidth && x < stopOffsetX + handleTouchWidth) {
                return HandleSide.RIGHT;
            }
        }
        return null;
    }

    @Override
    protected void refreshUI(boolean isUp) {
        if (listener != null) {
            // GifStickerEntity in that timeMS
            int timeMS = pxToMs(startTimeline);

            FxStickerEntity ce = findTopStickerAtInclusive(timeMS);

            listener.onTimeChanged(getTimeline());
            listener.onStickerSelected(ce);
            LogUtil.d(tag, "GifTimelineView.refreshUI isDoingInertiaMoving:"
                    + isDoingInertiaMoving + " isUp:" + isUp);
            // Selection and seek are applied only once inertia has finished.
            if (isDoingInertiaMoving && isUp) {
                curSticker = ce;
                listener.onSeekRequested(false, timeMS / 1000f);
            }
        }
    }


    public interface GifTimelineListener {
        // 点击Timeline之后执行的函数
        public void onTimelineTouched(GifTimelineView view);

        // 根据时间轴滚动设置只的滚动
        public void onTimeChanged(int timeMs);

        // 由于贴图移动的到指定坐标
        public void onSeekRequested(boolean isMusic, float timeMs);

        public void onStickerSelected(FxStickerEntity sticker);

        /**
         * flag: 0 = left handle, 1 = right handle.
         */
        public void onStickerTrimChanged(int flag, FxStickerEntity ce);

        public void onStickerTrimFinished(int flag, FxStickerEntity ce);

    }
}
