/*
 * A scrollable timeline that shows a video's thumbnails, draws each fx range over them and lets
 * the user place, select and resize those ranges against a fixed centre cursor. onTouchEvent
 * either scrolls the timeline by changing timelinePosition (a pixel offset) or, when the touch
 * lands on a handle of the selected entity, resizes that entity through adjustCurrentEntity.
 * onDraw then renders the thumbnails, the ranges and the handles from the same state. The fx list
 * inside mediaDatabase is shared state that adjustCurrentEntity, addEntity and even onDraw edit in
 * place. The listener hears about position changes, selections, handle drags and releases, and
 * seek requests.
 */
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
 * timelinePosition, timelineWidth, centerX, dragSide and mediaDatabase are inherited.
 * timelinePosition is measured in pixels, and timelineToMsec and msecToTimeline convert between
 * pixels and milliseconds.
 */
public class FxTimelineView extends BaseTimelineView {
    private final String TAG = "TimelineView";
    /**
     * The selected fx range: its handles are drawn and it is the range a handle drag resizes.
     * While it is null, ACTION_DOWN leaves actionState as it was.
     */
    private FxEntity currentEntity;
    private OnTimelineListener timelineListener;
    /**
     * SLIDE means a handle of currentEntity is being dragged; TOUCH means a touch scrolls the
     * timeline. A release, removeEntity and setCurFxU3DEntity all put it back to TOUCH.
     */
    private TouchState actionState = TouchState.TOUCH;
    /**
     * While locked, handle drags do nothing and onDraw hides the selection border and handles, but
     * the timeline still scrolls.
     */
    private boolean locked = false;

    /**
     * leftOrright is 0 for the left handle and 1 for the right one. onSeekRequested receives its
     * time in seconds.
     */
    public interface OnTimelineListener {
        public void onTimelineChanged(float time);

        public void onSeekRequested(boolean isseek, float time);

        public void onEntitySelected(FxEntity entity);

        public void onHandleDragged(int leftOrright, FxEntity entity);

        public void onHandleReleased(int leftOrright, FxEntity entity);

        public void onTimelineScrolled(FxTimelineView view);
    }

    /**
     * Each constructor loads the handle bitmaps, so onDraw has them whichever constructor layout
     * inflation uses.
     */
    public FxTimelineView(Context context) {
        super(context);
        loadHandleBitmaps("FxTimeline");
    }

