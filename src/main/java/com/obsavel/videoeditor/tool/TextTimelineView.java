/*
 * A scrollable timeline strip for text overlays. It draws thumbnail tiles, then one rectangle per
 * TextEntity in the media database, and lets the user either scroll by dragging or trim the
 * selected text by dragging one of its edge handles. onTouchEvent changes the shared state:
 * timelinePosition (a pixel offset that maps to the time under centerX) or the selected entity's
 * gVideoStartTime and gVideoEndTime in milliseconds. It then calls invalidate, so onDraw repaints
 * from that state. The host learns of changes through TimelineListener: onTrimming while a handle
 * moves, onTrimFinished on release, and onTimeChanged, onTextSelected and onSeek while scrolling
 * or after a scroll ends.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

public class TextTimelineView extends BaseTimelineView {
    private TimelineListener timelineListener;
    /**
     * The entity being trimmed, drawn with border lines and handles; null means nothing is
     * selected. getTouchSide reads it without a null check, so ACTION_DOWN only calls that method
     * after testing it.
     */
    private TextEntity currentText;
    /**
     * The item under the cursor during a plain scroll, handed to onTextSelected; it is cleared at
     * the start and end of every gesture.
     */
    private TextEntity previewText;

    private final String logTag = "TextTimelineView";
    /**
     * SLIDE while an edge handle is being dragged, TOUCH for plain scrolling; it decides how
     * ACTION_MOVE uses the finger movement and what onDraw shows.
     */
    private TouchState touchMode = TouchState.TOUCH;
    /**
     * When true, handle drags leave the times unchanged and no handles or border lines are drawn.
     */
    private boolean locked = false;

    /**
     * Each constructor loads the handle images after the base view is set up, so all three ways of
     * creating the view behave the same.
     */
    public TextTimelineView(Context context) {
        super(context);
        loadHandleBitmaps("TextTimeline");
    }

    public TextTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("TextTimeline");
    }

    public TextTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadHandleBitmaps("TextTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                resetInertia();
                float x = event.getX();
                if (timelineListener != null) {
                    timelineListener.onTouchStart(this);
                }
                // Disallow the parent to intercept touch events.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = x;
                touchDownX = lastTouchX;
                // A handle drag starts only when a text is selected and the press lands near one
                // of its edges. With no selection, touchMode keeps whatever value the last gesture
                // left.
                if (currentText != null) {
                    dragSide = getTouchSide(lastTouchX);
                    if (dragSide != null) {
                        touchMode = TouchState.SLIDE;
                    } else {
                        touchMode = TouchState.TOUCH;
                    }
                }
                previewText = null;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // After a handle drag the listener gets 0 for the left edge or 1 for the right,
                // plus the edited entity. No seek follows. If no listener is set, the release
                // falls to the else branch and is handled like the end of a scroll.
                if (touchMode == TouchState.SLIDE && currentText != null && timelineListener != null) {
                    timelineListener.onTrimFinished(dragSide == HandleSide.LEFT ? 0 : 1, currentText);
                    touchMode = BaseTimelineView.TouchState.TOUCH;
                } else {
                    lastTouchX = 0;
                    float x = event.getX();
                    float eventDownX = touchDownX;
                    dragSide = null;
                    touchMode = BaseTimelineView.TouchState.TOUCH;
                    // A release without a fling selects the item under the cursor and asks for a
                    // seek in seconds: for example, 2500 ms under the cursor gives onSeek(false,
                    // 2.5).
                    if (!isFlinging()) {
                        // seek video position
                        int seekTo = timelineToMsec(timelinePosition);
                        currentText = findTextAt(seekTo);

                        if (timelineListener != null) {
                            timelineListener.onSeek(false, seekTo / 1000f);
                        }
                    } else {
                        applyFlingSpeed();
                    }
                }
                invalidate();
                previewText = null;

                // Allow the parent to intercept touch events.
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Returning true still consumes the move, so the gesture stays with this view even
                // with no database loaded.
                if (mediaDatabase == null) {
                    return true;
                }
                float movedX = event.getX();
                float diffDx = movedX - lastTouchX;
                // Moves under 0.01 px return before lastTouchX is updated, so small steps add up
                // until they pass the threshold.
                if (Math.abs(diffDx) < 0.01) {
                    return true;
                }

                // The inertia helper gets the raw finger step, before any edge-zone scroll is
                // added to diffDx below.
                initInertiaOnMove(diffDx);
                // Plain dragging scrolls the timeline and clears the selection. timelinePosition is
                // kept within 0 to timelineWidth.
                if (touchMode == TouchState.TOUCH
                        || touchMode == TouchState.CLICK) {
                    currentText = null;
                    // Dragging right (positive diffDx) lowers timelinePosition, which brings
                    // earlier times under the center line.
                    timelinePosition -= diffDx;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }
                } else if (touchMode == TouchState.SLIDE && currentText != null) {
                    // A locked drag breaks out before the listener calls, invalidate and the
                    // lastTouchX update. The next move therefore measures from the last point
                    // handled while unlocked.
                    if (locked) {
                        break;
                    }
                    // While a handle is dragged inside screenSliceWidth, the timeline also scrolls,
                    // and the same scroll is added to diffDx so the handle keeps pace with the
                    // content. The factor v rises from 0 at the zone's inner edge to 1 at the
                    // screen edge. For example, with a zone of 100 px, movedX 25 and
                    // smallScreenSliceWidth 20, v is 0.75 and 15 px are scrolled.
                    if (movedX < screenSliceWidth && diffDx < 0) {
                        if (timelinePosition >= smallScreenSliceWidth) {
                            float v = (screenSliceWidth - movedX) / screenSliceWidth;
                            diffDx -= smallScreenSliceWidth * v;
                            timelinePosition -= smallScreenSliceWidth * v;
                        } else {
                            // Near the start there is less than one step left, so only the
                            // remaining offset is scrolled and timelinePosition lands exactly on 0.
                            diffDx -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (movedX > ScreenMetrics.widthPixels - screenSliceWidth && diffDx > 0) {
                        // The right-hand zone does the reverse. If one step would pass
                        // timelineWidth, only the remaining distance is scrolled and the offset
                        // stops at the end.
                        if (timelinePosition + smallScreenSliceWidth > timelineWidth) {
                            diffDx += timelineWidth - timelinePosition;
                            timelinePosition = timelineWidth;
                        } else {
                            float v = (screenSliceWidth - ScreenMetrics.widthPixels + movedX) / screenSliceWidth;
                            diffDx += smallScreenSliceWidth * v;
                            timelinePosition += smallScreenSliceWidth * v;
                        }
                    }

                    // The pixel step, including any edge scroll added above, is turned into
                    // milliseconds and applied to the dragged edge only.
                    int moveDt = timelineToMsec(diffDx);
                    if (dragSide == HandleSide.LEFT) {
                        // Start is clamped in this order: no closer than clipMinMsec to the
                        // end, then not below 0, then not below 50. The 50 floor runs last, so it
                        // wins even if it leaves less than clipMinMsec before the end.
                        currentText.gVideoStartTime += moveDt;
                        int leftLimit = currentText.gVideoEndTime - clipMinMsec;
                        if (currentText.gVideoStartTime > leftLimit) {
                            currentText.gVideoStartTime = leftLimit;
                        }
                        if (currentText.gVideoStartTime < 0) {
                            currentText.gVideoStartTime = 0;
                        }
                        if (currentText.gVideoStartTime < 50) {
                            currentText.gVideoStartTime = 50;
                        }
                    } else {
                        currentText.gVideoEndTime += moveDt;
                        // The right edge may not move closer to the start than clipMinMsec.
                        int rightLimit = currentText.gVideoStartTime + clipMinMsec;
                        if (currentText.gVideoEndTime < rightLimit) {
                            currentText.gVideoEndTime = rightLimit;
                        }
                        // The end time may not pass the time equal to the full timeline length,
                        // and may not come closer than clipMinMsec to the start.
                        int durationLimit = timelineToMsec(timelineWidth);
                        if (currentText.gVideoEndTime > durationLimit) {
                            currentText.gVideoEndTime = durationLimit;
                        }
                    }
                    if (timelineListener != null) {
                        timelineListener.onTrimming(dragSide == HandleSide.LEFT ? 0 : 1, currentText);
                    }
                }

                // While a handle is dragged, no time or selection updates are sent, even when the
                // edge zones scroll timelinePosition.
                if (timelineListener != null && touchMode != TouchState.SLIDE) {
                    previewText = findTextAt(timelineToMsec(timelinePosition));
                    timelineListener.onTimeChanged(getTimeline());
                    timelineListener.onTextSelected(previewText);
                }
                invalidate();
                // lastTouchX moves only after a handled step, so the early returns above keep the
                // old anchor.
                lastTouchX = movedX;
                break;
            }
        }

        return true;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no database or a zero-width timeline, only the base class drawing is done.
        if (mediaDatabase == null || 0 == timelineWidth) {
            return;
        }

        int[] lh = calcStartEndIndex(timelinePosition);
        setPaint(5);

        // 绘制缩略图
        float leftEdge = centerX - timelinePosition + lh[0] * pixelsPerFrame;
        float rightEdge = centerX - timelinePosition + timelineWidth;
        if (thumbnailBitmaps != null) {
            // Thumbnails are laid out from the right end. The last, possibly narrower, thumbnail
            // is taken away first, and then whole thumbWidth tiles fill the rest. The
            // remainder becomes a partial tile at leftEdge, cut from the right side of the
            // previous bitmap.
            int borderLength = Math.round(rightEdge - leftEdge - remainderWidth);
            int totalBitmapCount = borderLength / thumbWidth;
            if (remainderWidth > 0) {
                totalBitmapCount++;
            }

            float leftBitmapClip = (float) (borderLength % thumbWidth);
            int startBitmapIndex = thumbnailBitmaps.size() - totalBitmapCount;

            int leftBitmapClipPixel = Math.round(leftBitmapClip);
            if (leftBitmapClipPixel > 0) {
                int clipIndex = startBitmapIndex - 1;
                // The clip source is held at index 0 so the lookup never goes below the list start
                // when every bitmap is already in use.
                if (clipIndex < 0) {
                    clipIndex = 0;
                }
                Bitmap bitmap = thumbnailBitmaps.get(clipIndex);
                if (bitmap != null) {
                    Bitmap clip = Bitmap.createBitmap(bitmap, bitmap.getWidth() - leftBitmapClipPixel, 0, leftBitmapClipPixel, bitmap.getHeight());
                    canvas.drawBitmap(clip, leftEdge, 0 + topOffset, null);
                }
            }

            // This clamp runs after the clip, because the clip needs the unclamped index minus
            // one.
            if (startBitmapIndex < 0) {
                startBitmapIndex = 0;
            }
            for (int i = startBitmapIndex; i < thumbnailCount; i++) {
                int x = i - startBitmapIndex;
                Bitmap bitmap = thumbnailBitmaps.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, leftEdge + leftBitmapClipPixel + (x) * thumbWidth, 0 + topOffset, null);
                }
            }
        }

        float currentRectLeft = 0;
        float currentRectRight = 0;
        // 遍历贴字，描绘时间轴
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> textList = mediaDatabase.getTextList();

            int itemWidth = 0;

            for (int i = 0; i < textList.size(); i++) {
                TextEntity ge = textList.get(i);
                // Start time is turned into pixels and truncated to a whole pixel. For example,
                // with pixelsPerFrame 10 and msecPerFrame 100, a start of 2000 ms lies 200 px
                // right of where time 0 sits, which is centerX - timelinePosition.
                float gLeft = -timelinePosition * 1.0f + centerX + (int) (ge.gVideoStartTime * pixelsPerFrame
                        * 1.0f / msecPerFrame);
                itemWidth = (int) ((ge.gVideoEndTime - ge.gVideoStartTime)
                        * 1.0f * pixelsPerFrame / msecPerFrame);
                float gRight = gLeft + itemWidth;

                // Once an item starts past the timeline end, the loop stops, and no later list
                // entries are drawn.
                if (gLeft > rightEdge) {
                    break;
                }

                // Drawing also writes back to the data: an item that runs past the timeline end
                // has its gVideoEndTime cut to the end time. For example, 40 px left before
                // rightEdge at the ratio above sets the end to start + 400 ms.
                if (gRight > rightEdge) {
                    ge.gVideoEndTime = ge.gVideoStartTime
                            + (int) ((rightEdge - gLeft) * msecPerFrame / pixelsPerFrame);
                    gRight = rightEdge;
                }
                // The selected item gets a different paint. currentRectLeft and currentRectRight
                // stay 0 if currentText is not in the list.
                if (currentText != null && ge.equals(currentText)) {
                    setPaint(4);
                    // After the loop these hold currentText's rectangle. The border lines below
                    // are drawn from them.
                    currentRectLeft = gLeft;
                    currentRectRight = gRight;
                } else {
                    setPaint(0);
                }

                canvas.drawRect(gLeft, 0 + topOffset, gRight, viewHeight,
                        paint);
            }
        }

        // 绘制左右刻度
        if (touchMode != TouchState.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(triangleBitmap, null, handleRect, null);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
        }
        // Border lines and handles need an unlocked view, a selection, and dragSelect off.
        if (!locked && currentText != null && !dragSelect) {
            if (touchMode == TouchState.CLICK
                    || touchMode == TouchState.SLIDE
                    || touchMode == TouchState.TOUCH) {
                paint.setColor(seekBarLineColor);
                // 绘制上下限制线
                canvas.drawRect(currentRectLeft, 0 + topOffset, currentRectRight,
                        0 + topOffset + 1, paint);
                canvas.drawRect(currentRectLeft, viewHeight - 1, currentRectRight,
                        viewHeight, paint);

                // Handle positions are recomputed from currentText, cut at rightEdge, and gLeft is
                // kept no greater than gRight so the handles never cross.
                float gLeft = -timelinePosition + centerX + (int) (currentText.gVideoStartTime * pixelsPerFrame
                        * 1.0f / msecPerFrame);
                int itemWidth2 = (int) ((currentText.gVideoEndTime - currentText.gVideoStartTime) * 1.0f * pixelsPerFrame / msecPerFrame);
                float gRight = gLeft + itemWidth2;
                if (gRight > rightEdge) {
                    gRight = rightEdge;
                }

                if (gLeft > gRight) {
                    gLeft = gRight;
                }

                // The handle drawn second paints on top. While sliding, the dragged handle goes
                // last with the true flag. Otherwise the left handle is on top when the item
                // starts right of the first sixth of the view, and the right one is on top when it
                // starts in that sixth, matching the order getTouchSide uses.
                if (touchMode == TouchState.SLIDE && dragSide == HandleSide.LEFT) {
                    drawHandle(gRight, false, canvas, HandleSide.RIGHT);
                    drawHandle(gLeft, true, canvas, HandleSide.LEFT);
                } else if (touchMode == TouchState.SLIDE && dragSide == HandleSide.RIGHT) {
                    drawHandle(gLeft, false, canvas, HandleSide.LEFT);
                    drawHandle(gRight, true, canvas, HandleSide.RIGHT);

                } else if (gLeft > viewWidth / 6) {
                    drawHandle(gRight, false, canvas, HandleSide.RIGHT);
                    drawHandle(gLeft, false, canvas, HandleSide.LEFT);
                } else {
                    drawHandle(gLeft, false, canvas, HandleSide.LEFT);
                    drawHandle(gRight, false, canvas, HandleSide.RIGHT);
                }

            }
        }

    }

    /**
     * Clear the current selected text
     */
    public void clearCurrentText() {
        currentText = null;
        invalidate();
    }

    /**
     * Get the number of text items covering the given time
     */
    public int countTextsAt(int time) {
        if (mediaDatabase == null) {
            return 0;
        }
        if (mediaDatabase.getTextList() == null) {
            return 0;
        }

        int count = 0;

        for (TextEntity text : mediaDatabase.getTextList()) {
            if (time >= text.gVideoStartTime && time < text.gVideoEndTime) {
                count++;
            }
        }

        return count;
    }

    public void setCurTextEntity(TextEntity currentText) {
        // Resetting touchMode to TOUCH stops a leftover SLIDE from hiding the cursor or drawing a
        // dragged handle for the new selection.
        this.currentText = currentText;
        this.touchMode = TouchState.TOUCH;
        invalidate();
    }

    /**
     * 在当前的播放位置选择贴字片段
     */
    public TextEntity selectTextAtCursor(boolean tellListener) {
        // With tellListener false, this only looks up the item at the cursor and leaves the
        // selection and the drawing unchanged.
        TextEntity text = findTextAt(timelineToMsec(timelinePosition));
        if (tellListener) {
            currentText = text;
            invalidate();
        }

        return text;
    }

    /**
     * 选择时间点处的贴字片段
     */
    public TextEntity findTextAt(int time) {
        TextEntity gEntity = null;
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getTextList() == null) {
            return null;
        }
        List<TextEntity> textList = mediaDatabase.getTextList();
        // Both ends are inclusive. Among overlapping items the highest sort wins, and on a tie the
        // earlier list entry is kept.
        for (TextEntity text : textList) {
            if (time >= text.gVideoStartTime && time <= text.gVideoEndTime) {
                if (gEntity == null) {
                    gEntity = text;
                } else if (text.sort > gEntity.sort) {
                    gEntity = text;
                }
            }
        }
        return gEntity;
    }

    public TextEntity findTextById(int textId) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getTextList() == null) {
            return null;
        }

        // Returns the first entity whose TextId matches, or null when none does.
        for (TextEntity text : mediaDatabase.getTextList()) {
            if (text.TextId == textId) {
                return text;
            }
        }

        return null;
    }

    public TextEntity findTextAtSeconds(float time) {
        TextEntity gEntity = null;
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getTextList() == null) {
            return null;
        }

        // Uses the startTime and endTime fields in seconds, not the millisecond gVideo fields,
        // with a half-open range. Ties keep the earlier list entry, as in findTextAt.
        for (TextEntity text : mediaDatabase.getTextList()) {
            if (time >= text.startTime && time < text.endTime) {
                if (gEntity == null) {
                    gEntity = text;
                } else if (text.sort > gEntity.sort) {
                    gEntity = text;
                }
            }
        }

        return gEntity;
    }

    public boolean selectTextEntity(TextEntity text) {
        // Seconds are copied into the millisecond fields by truncation, for example 1.2345 s
        // becomes 1234 ms. text must be non-null, and the method returns true in every case.
        text.gVideoStartTime = (int) (text.startTime * 1000);
        text.gVideoEndTime = (int) (text.endTime * 1000);
        currentText = text;
        invalidate();

        return true;
    }

    public void seekTo(int time, boolean fromProgress) {
        // Milliseconds become a pixel offset: 2000 ms at msecPerFrame 100 and pixelsPerFrame 10
        // gives 200. The value is not clamped to timelineWidth here. With fromProgress false the
        // view only repaints and sends no listener calls.
        timelinePosition = (int) (time * 1.0f / msecPerFrame * pixelsPerFrame);

        invalidate();
        if (!fromProgress) {
            return;
        }

        if (timelineListener != null) {
            TextEntity text = findTextAt(time);
            timelineListener.onTimeChanged(getTimelineF());
            timelineListener.onTextSelected(text);
        }
    }

    public void setOnTimelineListener(TimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    @Override
    protected HandleSide getTouchSide(float time) {
        // The parameter is an x coordinate (ACTION_DOWN passes lastTouchX), compared against the
        // screen edges of currentText. A touch in the first sixth of the view or at or past the
        // right edge checks the right handle first, and that check needs x > gLeft. Any other
        // touch checks the left handle first. Example: gLeft 300, gRight 320, handleWidth 30,
        // viewWidth 1080 (a sixth is 180): x 310 returns LEFT, x 325 returns RIGHT.
        float gLeft = -timelinePosition * 1.0f + centerX + (int) (currentText.gVideoStartTime * pixelsPerFrame
                * 1.0f / msecPerFrame);
        int itemWidth2 = (int) ((currentText.gVideoEndTime - currentText.gVideoStartTime) * 1.0f * pixelsPerFrame / msecPerFrame);
        float gRight = gLeft + itemWidth2;

        if (time <= viewWidth / 6 || time >= gRight) {
            if (time > gLeft && time > (gRight - handleWidth)
                    && time < (gRight + handleWidth)) {
                return HandleSide.RIGHT;
            } else if (time > (gLeft - handleWidth) && time < (gLeft + handleWidth)) {
                return HandleSide.LEFT;
            }
        } else {
            if (time > (gLeft - handleWidth) && time < (gLeft + handleWidth)) {
                return HandleSide.LEFT;
            } else if (!(time > (gRight - handleWidth) && time < (gRight + handleWidth))) {
                return null;
            } else {
                return HandleSide.RIGHT;
            }
        }

        return null;
    }

    @Override
    protected void onScrollChanged(boolean isUp) {
        if (timelineListener != null) {
            // Reports the time and the item under the cursor. Only when fastScrollMoving and isUp
            // are both true does that item become the selection, with a seek requested in seconds.
            int time = timelineToMsec(timelinePosition);
            TextEntity text = findTextAt(time);
            timelineListener.onTimeChanged(getTimeline());
            timelineListener.onTextSelected(text);
            LogUtil.log(logTag, "TextTimelineView.refreshUI fastScrollMoving:" + fastScrollMoving + " isUp:" + isUp);
            if (fastScrollMoving && isUp) {
                currentText = text;
                timelineListener.onSeek(false, time / 1000f);
            }
        }
    }

    /** A text is selected on the timeline. */
    public boolean hasCurTextEntity() {
        return currentText != null;
    }

    /**
     * leftOrRight is 0 for the left handle and 1 for the right. onSeek gets seconds, and every
     * call in this view passes false for fromUser.
     */
    public interface TimelineListener {
        void onTouchStart(TextTimelineView view);
        void onTimeChanged(float time);
        void onTrimming(int leftOrRight, TextEntity gEntity);
        void onTrimFinished(int leftOrRight, TextEntity gEntity);
        void onTextSelected(TextEntity text);
        void onSeek(boolean fromUser, float time);
    }

}
