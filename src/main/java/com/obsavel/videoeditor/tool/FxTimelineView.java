package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obsavel.videoeditor.entity.AudioClip;
import com.obsavel.videoeditor.entity.FxEntity;

import java.util.List;

/**
 * Timeline view for fx ranges: a horizontal drag scrolls the timeline under a fixed cursor, and
 * dragging a handle of the selected entity resizes it. Positions are in timeline pixels and times
 * in milliseconds; the entity list is read and changed in place on mediaDatabase.
 */
public class FxTimelineView extends BaseTimelineView {
    private final String TAG = "TimelineView";
    private FxEntity currentEntity;
    private OnTimelineListener timelineListener;
    private TouchState actionState = TouchState.TOUCH;
    private boolean locked = false;

    public interface OnTimelineListener {
        public void onTimelineChanged(float time);

        public void onSeekRequested(boolean isseek, float time);

        public void onEntitySelected(FxEntity entity);

        public void onHandleDragged(int leftOrright, FxEntity entity);

        public void onHandleReleased(int leftOrright, FxEntity entity);

        public void onTimelineScrolled(FxTimelineView view);
    }

    public FxTimelineView(Context context) {
        super(context);
        initTimeline("FxTimeline");
    }

    public FxTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimeline("FxTimeline");
    }

    public FxTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTimeline("FxTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopInertia();
                if (timelineListener != null) {
                    timelineListener.onTimelineScrolled(this);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                downX = event.getX();
                if (currentEntity != null) {
                    touchedHandle = hitTestHandle(event.getX());
                    if (touchedHandle != null) {
                        actionState = TouchState.SLIDE;
                    } else {
                        actionState = TouchState.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float curx = event.getX();
                float disx = curx - lastX;
                LogUtil.log(TAG, "timeline===curx=" + curx + "===disx===" + disx
                        + "===lastx===" + lastX + "===");
                // Moves under 0.01 pixels are swallowed so that lastX is not updated and no
                // listener is told of a zero change.
                if (Math.abs(disx) < 0.01) {
                    return true;
                }
                addMoveDistance(disx);
                if (actionState == TouchState.TOUCH
                        || actionState == TouchState.CLICK) {
                    // Scrolling the timeline drops the selection, so a later touch on a handle
                    // needs a selection set again, on release or by a caller.
                    currentEntity = null;
                    // The timeline moves opposite to the finger: dragging right by 10 pixels
                    // lowers startTimeline by 10, clamped to 0..maxTimeline.
                    startTimeline -= disx;
                    if (startTimeline < 0.0F) {
                        startTimeline = 0.0F;
                    } else if (startTimeline > maxTimeline) {
                        startTimeline = maxTimeline;
                    }
                } else if (actionState == TouchState.SLIDE
                        && currentEntity != null) {
                    // When locked, handle drags are ignored and the break also skips invalidate,
                    // the lastX update and the listener calls for this move.
                    if (locked) {
                        break;
                    } else if (curx < edgeScrollWidth && disx < 0.0F) {
                        // scroll left while the handle is dragged near the left edge
                        if (startTimeline >= edgeScrollStep) {
                            // The auto-scroll speed grows as the finger nears the edge: with
                            // edgeScrollWidth 100 and curx 25 the ratio is 0.75, so the timeline
                            // moves 0.75 * edgeScrollStep. The same amount is added to disx so the
                            // handle keeps pace with the scrolled content.
                            float ratio = (edgeScrollWidth - curx) / (float) (edgeScrollWidth);
                            startTimeline -= edgeScrollStep * ratio;
                            disx -= edgeScrollStep * ratio;
                        } else {
                            // Near time zero the remaining distance is scrolled in one step and
                            // added to the handle move, so startTimeline ends at exactly 0.
                            disx -= startTimeline;
                            startTimeline = 0.0F;
                        }
                    } else if (curx > ScreenMetrics.widthPixels - edgeScrollWidth && disx > 0.0F) {
                        // scroll right while the handle is dragged near the right edge
                        if (startTimeline + edgeScrollStep > maxTimeline) {
                            // Near the end, the handle is given only the distance left to
                            // maxTimeline and the timeline stops there.
                            disx = disx + (maxTimeline - startTimeline);
                            startTimeline = maxTimeline;
                        } else {
                            float ratio = (edgeScrollWidth - ScreenMetrics.widthPixels + curx) / (float) (edgeScrollWidth);
                            startTimeline += edgeScrollStep * ratio;
                            disx += edgeScrollStep * ratio;
                        }
                    }
                    adjustCurrentEntity(disx);
                    if (timelineListener != null) {
                        timelineListener.onHandleDragged(
                                touchedHandle == HandleSide.LEFT ? 0 : 1,
                                currentEntity);
                    }
                }
                invalidate();
                lastX = curx;
                // During a handle drag the cursor time stays fixed, so no time change or entity
                // selection is reported.
                if (timelineListener != null
                        && actionState != TouchState.SLIDE) {
                    int time = timelineToMsec(startTimeline);
                    FxEntity entity = getEntityAtTime(time);
                    timelineListener.onTimelineChanged(getTimeline());
                    timelineListener.onEntitySelected(entity);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A handle release keeps lastX and touchedHandle as they are and never starts
                // inertia. This branch calls the listener without a null check, so a listener must
                // be set before handles can be dragged.
                if (actionState == TouchState.SLIDE && currentEntity != null) {
                    timelineListener.onHandleReleased(
                            touchedHandle == HandleSide.LEFT ? 0 : 1, currentEntity);
                    actionState = TouchState.TOUCH;
                } else {
                    lastX = 0.0F;
                    touchedHandle = null;
                    actionState = TouchState.TOUCH;
                    // A slow release seeks at once to the entity under the cursor; a fast one
                    // hands off to inertia, and refreshUI does the selection when the inertia
                    // ends.
                    if (!shouldStartInertia()) {
                        int time = timelineToMsec(startTimeline);
                        currentEntity = getEntityAtTime(time);
                        if (timelineListener != null) {
                            timelineListener.onSeekRequested(false, time / 1000F);
                        }
                    } else {
                        startInertia();
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * Applies a handle drag of disx pixels to the selected entity, keeping it at least
     * minDurationMsec long and, when there are several entities, inside the gap left by its list
     * neighbours. It relies on the list being ordered by time.
     */
    private void adjustCurrentEntity(float disx) {
        // The pixel distance is truncated to whole pixels before conversion, so sub-pixel moves
        // change nothing; 3.8 pixels counts as 3.
        int disms = timelineToMsec((float) (int) disx);
        if (mediaDatabase.getFxU3DEntityList().size() == 1) {
            if (touchedHandle == HandleSide.LEFT) {
                currentEntity.gVideoStartTime += disms;
                if (currentEntity.gVideoStartTime > currentEntity.gVideoEndTime
                        - minDurationMsec) {
                    currentEntity.gVideoStartTime = currentEntity.gVideoEndTime
                            - minDurationMsec;
                }
                if (currentEntity.gVideoStartTime < 0) {
                    currentEntity.gVideoStartTime = 0;
                }
            } else {
                currentEntity.gVideoEndTime += disms;
                if (currentEntity.gVideoEndTime < currentEntity.gVideoStartTime
                        + minDurationMsec) {
                    currentEntity.gVideoEndTime = currentEntity.gVideoStartTime
                            + minDurationMsec;
                }
                int maxtime = timelineToMsec(maxTimeline);
                if (currentEntity.gVideoEndTime > maxtime) {
                    currentEntity.gVideoEndTime = maxtime;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 1) {

            // indexOf uses equals; if currentEntity is not in the list, index is -1, and the code
            // below then reads get(-2) or get(0) as a neighbour.
            int index = mediaDatabase.getFxU3DEntityList().indexOf(currentEntity);
            if (touchedHandle == HandleSide.LEFT) {
                currentEntity.gVideoStartTime += disms;
                if (index == 0) {
                    if (currentEntity.gVideoStartTime < 0) {
                        currentEntity.gVideoStartTime = 0;
                    }
                } else {
                    FxEntity fxentity = mediaDatabase.getFxU3DEntityList().get(index - 1);
                    // The left edge may not cross the end of the previous entity, so ranges never
                    // overlap.
                    if (currentEntity.gVideoStartTime < fxentity.gVideoEndTime) {
                        currentEntity.gVideoStartTime = fxentity.gVideoEndTime;
                    }
                }
                // The minimum-length clamp runs after the neighbour clamp, so when the gap is too
                // small the length rule wins and the start may go back into the previous entity.
                if (currentEntity.gVideoStartTime > currentEntity.gVideoEndTime
                        - minDurationMsec) {
                    currentEntity.gVideoStartTime = currentEntity.gVideoEndTime
                            - minDurationMsec;
                }

            } else {
                currentEntity.gVideoEndTime += disms;
                if (index == mediaDatabase.getFxU3DEntityList().size() - 1) {
                    int maxtime = timelineToMsec(maxTimeline);
                    if (currentEntity.gVideoEndTime > maxtime) {
                        currentEntity.gVideoEndTime = maxtime;
                    }
                } else {
                    FxEntity fxentity = mediaDatabase.getFxU3DEntityList().get(index + 1);
                    if (currentEntity.gVideoEndTime > fxentity.gVideoStartTime) {
                        currentEntity.gVideoEndTime = fxentity.gVideoStartTime;
                    }
                }
                if (currentEntity.gVideoEndTime < currentEntity.gVideoStartTime
                        + minDurationMsec) {
                    currentEntity.gVideoEndTime = currentEntity.gVideoStartTime
                            + minDurationMsec;
                }
            }
        }
        // Final safety pass for both list sizes: the range is kept from inverting and inside
        // 0..totalDurationMsec.
        if (touchedHandle == HandleSide.LEFT) {
            if (currentEntity.gVideoStartTime > currentEntity.gVideoEndTime) {
                currentEntity.gVideoStartTime = currentEntity.gVideoEndTime - minDurationMsec;
            }
            if (currentEntity.gVideoStartTime < 0) {
                currentEntity.gVideoStartTime = 0;
            }
        } else {
            if (currentEntity.gVideoEndTime < currentEntity.gVideoStartTime) {
                currentEntity.gVideoEndTime = currentEntity.gVideoStartTime + minDurationMsec;
            }
            int time = totalDurationMsec;
            if (currentEntity.gVideoEndTime > time) {
                currentEntity.gVideoEndTime = time;
            }
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLock(boolean lock) {
        locked = lock;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a database is set and the timeline has a length; maxTimeline 0
        // would mean an empty project.
        if (mediaDatabase == null || maxTimeline == 0.0F) {
            return;
        }
        int scrollTimeX[] = getScrollTime(startTimeline);
        setPaint(5);
        // clockStartX is the screen x of the thumbnail strip's start and endPos the screen x of
        // the timeline end; both move left as startTimeline grows.
        float clockStartX = (-startTimeline + timelineOffset + (float) scrollTimeX[0] * intervalWidth);
        float endPos = -startTimeline + timelineOffset + maxTimeline;
        if (thumbnailBitmaps != null) {
            // Thumbnails are laid out from the end backwards: rest is the strip width before the
            // last, possibly partial, thumbnail. With rest 250 and thumbnailWidth 100, two whole
            // thumbnails fit, plus a 50-pixel slice shown first.
            int rest = Math.round(endPos - clockStartX - lastThumbnailWidth);
            int startx = rest / thumbnailWidth;
            int pattern = lastThumbnailWidth > 0 ? 1 : 0;
            startx += pattern;
            float sx = (float) (rest % thumbnailWidth);
            startx = thumbnailBitmaps.size() - startx;
            int sxx = Math.round(sx);
            if (sxx > 0) {
                startx--;
                Bitmap bm = thumbnailBitmaps.get(startx);
                if (bm != null) {
                    // The partial thumbnail shows its right-hand sxx pixels, so it lines up with
                    // the full thumbnails that follow.
                    Bitmap outbmp = Bitmap.createBitmap(bm, bm.getWidth()
                            - sxx, 0, sxx, bm.getHeight());
                    canvas.drawBitmap(outbmp, clockStartX, timelineTop + 0F,
                            null);
                }
                startx++;
            }
            if (startx < 0) {
                startx = 0;
            }
            for (int i = startx; i < thumbnailCount; i++) {
                int ssx = i - startx;
                Bitmap bm = thumbnailBitmaps.get(i);
                if (bm != null) {
                    canvas.drawBitmap(bm, sxx + clockStartX + ssx
                            * thumbnailWidth, timelineTop + 0F, null);
                }
            }
        }
        if (mediaDatabase == null) {
            return;
        }
        float startX = 0;
        float stopX = 0;
        // draw the fx ranges
        List<FxEntity> mList = mediaDatabase.getFxU3DEntityList();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                FxEntity entity = mList.get(i);
                float left = (-startTimeline + timelineOffset + msecToTimeline(entity.gVideoStartTime));

                float right = msecToTimeline(entity.gVideoEndTime
                        - entity.gVideoStartTime)
                        + left;
                if (left > endPos) {
                    break;
                }
                // An entity drawn past the timeline end is shortened in the data itself, so its
                // end time changes during drawing, not just on screen.
                if (right > endPos) {
                    entity.gVideoEndTime = entity.gVideoStartTime
                            + (int) ((endPos - left) * intervalMsec / intervalWidth);
                    right = endPos;
                }
                if (currentEntity != null && entity.equals(currentEntity)) {
                    // 选中
                    setPaint(4);
                } else {
                    // 非选中
                    setPaint(0);
                }
                canvas.drawRect(left, timelineTop + 0F,
                        right, timelineBottom, paint);
                // Only the last drawn range is kept, so the selection border below marks the last
                // entity on screen, not always the selected one.
                startX = left;
                stopX = right;
            }
        }
        // The cursor markers are hidden while a handle is dragged.
        if (actionState != TouchState.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(firstMarkerBitmap, null, firstMarkerRect, null);
            canvas.drawBitmap(secondMarkerBitmap, null, secondMarkerRect, null);
        }
        if (!locked
                && currentEntity != null
                && (actionState == TouchState.CLICK
                || actionState == TouchState.SLIDE || actionState == TouchState.TOUCH)) {
            paint.setColor(selectionColor);
            canvas.drawRect(startX, timelineTop + 0F,
                    stopX, timelineTop + 0F + 1F, paint);
            canvas.drawRect(startX, timelineBottom - 1,
                    stopX, timelineBottom, paint);

            float leftpos = (-startTimeline + timelineOffset + msecToTimeline(currentEntity.gVideoStartTime));
            float rightpos = msecToTimeline(currentEntity.gVideoEndTime
                    - currentEntity.gVideoStartTime)
                    + leftpos;
            if (rightpos > endPos) {
                rightpos = endPos;
            }
            if (leftpos > rightpos) {
                leftpos = rightpos;
            }
            // The dragged handle is drawn last so it sits on top of the other one.
            if (actionState == TouchState.SLIDE && touchedHandle == HandleSide.LEFT) {
                drawHandle(rightpos, false, canvas, HandleSide.RIGHT);
                drawHandle(leftpos, true, canvas, HandleSide.LEFT);
            } else if (actionState == TouchState.SLIDE
                    && touchedHandle == HandleSide.RIGHT) {
                drawHandle(leftpos, false, canvas, HandleSide.LEFT);
                drawHandle(rightpos, true, canvas, HandleSide.RIGHT);
            } else {
                // Near the left of the view the right handle is drawn on top; elsewhere the left
                // one is. hitTestHandle prefers handles in the same way, so the handle on top is
                // the one that answers a touch.
                if (leftpos <= viewWidth / 6) {
                    drawHandle(leftpos, false, canvas, HandleSide.LEFT);
                    drawHandle(rightpos, false, canvas, HandleSide.RIGHT);
                } else {
                    drawHandle(rightpos, false, canvas, HandleSide.RIGHT);
                    drawHandle(leftpos, false, canvas, HandleSide.LEFT);
                }
            }
        }
    }

    public void clearCurrentEntity() {
        currentEntity = null;
        invalidate();
    }

    public FxEntity getEntityAtTime(int time) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getFxU3DEntityList() == null) {
            return null;
        }
        for (FxEntity it : mediaDatabase.getFxU3DEntityList()) {
            // Both ends are inclusive, so a time on the boundary of two touching entities returns
            // the earlier one in list order.
            if (time >= it.gVideoStartTime && time <= it.gVideoEndTime) {
                return it;
            }
        }
        return null;
    }

    public void removeEntity(FxEntity entity) {
        if (mediaDatabase == null) {
            return;
        }
        if (mediaDatabase.getFxU3DEntityList() == null) {
            return;
        }
        // List removal uses equals; the selection is cleared even if the entity was not in the
        // list.
        mediaDatabase.getFxU3DEntityList().remove(entity);
        currentEntity = null;
        actionState = TouchState.TOUCH;
        invalidate();
    }

    /**
     * Returns the fx entity under the cursor, selecting it when select is true.
     */
    public FxEntity selectEntityAtCursor(boolean select) {
        int time = timelineToMsec(startTimeline);
        FxEntity it = getEntityAtTime(time);
        if (select) {
            currentEntity = it;
            invalidate();
        }
        return it;
    }

    public FxEntity findEntityById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getFxU3DEntityList() == null) {
            return null;
        }
        for (FxEntity it : mediaDatabase.getFxU3DEntityList()) {
            if (it.id == id) {
                return it;
            }
        }
        return null;
    }

    /**
     * Adds the fx entity at the cursor; returns false when there is not enough room for it.
     */
    public boolean addEntity(FxEntity entity) {
        if (mediaDatabase == null) {
            return false;
        }
        // The entity starts at the cursor time. addFxU3DEntity decides its list position, and the
        // end time is then limited by the next entity or by the timeline end.
        entity.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addFxU3DEntity(entity);
        seekTo(entity.gVideoStartTime, false);
        int index = mediaDatabase.getFxU3DEntityList().indexOf(entity);

        int maxTime = timelineToMsec(maxTimeline);
        if (mediaDatabase.getFxU3DEntityList().size() == 1
                || index == mediaDatabase.getFxU3DEntityList().size() - 1) {
            // If less than minDurationMsec is left before the end or the next entity, the entity
            // is taken back out of the list and nothing else is changed.
            if (maxTime - getMsecForTimeline() < minDurationMsec) {
                mediaDatabase.getFxU3DEntityList().remove(entity);
                return false;
            }
            entity.gVideoEndTime = entity.gVideoStartTime + entity.duration;
            if (entity.gVideoEndTime > maxTime) {
                entity.gVideoEndTime = maxTime;
            }
        } else {
            FxEntity fxentity = mediaDatabase.getFxU3DEntityList().get(index + 1);
            if (fxentity.gVideoStartTime - getMsecForTimeline() < minDurationMsec) {
                mediaDatabase.getFxU3DEntityList().remove(entity);
                return false;
            }
            entity.gVideoEndTime = entity.gVideoStartTime + entity.duration;
            if (entity.gVideoEndTime > fxentity.gVideoStartTime) {
                entity.gVideoEndTime = fxentity.gVideoStartTime;
            }
        }
        LogUtil.log(TAG,
                "addFxU3DEntity=" + entity.gVideoStartTime + "---"
                        + entity.gVideoEndTime + "---" + entity.duration);
        // startTime and endTime are the same range in seconds: 1500 ms becomes 1.5.
        entity.startTime = entity.gVideoStartTime / 1000F;
        entity.endTime = entity.gVideoEndTime / 1000F;
        if (entity.u3dFxSoundArr.size() > 0) {
            for (AudioClip gpSound : entity.u3dFxSoundArr) {
                // Each sound is placed at its fx-relative offset. A looping sound lasts until the
                // end of the fx; any other sound lasts its own length, cut off at the fx end.
                gpSound.gVideoStartTime = entity.gVideoStartTime
                        + gpSound.fxStartTime;
                if (!gpSound.isLoop) {
                    gpSound.gVideoEndTime = gpSound.gVideoStartTime
                            + (gpSound.end_time - gpSound.start_time);
                    if (gpSound.gVideoEndTime > entity.gVideoEndTime) {
                        gpSound.gVideoEndTime = entity.gVideoEndTime;
                    }
                } else {
                    gpSound.gVideoEndTime = entity.gVideoEndTime;
                }
            }
        }
        // id is pre-incremented, so the first fx gets 1. sort takes the counter value from before
        // the increment.
        entity.id = ++mediaDatabase.fxCount;
        entity.sort = mediaDatabase.fxSort++;
        currentEntity = entity;
        invalidate();
        return true;
    }

    public void seekTo(int time, boolean fromUser) {
        startTimeline = msecToTimeline(time);
        invalidate();
        // Listeners are told only for seeks made by the user, so seeks from code do not report
        // back through onTimelineChanged.
        if (fromUser) {
            if (timelineListener != null) {
                FxEntity entity = getEntityAtTime(time);
                timelineListener.onTimelineChanged(getTimelineF());
                timelineListener.onEntitySelected(entity);
            }
        }
    }

    public void setOnTimelineListener(OnTimelineListener listener) {
        this.timelineListener = listener;
    }

    @Override
    public void setTimelineByMsec(int msec) {
        LogUtil.log("Music", "TimelineView setTimelineByMsec msec:" + msec
                + " startTimeline:" + startTimeline);
        // Only moves the cursor; the redraw is up to the caller.
        startTimeline = msecToTimeline(msec);
        LogUtil.log("Music", "TimelineView setTimelineByMsec startTimeline:"
                + startTimeline);
    }

    public void setCurFxU3DEntity(FxEntity entity) {
        this.currentEntity = entity;
        this.actionState = TouchState.TOUCH;
        invalidate();
    }

    public FxEntity getCurFxU3DEntity() {
        return currentEntity;
    }

    // See whether the finger falls into the left or right region of the time range indicator。
    @Override
    protected HandleSide hitTestHandle(float x) {
        // Reads currentEntity without a null check; onTouchEvent calls it only when an entity is
        // selected.
        float startPos = (-startTimeline + timelineOffset + msecToTimeline(currentEntity.gVideoStartTime));
        float endPos = msecToTimeline(currentEntity.gVideoEndTime
                - currentEntity.gVideoStartTime)
                + startPos;
        // Near the left of the view or beyond the range end, the right handle is checked first;
        // elsewhere the left one is. On a short range the two touch areas overlap, and this order
        // picks the handle drawn on top in onDraw.
        if (x <= viewWidth / 6 || x >= endPos) {
            if (x > startPos && x > endPos - handleTouchRange && x < endPos + handleTouchRange) {
                return HandleSide.RIGHT;
            }
            if (x > startPos - handleTouchRange && x < startPos + handleTouchRange) {
                return HandleSide.LEFT;
            }
        } else if (x > startPos - handleTouchRange && x < startPos + handleTouchRange) {
            return HandleSide.LEFT;
        } else if (x > endPos - handleTouchRange && x < endPos + handleTouchRange) {
            return HandleSide.RIGHT;
        }

        return null;
    }

    @Override
    protected void refreshUI(boolean isUp) {
        if (timelineListener != null) {
            int time = timelineToMsec(startTimeline);
            FxEntity entity = getEntityAtTime(time);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onEntitySelected(entity);
            LogUtil.log(TAG, "FxTimelineView.refreshUI isDoingInertiaMoving:"
                    + isDoingInertiaMoving + " isUp:" + isUp);
            // Selecting and seeking happen only when inertia ends after a release, not on each
            // inertia frame.
            if (isDoingInertiaMoving && isUp) {
                // select the fx under the cursor and seek to it
                currentEntity = entity;
                timelineListener.onSeekRequested(false, time / 1000F);
            }
        }
    }
}