    public FxTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("FxTimeline");
    }

    public FxTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadHandleBitmaps("FxTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every branch returns true, so this view keeps the whole gesture once it has seen
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetInertia();
                if (timelineListener != null) {
                    timelineListener.onTimelineScrolled(this);
                }
                // Stops parent views from taking over the gesture while the timeline is dragged.
                // ACTION_UP and ACTION_CANCEL give that right back.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = event.getX();
                touchDownX = event.getX();
                if (currentEntity != null) {
                    // Only a touch within handleWidth of an edge of the selected range turns the
                    // gesture into a resize; any other touch scrolls.
                    dragSide = getTouchSide(event.getX());
                    if (dragSide != null) {
                        actionState = TouchState.SLIDE;
                    } else {
                        actionState = TouchState.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float curx = event.getX();
                // disx is the change since the last accepted move, not since touch down, so each
                // event applies only its own step.
                float disx = curx - lastTouchX;
                LogUtil.log(TAG, "timeline===curx=" + curx + "===disx===" + disx
                        + "===lastx===" + lastTouchX + "===");
                // Moves under 0.01 pixels are swallowed so that lastTouchX is not updated and no
                // listener is told of a zero change.
                if (Math.abs(disx) < 0.01) {
                    return true;
                }
                initInertiaOnMove(disx);
                if (actionState == TouchState.TOUCH
                        || actionState == TouchState.CLICK) {
                    // Scrolling clears the selection so the handles disappear; a new selection is
                    // made when the finger lifts or the inertia ends.
                    currentEntity = null;
                    // The timeline moves opposite to the finger: dragging right by 10 pixels
                    // lowers timelinePosition by 10, clamped to 0..maxTimeline.
                    timelinePosition -= disx;
                    if (timelinePosition < 0.0F) {
                        timelinePosition = 0.0F;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }
                } else if (actionState == TouchState.SLIDE
                        && currentEntity != null) {
                    // When locked, handle drags are ignored and the break also skips invalidate,
                    // the lastTouchX update and the listener calls for this move.
                    if (locked) {
                        break;
                    } else if (curx < screenSliceWidth && disx < 0.0F) {
                        // scroll left while the handle is dragged near the left edge
                        if (timelinePosition >= smallScreenSliceWidth) {
                            // The auto-scroll speed grows as the finger nears the edge: with
                            // screenSliceWidth 100 and curx 25 the ratio is 0.75, so the timeline
                            // moves 0.75 * smallScreenSliceWidth. The same amount is added to disx so the
                            // handle keeps pace with the scrolled content.
                            float ratio = (screenSliceWidth - curx) / (float) (screenSliceWidth);
                            timelinePosition -= smallScreenSliceWidth * ratio;
                            disx -= smallScreenSliceWidth * ratio;
                        } else {
                            // Near time zero the remaining distance is scrolled in one step and
                            // added to the handle move, so timelinePosition ends at exactly 0.
                            disx -= timelinePosition;
                            timelinePosition = 0.0F;
                        }
                    } else if (curx > ScreenMetrics.widthPixels - screenSliceWidth && disx > 0.0F) {
                        // scroll right while the handle is dragged near the right edge
                        if (timelinePosition + smallScreenSliceWidth > timelineWidth) {
                            // Near the end, the handle is given only the distance left to
                            // timelineWidth and the timeline stops there.
                            disx = disx + (timelineWidth - timelinePosition);
                            timelinePosition = timelineWidth;
                        } else {
                            // Mirrors the left edge: with widthPixels 1080, screenSliceWidth 100
                            // and curx 1055, ratio is (100 - 1080 + 1055) / 100 = 0.75.
                            float ratio = (screenSliceWidth - ScreenMetrics.widthPixels + curx) / (float) (screenSliceWidth);
                            timelinePosition += smallScreenSliceWidth * ratio;
                            disx += smallScreenSliceWidth * ratio;
                        }
                    }
                    // disx now includes any auto-scroll, so the edge being dragged stays under the
                    // finger as the content moves.
                    adjustCurrentEntity(disx);
                    if (timelineListener != null) {
                        timelineListener.onHandleDragged(
                                dragSide == HandleSide.LEFT ? 0 : 1,
                                currentEntity);
                    }
                }
                invalidate();
                // lastTouchX changes only here, after the 0.01 filter, so tiny moves add up until
                // one of them passes it.
                lastTouchX = curx;
                // During a handle drag the listener gets only onHandleDragged; the position and
                // the cursor's entity are reported only for scrolls.
                if (timelineListener != null
                        && actionState != TouchState.SLIDE) {
                    int time = timelineToMsec(timelinePosition);
                    FxEntity entity = getEntityAtTime(time);
                    timelineListener.onTimelineChanged(getTimeline());
                    timelineListener.onEntitySelected(entity);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A handle release keeps lastTouchX and dragSide as they are and never starts
                // inertia.
                if (actionState == TouchState.SLIDE && currentEntity != null) {
                    if (timelineListener != null) {
                        timelineListener.onHandleReleased(
                                dragSide == HandleSide.LEFT ? 0 : 1, currentEntity);
                    }
                    // Going back to TOUCH makes the next gesture a scroll unless it lands on a
                    // handle again.
                    actionState = TouchState.TOUCH;
                } else {
                    lastTouchX = 0.0F;
                    dragSide = null;
                    actionState = TouchState.TOUCH;
                    // A slow release seeks at once to the entity under the cursor; a fast one
                    // hands off to inertia, and onScrollChanged does the selection when the inertia
                    // ends.
                    if (!isFlinging()) {
                        int time = timelineToMsec(timelinePosition);
                        currentEntity = getEntityAtTime(time);
                        if (timelineListener != null) {
                            // time is in milliseconds, so 2500 becomes 2.5 seconds.
                            timelineListener.onSeekRequested(false, time / 1000F);
                        }
                    } else {
                        applyFlingSpeed();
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
     * clipMinMsec long and, when there are several entities, inside the gap left by its list
     * neighbours. It relies on the list being ordered by time.
     */
    private void adjustCurrentEntity(float disx) {
        // The (int) cast cuts the pixel move toward zero before the conversion, so a 0.9-pixel
        // move changes nothing and -1.7 becomes -1.
        int disms = timelineToMsec((float) (int) disx);
        // With a single range, only time 0 and the timeline end bound the drag, besides the
        // clipMinMsec minimum length.
        if (mediaDatabase.getFxU3DEntityList().size() == 1) {
            if (dragSide == HandleSide.LEFT) {
                currentEntity.gVideoStartTime += disms;
                if (currentEntity.gVideoStartTime > currentEntity.gVideoEndTime
                        - clipMinMsec) {
                    currentEntity.gVideoStartTime = currentEntity.gVideoEndTime
                            - clipMinMsec;
                }
                if (currentEntity.gVideoStartTime < 0) {
                    currentEntity.gVideoStartTime = 0;
                }
            } else {
                currentEntity.gVideoEndTime += disms;
                if (currentEntity.gVideoEndTime < currentEntity.gVideoStartTime
                        + clipMinMsec) {
                    currentEntity.gVideoEndTime = currentEntity.gVideoStartTime
                            + clipMinMsec;
                }
                int maxtime = timelineToMsec(timelineWidth);
                if (currentEntity.gVideoEndTime > maxtime) {
                    currentEntity.gVideoEndTime = maxtime;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 1) {

            // Neighbours are taken by list position, so the previous range's end and the next
            // range's start are the only outer limits.
            int index = mediaDatabase.getFxU3DEntityList().indexOf(currentEntity);
            if (dragSide == HandleSide.LEFT) {
                currentEntity.gVideoStartTime += disms;
                if (index == 0) {
                    if (currentEntity.gVideoStartTime < 0) {
                        currentEntity.gVideoStartTime = 0;
                    }
                } else {
                    FxEntity fxentity = mediaDatabase.getFxU3DEntityList().get(index - 1);
                    // The previous range's end is the lowest start allowed, so ranges may touch
                    // but not overlap. The minimum-length check runs after this one and wins when
                    // both can't hold.
                    if (currentEntity.gVideoStartTime < fxentity.gVideoEndTime) {
                        currentEntity.gVideoStartTime = fxentity.gVideoEndTime;
                    }
                }
                if (currentEntity.gVideoStartTime > currentEntity.gVideoEndTime
                        - clipMinMsec) {
                    currentEntity.gVideoStartTime = currentEntity.gVideoEndTime
                            - clipMinMsec;
                }

            } else {
                currentEntity.gVideoEndTime += disms;
                if (index == mediaDatabase.getFxU3DEntityList().size() - 1) {
                    int maxtime = timelineToMsec(timelineWidth);
                    if (currentEntity.gVideoEndTime > maxtime) {
                        currentEntity.gVideoEndTime = maxtime;
                    }
                } else {
                    FxEntity fxentity = mediaDatabase.getFxU3DEntityList().get(index + 1);
                    // The next range's start caps the end. As on the left side, the clipMinMsec
                    // check runs afterwards and takes precedence.
                    if (currentEntity.gVideoEndTime > fxentity.gVideoStartTime) {
                        currentEntity.gVideoEndTime = fxentity.gVideoStartTime;
                    }
                }
                if (currentEntity.gVideoEndTime < currentEntity.gVideoStartTime
                        + clipMinMsec) {
                    currentEntity.gVideoEndTime = currentEntity.gVideoStartTime
                            + clipMinMsec;
                }
            }
        }
        // This final pass applies in both cases. With end 300 and clipMinMsec 500, an inverted
        // start becomes -200 and is then raised to 0.
        if (dragSide == HandleSide.LEFT) {
            if (currentEntity.gVideoStartTime > currentEntity.gVideoEndTime) {
                currentEntity.gVideoStartTime = currentEntity.gVideoEndTime - clipMinMsec;
            }
            if (currentEntity.gVideoStartTime < 0) {
                currentEntity.gVideoStartTime = 0;
            }
        } else {
            if (currentEntity.gVideoEndTime < currentEntity.gVideoStartTime) {
                currentEntity.gVideoEndTime = currentEntity.gVideoStartTime + clipMinMsec;
            }
            // durationMsec caps the end as well as the timeline width, so whichever is smaller
            // wins.
            int time = durationMsec;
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
        // Nothing is drawn until a database is set and the timeline has a length; timelineWidth 0
        // would mean an empty project.
        if (mediaDatabase == null || timelineWidth == 0.0F) {
            return;
        }
        int scrollTimeX[] = calcStartEndIndex(timelinePosition);
        setPaint(5);
        // clockStartX is the screen x of the thumbnail strip's start and endPos the screen x of
        // the timeline end; both move left as timelinePosition grows.
        float clockStartX = (-timelinePosition + centerX + (float) scrollTimeX[0] * pixelsPerFrame);
        float endPos = -timelinePosition + centerX + timelineWidth;
        if (thumbnailBitmaps != null) {
            // Thumbnails are laid out from the end backwards: rest is the strip width before the
            // last, possibly partial, thumbnail. With rest 250 and thumbWidth 100, two whole
            // thumbnails fit, plus a 50-pixel slice shown first.
            int rest = Math.round(endPos - clockStartX - remainderWidth);
            int startx = rest / thumbWidth;
            // A partial last thumbnail takes one extra slot, so startx counts the thumbnail slots
            // from the end of the list.
            int pattern = remainderWidth > 0 ? 1 : 0;
            startx += pattern;
            float sx = (float) (rest % thumbWidth);
            // Subtracting from the list size turns that count into the index of the first whole
            // thumbnail to draw.
            startx = thumbnailBitmaps.size() - startx;
            int sxx = Math.round(sx);
            // The leading slice is cut from the right side of the bitmap before that index, sxx
            // pixels wide, so it meets the first whole thumbnail with no gap.
            if (sxx > 0) {
                startx--;
                Bitmap bm = thumbnailBitmaps.get(startx);
                if (bm != null) {
                    Bitmap outbmp = Bitmap.createBitmap(bm, bm.getWidth()
                            - sxx, 0, sxx, bm.getHeight());
                    canvas.drawBitmap(outbmp, clockStartX, topOffset + 0F,
                            null);
                }
                startx++;
            }
            if (startx < 0) {
                startx = 0;
            }
            // The loop runs to thumbnailCount, and each whole thumbnail is placed after the
            // sxx-pixel slice.
            for (int i = startx; i < thumbnailCount; i++) {
                int ssx = i - startx;
                Bitmap bm = thumbnailBitmaps.get(i);
                if (bm != null) {
                    canvas.drawBitmap(bm, sxx + clockStartX + ssx
                            * thumbWidth, topOffset + 0F, null);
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
                float left = (-timelinePosition + centerX + msecToTimeline(entity.gVideoStartTime));

                float right = msecToTimeline(entity.gVideoEndTime
                        - entity.gVideoStartTime)
                        + left;
                // The list is walked in order, and drawing stops at the first range that starts
                // past the end of the timeline.
                if (left > endPos) {
                    break;
                }
                // Drawing also trims the model: the part of a range past the end is cut from
                // gVideoEndTime. With 200 pixels left, msecPerFrame 100 and pixelsPerFrame 20, the
                // end becomes start + 1000 ms.
                if (right > endPos) {
                    entity.gVideoEndTime = entity.gVideoStartTime
                            + (int) ((endPos - left) * msecPerFrame / pixelsPerFrame);
                    right = endPos;
                }
                if (currentEntity != null && entity.equals(currentEntity)) {
                    // 选中
                    setPaint(4);
                } else {
                    // 非选中
                    setPaint(0);
                }
                canvas.drawRect(left, topOffset + 0F,
                        right, viewHeight, paint);
                // Only the selected range is kept, so the selection border below marks it.
                if (currentEntity != null && entity.equals(currentEntity)) {
                    startX = left;
                    stopX = right;
                }
            }
        }
        // The cursor triangle and centre line are hidden during a handle drag and drawn over the
        // ranges otherwise.
        if (actionState != TouchState.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(triangleBitmap, null, handleRect, null);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
        }
        if (!locked
                && currentEntity != null
                && (actionState == TouchState.CLICK
                || actionState == TouchState.SLIDE || actionState == TouchState.TOUCH)) {
            paint.setColor(seekBarLineColor);
            canvas.drawRect(startX, topOffset + 0F,
                    stopX, topOffset + 0F + 1F, paint);
            canvas.drawRect(startX, viewHeight - 1,
                    stopX, viewHeight, paint);

            // The handle positions are computed again from currentEntity, so they follow the model
            // even when the selected range was not drawn in the loop.
            float leftpos = (-timelinePosition + centerX + msecToTimeline(currentEntity.gVideoStartTime));
            float rightpos = msecToTimeline(currentEntity.gVideoEndTime
                    - currentEntity.gVideoStartTime)
                    + leftpos;
            // The right handle never passes the end of the timeline, and the left one never passes
            // the right.
            if (rightpos > endPos) {
                rightpos = endPos;
            }
            if (leftpos > rightpos) {
                leftpos = rightpos;
            }
            // The handle being dragged is drawn last and flagged, so it sits on top of the other
            // one.
            if (actionState == TouchState.SLIDE && dragSide == HandleSide.LEFT) {
                drawHandle(rightpos, false, canvas, HandleSide.RIGHT);
                drawHandle(leftpos, true, canvas, HandleSide.LEFT);
            } else if (actionState == TouchState.SLIDE
                    && dragSide == HandleSide.RIGHT) {
                drawHandle(leftpos, false, canvas, HandleSide.LEFT);
                drawHandle(rightpos, true, canvas, HandleSide.RIGHT);
            } else {
                // Near the left of the view the right handle is drawn on top; elsewhere the left
                // one is. getTouchSide prefers handles in the same way, so the handle on top is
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

    /**
     * The scan is linear and both ends are inclusive. Where one range ends at the time another
     * starts, the one earlier in the list wins.
     */
    public FxEntity getEntityAtTime(int time) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getFxU3DEntityList() == null) {
            return null;
        }
        for (FxEntity it : mediaDatabase.getFxU3DEntityList()) {
            if (time >= it.gVideoStartTime && time <= it.gVideoEndTime) {
                return it;
            }
        }
        return null;
    }

    /**
     * The selection is cleared and the state reset to TOUCH whether or not the entity was in the
     * list.
     */
    public void removeEntity(FxEntity entity) {
        if (mediaDatabase == null) {
            return;
        }
        if (mediaDatabase.getFxU3DEntityList() == null) {
            return;
        }
        mediaDatabase.getFxU3DEntityList().remove(entity);
        currentEntity = null;
        actionState = TouchState.TOUCH;
        invalidate();
    }

    /**
     * Returns the fx entity under the cursor, selecting it when select is true.
     */
    public FxEntity selectEntityAtCursor(boolean select) {
        // The cursor's millisecond time is used. With select true, a null result clears the
        // selection.
        int time = timelineToMsec(timelinePosition);
        FxEntity it = getEntityAtTime(time);
        if (select) {
            currentEntity = it;
            invalidate();
        }
        return it;
    }

    /**
     * The list is scanned linearly and the first range with a matching id is returned.
     */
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
        // The new range starts at the cursor. It is added before its end is known, and its index
        // is then read back to find the range after it.
        entity.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addFxU3DEntity(entity);
        // fromUser is false, so the position moves without any listener calls.
        seekTo(entity.gVideoStartTime, false);
        int index = mediaDatabase.getFxU3DEntityList().indexOf(entity);

        int maxTime = timelineToMsec(timelineWidth);
        if (mediaDatabase.getFxU3DEntityList().size() == 1
                || index == mediaDatabase.getFxU3DEntityList().size() - 1) {
            // If less than clipMinMsec is left before the end or the next entity, the entity
            // is taken back out of the list and nothing else is changed.
            if (maxTime - getMsecForTimeline() < clipMinMsec) {
                mediaDatabase.getFxU3DEntityList().remove(entity);
                return false;
            }
            // The end is start plus duration, capped at the timeline end. For example, start 4000,
            // duration 3000 and maxTime 6000 give an end of 6000.
            entity.gVideoEndTime = entity.gVideoStartTime + entity.duration;
            if (entity.gVideoEndTime > maxTime) {
                entity.gVideoEndTime = maxTime;
            }
        } else {
            FxEntity fxentity = mediaDatabase.getFxU3DEntityList().get(index + 1);
            // With the next range starting at 5000, the cursor at 4800 and clipMinMsec 500, the
            // gap of 200 is too small, so the entity is removed and false is returned.
            if (fxentity.gVideoStartTime - getMsecForTimeline() < clipMinMsec) {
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
        // startTime and endTime repeat the millisecond bounds in seconds.
        entity.startTime = entity.gVideoStartTime / 1000F;
        entity.endTime = entity.gVideoEndTime / 1000F;
        if (entity.u3dFxSoundArr.size() > 0) {
            // Each sound starts fxStartTime after the range start. A non-looping sound lasts
            // end_time - start_time, capped at the range end: a range from 4000 to 6000 with
            // offset 500 and length 2500 gives 4500 to 6000. A looping sound runs to the range
            // end.
            for (AudioClip gpSound : entity.u3dFxSoundArr) {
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
        // The id uses pre-increment, so the first id is the old fxCount plus one. sort takes
        // fxSort before it is incremented.
        entity.id = ++mediaDatabase.fxCount;
        entity.sort = mediaDatabase.fxSort++;
        // The range just added becomes the selection, so its handles show at once.
        currentEntity = entity;
        invalidate();
        return true;
    }

    /**
     * time is in milliseconds. The listener hears about the change only when fromUser is true.
     */
    public void seekTo(int time, boolean fromUser) {
        timelinePosition = msecToTimeline(time);
        invalidate();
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
                + " timelinePosition:" + timelinePosition);
        timelinePosition = msecToTimeline(msec);
        LogUtil.log("Music", "TimelineView setTimelineByMsec timelinePosition:"
                + timelinePosition);
    }

    /**
     * Setting the selection from outside also resets the state to TOUCH, so no drag appears to be
     * in progress.
     */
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
    protected HandleSide getTouchSide(float x) {
        float startPos = (-timelinePosition + centerX + msecToTimeline(currentEntity.gVideoStartTime));
        float endPos = msecToTimeline(currentEntity.gVideoEndTime
                - currentEntity.gVideoStartTime)
                + startPos;
        if (x <= viewWidth / 6 || x >= endPos) {
            if (x > startPos && x > endPos - handleWidth && x < endPos + handleWidth) {
                return HandleSide.RIGHT;
            }
            if (x > startPos - handleWidth && x < startPos + handleWidth) {
                return HandleSide.LEFT;
            }
        } else if (x > startPos - handleWidth && x < startPos + handleWidth) {
            return HandleSide.LEFT;
        } else if (x > endPos - handleWidth && x < endPos + handleWidth) {
            return HandleSide.RIGHT;
        }

        return null;
    }

    @Override
    protected void onScrollChanged(boolean isUp) {
        if (timelineListener != null) {
            int time = timelineToMsec(timelinePosition);
            FxEntity entity = getEntityAtTime(time);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onEntitySelected(entity);
            LogUtil.log(TAG, "FxTimelineView.refreshUI fastScrollMoving:"
                    + fastScrollMoving + " isUp:" + isUp);
            if (fastScrollMoving && isUp) {
                // select the fx under the cursor and seek to it
                currentEntity = entity;
                timelineListener.onSeekRequested(false, time / 1000F);
            }
        }
    }
}
