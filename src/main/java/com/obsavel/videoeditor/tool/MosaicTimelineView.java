/*
 * Shows the video thumbnail strip for mosaic effects with a fixed playhead, scrolled by dragging
 * or by the inherited fling. timelinePosition holds the scroll offset in pixels and is converted
 * with timelineToMsec and msecToTimeline. onTouchEvent moves the position on ACTION_MOVE and
 * reports each step through MosaicTimelineListener. On release it either seeks or starts the
 * fling, whose end comes back through onScrollChanged. onDraw paints the thumbnails, a highlight
 * while an FxEntity is set, and the playhead.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obsavel.videoeditor.entity.FxEntity;

/**
 * Timeline strip for mosaic effects. It has no trim handles (getTouchSide always returns null),
 * so touches only scroll and seek.
 */
public class MosaicTimelineView extends BaseTimelineView {
    private final String tag = "TimelineView";

    private MosaicTimelineListener listener;
    private TouchState touchState = TouchState.TOUCH;
    /**
     * Only whether this is null matters to onDraw: it turns the highlight and its border lines on;
     * the entity's own times are not read for drawing.
     */
    private FxEntity curFxU3DEntity;

    public MosaicTimelineView(Context context) {
        super(context);
    }

    public MosaicTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MosaicTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetInertia();
                if (listener != null) {
                    listener.onTimelineTouched(this);
                }
                // Keeps the parent from intercepting the drag until the release hands it back.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = event.getX();
                // No handle hit test is made on press, so touchState keeps its current value.
                touchDownX = lastTouchX;
                break;
            case MotionEvent.ACTION_MOVE:
                final float newx = event.getX();
                float dx = newx - lastTouchX;
                LogUtil.d(tag, "timeline===curx=" + newx + "===disx==="
                        + dx + "===lastx===" + lastTouchX + "===");
                // Moves under 0.01 px are skipped without advancing lastTouchX, so tiny moves add
                // up until one passes the threshold.
                if (Math.abs(dx) < 0.01)
                    break;
                initInertiaOnMove(dx);
                if (touchState == TouchState.TOUCH || touchState == TouchState.CLICK) {
                    // Dragging right lowers timelinePosition, which is then kept within
                    // 0..timelineWidth.
                    timelinePosition -= dx;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }
                } else if (touchState == TouchState.SLIDE && curFxU3DEntity != null) {
                    if (newx < screenSliceWidth && dx < 0) {
                        if (timelinePosition >= smallScreenSliceWidth) {
                            dx -= (screenSliceWidth - newx) / screenSliceWidth * smallScreenSliceWidth;
                            timelinePosition -= (screenSliceWidth - newx) / screenSliceWidth * smallScreenSliceWidth;
                        } else {
                            dx -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (newx > ScreenMetrics.widthPixels - screenSliceWidth && dx > 0) {
                        if (timelinePosition + smallScreenSliceWidth > timelineWidth) {
                            dx += (timelineWidth - timelinePosition);
                            timelinePosition = timelineWidth;
                        } else {
                            dx += (screenSliceWidth - ScreenMetrics.widthPixels + newx) / screenSliceWidth * smallScreenSliceWidth;
                            timelinePosition += (screenSliceWidth - ScreenMetrics.widthPixels + newx) / screenSliceWidth * smallScreenSliceWidth;
                        }
                    }
                }
                invalidate();
                lastTouchX = newx;
                if (listener != null) {
                    if (touchState != TouchState.SLIDE) {
                        findFxU3DAt(timelineToMsec(timelinePosition));
                        // Each accepted scroll step reports the new time first and then
                        // onTimelineUpdated.
                        listener.onTimeChanged(getTimeline());
                        listener.onTimelineUpdated();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both branches return touchState to TOUCH.
                if (touchState == TouchState.SLIDE && curFxU3DEntity != null) {
                    touchState = TouchState.TOUCH;
                } else {
                    lastTouchX = 0;
                    dragSide = null;
                    touchState = TouchState.TOUCH;
                    // A slow release seeks straight to the playhead in seconds (2500 ms is sent as
                    // 2.5); a fast one starts the fling, and onScrollChanged seeks once
                    // fastScrollMoving and isUp are both true.
                    if (!isFlinging()) {
                        if (listener != null) {
                            listener.onSeekRequested(false, timelineToMsec(timelinePosition) / 1000f);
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

        return true;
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

        // The partial last frame is drawn only when a loaded bitmap precedes the selected index.
        if (thumbnailBitmaps != null) {
            // 初次定位显示从第一个开始 ， 注意直尺间距
            // 当视图开始，且最后一帧未满 ，直接定位到最后一帧进行显示
            int endloLength = Math.round(right - offsetX - remainderWidth); // 末帧已占用长度
            int fullFrameCount = endloLength / thumbWidth; // 末尾帧前共填满完整帧数
            int firstEmptyBitmapIndex = (remainderWidth > 0) ? fullFrameCount + 1 : fullFrameCount; // 开始显示加载帧的集合中的下标
            int lastFrameRemainLength = endloLength % thumbWidth; // 定位到的未填满帧剩余居右像素数
            int selectBitmapIndex = thumbnailBitmaps.size() - firstEmptyBitmapIndex;
            int remainFrameLength = Math.round(lastFrameRemainLength);
            if (remainFrameLength > 0 && selectBitmapIndex > 0) {
                selectBitmapIndex--;
                Bitmap bm = thumbnailBitmaps.get(selectBitmapIndex);
                selectBitmapIndex++;
                if (bm != null) {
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
            // Bounded by both thumbnailCount and the list size, so a shorter list ends the loop
            // early.
            for (int i = selectBitmapIndex; i < thumbnailCount && i < thumbnailBitmaps.size(); i++) {
                Bitmap bitmap = thumbnailBitmaps.get(i);
                if (bitmap != null) {
                    // 如果开始有未显示完整帧则开始订位到该帧的未得到显示部分, 并且下面开始空白帧的起始x定位也要改变
                    canvas.drawBitmap(bitmap, (offsetX + remainFrameLength + (i -
                            selectBitmapIndex) * thumbWidth), topOffset + 0, null);
                }
            }
        }

        if (mediaDatabase == null) {
            return;
        }
        // Color clip background
        if (curFxU3DEntity != null) {

            // Draw FxEntity clip
            startOffsetX = offsetX;
            stopOffsetX = right;
            setPaint(4);
            canvas.drawRect(startOffsetX, topOffset + 0, stopOffsetX, viewHeight, paint);

        }


        // 播放头逻辑处理：TOUCH、CLICK、SLIDE三种模式绘制手型
        // 在左右移动把手 时不显示播放指针
        if (touchState != TouchState.SLIDE) {
            setPaint(2);
            // Draw Indicator (a rectangle with red line in center)
            canvas.drawBitmap(triangleBitmap, null, handleRect, null);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
        }

        if (curFxU3DEntity != null && (
                touchState == TouchState.CLICK ||
                        touchState == TouchState.SLIDE ||
                        touchState == TouchState.TOUCH)) {
            // Draw top and bottom lines
            paint.setColor(seekBarLineColor);
            // One-pixel border lines at the top and bottom reuse the highlight bounds computed
            // above.
            canvas.drawRect(startOffsetX, topOffset + 0,
                    stopOffsetX, topOffset + 0 + 1, paint);
            canvas.drawRect(startOffsetX, viewHeight - 1, stopOffsetX,
                    viewHeight, paint);

            startOffsetX = -timelinePosition + centerX + msecToTimeline(0);
            stopOffsetX = msecToTimeline((int) right) + startOffsetX;

            if (stopOffsetX > right) {
                stopOffsetX = right;
            }

            if (startOffsetX > stopOffsetX) {
                startOffsetX = stopOffsetX;
            }
        }
    }

    /**
     * To find the first FxU3DEntity at timeMS.<br />
     *
     * @param timeMS time in milliseconds
     * @return null-cannot find
     */
    public FxEntity findFxU3DAt(int timeMS) {
        // Returns the first entity in list order whose closed range holds timeMS; there is no sort
        // comparison, so overlaps are settled by list position.
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getFxU3DEntityList() == null) {
            return null;
        }

        for (FxEntity entity : mediaDatabase.getFxU3DEntityList()) {

            if (timeMS >= entity.gVideoStartTime && timeMS <= entity.gVideoEndTime) {
                return entity;
            }
        }

        return null;
    }

    // 改变播放器时间后滚动
    public void seekToTime(int ms, boolean hasSticker) {
        // ms goes through msecToTimeline and is not clamped. With hasSticker true, the float
        // getTimelineF value is reported, not getTimeline.
        timelinePosition = msecToTimeline(ms);
        invalidate();
        if (!hasSticker) {
            return;
        }
        if (listener != null) {
            listener.onTimeChanged(getTimelineF());
            listener.onTimelineUpdated();
        }
    }

    // 设置Listener回调
    public void setOnTimelineListener(MosaicTimelineListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTimelineByMsec(int oldStart) {

        LogUtil.d("Music", "TimelineView setTimelineByMsec msec:" + oldStart + " timelinePosition:" + timelinePosition);

        // Only the position changes: this method neither calls invalidate nor notifies the
        // listener.
        timelinePosition = msecToTimeline(oldStart);
        LogUtil.d("Music", "TimelineView setTimelineByMsec timelinePosition:" + timelinePosition);
    }


    public void setCurFxU3DEntity(FxEntity stk) {
        curFxU3DEntity = stk;
        // Also returns touchState to TOUCH and redraws so the highlight appears at once.
        touchState = TouchState.TOUCH;
        invalidate();
    }

    @Override
    protected HandleSide getTouchSide(float x) {
        return null;
    }

    @Override
    protected void onScrollChanged(boolean isUp) {
        // Reports the time and onTimelineUpdated on each call and seeks only when fastScrollMoving
        // and isUp are both true; the selected entity is not changed here.
        if (listener != null) {
            int timeMS = timelineToMsec(timelinePosition);
            listener.onTimeChanged(getTimeline());
            listener.onTimelineUpdated();
            LogUtil.d(tag, "FxTimelineView.refreshUI fastScrollMoving:" + fastScrollMoving + " isUp:" + isUp);
            if (fastScrollMoving && isUp) {
                listener.onSeekRequested(false, timeMS / 1000f);
            }
        }

    }

    /**
     * This class passes getTimeline() or getTimelineF() to onTimeChanged, and false as isMusic
     * with seconds to onSeekRequested.
     */
    public interface MosaicTimelineListener {
        // 点击Timeline之后执行的函数
        public void onTimelineTouched(MosaicTimelineView view);

        // 根据时间轴滚动设置只的滚动
        public void onTimeChanged(float currentPos);

        public void onTimelineUpdated();

        // 由于贴图移动的到指定坐标
        public void onSeekRequested(boolean isMusic, float seconds);

    }

    /** Set false by the mosaic screen when playback stops. */
    public boolean playing;
}
