/*
 * Draws and edits a horizontal timeline of voice clips kept in mediaDatabase's voice list,
 * scrolled by timelinePosition past a cursor at centerX. A touch either scrolls the timeline or,
 * when it lands on a handle of the selected clip (curSoundEntity), moves that clip between its
 * neighbours, and each change is reported through OnTimelineListener. The recording calls all work
 * on curSoundEntity: addSoundEntity sets it to a new clip at the cursor, addRecordClip extends its
 * end, and finishRecording or trimRecordedSound read the real length from the file, then keep or
 * drop the clip. touchMode and curSoundEntity are shared by touch handling, drawing and these
 * calls. Clip times are milliseconds, and screen offsets follow msec * pixelsPerFrame /
 * msecPerFrame.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import com.obsavel.videoeditor.callback.SoundAddCallback;
import com.obsavel.videoeditor.util.FileWriteUtil;
import org.xvideo.videoeditor.database.SoundEntity;

public class VoiceTimelineView extends BaseTimelineView {

    private final String tag = "VoiceTimelineView";
    /**
     * While true, ACTION_MOVE stops before moving a grabbed clip, and onDraw shows no selection
     * borders or handles.
     */
    private boolean locked = false;
    /**
     * Only read by onDraw, where true hides the selection borders and handles but leaves the clip
     * highlight.
     */
    private boolean curSoundFlag;
    /**
     * Optional; every callback site checks it for null first.
     */
    private OnTimelineListener timelineListener;
    /**
     * The selected clip, or null. It is an element of the voice list, found again with indexOf and
     * equals, so it must stay in that list while selected.
     */
    private SoundEntity curSoundEntity;
    /**
     * Chooses what a move does: TOUCH and RECORD_DONE scroll, SLIDE moves the clip, and RECORD or
     * CLICK do neither but still notify the listener.
     */
    private TouchState touchMode = TouchState.TOUCH;

    /**
     * Each constructor loads the same "VoiceTimeline" handle bitmaps after the base class is set
     * up.
     */
    public VoiceTimelineView(Context context) {
        super(context);
        loadHandleBitmaps("VoiceTimeline");
    }

    public VoiceTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadHandleBitmaps("VoiceTimeline");
    }

    public VoiceTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("VoiceTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling left from the previous gesture before the new drag
                // is measured.
                resetInertia();
                if (timelineListener != null) {
                    timelineListener.onTimelineChanged(this);
                }
                // Keeps the parent from taking the gesture as its own scroll until ACTION_UP or
                // ACTION_CANCEL releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                this.touchDownX = this.lastTouchX = (int) event.getX();
                // Handles can only be grabbed when a clip is already selected; getTouchSide
                // reads curSoundEntity and must not be reached with it null.
                if (curSoundEntity != null) {
                    // With no clip selected, touchMode is left as it was, so RECORD or RECORD_DONE
                    // survive a new touch.
                    dragSide = getTouchSide(event.getX());
                    if (dragSide != null) {
                        touchMode = TouchState.SLIDE;
                    } else {
                        touchMode = TouchState.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TouchState.SLIDE && curSoundEntity != null
                        && timelineListener != null) {
                    // The listener receives 0 for the left handle and 1 for the right one, the
                    // same code onSoundChanged gets during the drag.
                    int trimMode = dragSide == HandleSide.LEFT ? 0 : 1;
                    timelineListener.onSoundTrimmed(trimMode,
                            curSoundEntity);
                    touchMode = TouchState.TOUCH;
                } else {
                    this.lastTouchX = 0;
                    event.getX();
                    float downPos = touchDownX;
                    this.dragSide = null;
                    touchMode = TouchState.TOUCH;
                    if (!isFlinging()) {
                        // A tap or slow release ends a seek: the clip under the cursor becomes the
                        // selection, and the time is passed on in seconds, e.g. 2500 ms as 2.5.
                        int gVideoClipTime = timelineToMsec(timelinePosition);
                        LogUtil.debug(tag,"VoiceTimelineView RECORD_DONE  --- ccc");
                        curSoundEntity = getSoundAt(gVideoClipTime);
                        if (timelineListener != null) {
                            timelineListener.onSeekFinished(false,
                                    gVideoClipTime / 1000.0f);
                        }

                    } else {
                        // Still moving, so the release speed is handed to the fling logic, and
                        // selection waits for onScrollChanged with isActionUpOrCancel.
                        applyFlingSpeed();
                    }
                }
                this.invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                float tmpx = event.getX();
                float scrollX = tmpx - lastTouchX;
                // Moves below 0.01 px are dropped early so lastTouchX keeps its value and tiny deltas
                // add up until they count.
                if (Math.abs(scrollX) < 0.01) {
                    return true;
                }
                initInertiaOnMove(scrollX);

                if (touchMode == TouchState.TOUCH
                        || touchMode == TouchState.RECORD_DONE) {
                    LogUtil.debug(tag, "VoiceTimelineView RECORD_DONE  --- 777");
                    // Scrolling drops the selection. The finger moving right (scrollX > 0) lowers
                    // timelinePosition, and it is clamped to [0, timelineWidth].
                    curSoundEntity = null;
                    timelinePosition -= scrollX;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }

                } else if (touchMode == TouchState.SLIDE
                        && curSoundEntity != null) {
                    if (locked) {
                        // Leaving the switch here skips invalidate, the lastTouchX update and the
                        // listener calls, so the next move is measured from the older lastTouchX.
                        break;
                    }

                    // Dragging a handle within screenSliceWidth of either screen edge also scrolls
                    // the timeline, faster the nearer the finger is to the edge; the same amount
                    // is added to scrollX so the handle keeps pace with the scrolled content.
                    if (tmpx < this.screenSliceWidth && scrollX < 0) {
                        // Only scrolls by a full step when at least smallScreenSliceWidth of
                        // position is left. Otherwise it scrolls straight to 0 and takes that
                        // leftover from scrollX.
                        if (timelinePosition >= smallScreenSliceWidth) {
                            float tmpmaxx;
                            // tmpmaxx runs from 0 at the inner border of the edge zone to 1 at the
                            // screen edge; e.g. a zone 100 wide with the finger at x 25 gives 0.75
                            // of smallScreenSliceWidth.
                            tmpmaxx = (this.screenSliceWidth - tmpx) / screenSliceWidth;
                            timelinePosition -= smallScreenSliceWidth * tmpmaxx;
                            scrollX -= smallScreenSliceWidth * tmpmaxx;
                        } else {
                            scrollX -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (tmpx > ScreenMetrics.widthPixels - this.screenSliceWidth
                            && scrollX > 0) {
                        // Near the right edge the step is the same fraction, e.g. width 1080, zone
                        // 100, x 1050 gives (100 - 1080 + 1050) / 100 = 0.7. When a step would
                        // pass timelineWidth, the rest is taken up to the end instead.
                        if (timelinePosition + smallScreenSliceWidth > timelineWidth) {
                            scrollX += timelineWidth - timelinePosition;
                            timelinePosition = timelineWidth;
                        } else {
                            float tmpmaxx;
                            tmpmaxx = (this.screenSliceWidth - ScreenMetrics.widthPixels + tmpx)
                                    / screenSliceWidth;
                            timelinePosition += smallScreenSliceWidth * tmpmaxx;
                            scrollX += smallScreenSliceWidth * tmpmaxx;
                        }
                    }

                    // Applies the combined finger and edge-scroll distance to the grabbed clip's
                    // times before the listener reads them.
                    updateEntityBounds(scrollX);
                    if (timelineListener != null) {
                        int trimMode = dragSide == HandleSide.LEFT ? 0 : 1;
                        timelineListener.onSoundChanged(trimMode, curSoundEntity);
                    }
                }

                // lastTouchX is updated only after the move is applied, so the next event's delta is
                // measured from this point.
                this.invalidate();
                lastTouchX = tmpx;
                if (timelineListener != null) {
                    // Every processed move reports the position and the clip under the cursor,
                    // which may be null, even in RECORD mode where nothing moves.
                    int gVideoClipTime = timelineToMsec(timelinePosition);
                    SoundEntity sound = getSoundAt(gVideoClipTime);
                    timelineListener.onPositionChanged(getTimeline());
                    timelineListener.onSoundSelected(sound);
                }

                break;


        }

        return true;
    }

    /**
     * Moves the selected clip by scrollX, truncated to whole pixels before conversion, while
     * keeping its duration. Either handle shifts start and end together: the dragged side is
     * clamped first and the other end is derived. The voice list is taken to be in time order, so
     * index - 1 and index + 1 are the neighbours. dragSide and curSoundEntity must be set.
     */
    private void updateEntityBounds(float scrollX) {
        final int msec = timelineToMsec((float) (int) scrollX);
        if (mediaDatabase.getVoiceList().size() == 1) {
            if (dragSide == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += msec;
                // With one clip the left-handle range is [0, durationMsec - duration]. E.g.
                // durationMsec 10000, duration 3000, start 8000 dragged by +500 gives 8500,
                // clamped to 7000, and the end becomes 10000.
                int tmax = this.durationMsec - curSoundEntity.duration;
                if (curSoundEntity.gVideoStartTime > tmax) {
                    curSoundEntity.gVideoStartTime = tmax;
                }
                if (curSoundEntity.gVideoStartTime < 0) {
                    curSoundEntity.gVideoStartTime = 0;
                }
                curSoundEntity.gVideoEndTime =
                        curSoundEntity.gVideoStartTime + curSoundEntity.duration;
            } else {
                curSoundEntity.gVideoEndTime += msec;
                // The end cannot drop below duration, so the derived start stays at or above 0.
                // Its top limit comes from timelineWidth instead of durationMsec.
                int tmin = curSoundEntity.duration;
                if (curSoundEntity.gVideoEndTime < tmin) {
                    curSoundEntity.gVideoEndTime = tmin;
                }
                int tmax = timelineToMsec(timelineWidth);
                if (curSoundEntity.gVideoEndTime > tmax) {
                    curSoundEntity.gVideoEndTime = tmax;
                }
                curSoundEntity.gVideoStartTime =
                        curSoundEntity.gVideoEndTime - curSoundEntity.duration;
            }

        } else if (mediaDatabase.getVoiceList().size() > 1) {
            int curSoundIndex = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
            SoundEntity tmp;
            if (dragSide == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += msec;
                if (curSoundIndex == 0) {
                    if (curSoundEntity.gVideoStartTime < 0) {
                        curSoundEntity.gVideoStartTime = 0;
                    }
                } else {
                    tmp = mediaDatabase.getVoiceList().get(curSoundIndex - 1);
                    // A start that runs into the previous clip is pushed to that clip's end, so
                    // touching clips may share a millisecond, which getSoundAt resolves in list
                    // order.
                    if (curSoundEntity.gVideoStartTime < tmp.gVideoEndTime) {
                        curSoundEntity.gVideoStartTime = tmp.gVideoEndTime;
                    }
                }
                if (curSoundIndex != mediaDatabase.getVoiceList().size() - 1) {
                    tmp = mediaDatabase.getVoiceList().get(curSoundIndex + 1);
                    // The start is capped so start plus duration does not pass the next clip's
                    // start. When the gap is smaller than duration, this cap wins over the
                    // previous clamp and the clips overlap.
                    final int tmax = tmp.gVideoStartTime - curSoundEntity.duration;
                    if (curSoundEntity.gVideoStartTime > tmax) {
                        curSoundEntity.gVideoStartTime = tmax;
                    }
                } else {
                    int tmax = timelineToMsec(timelineWidth);
                    if (curSoundEntity.gVideoStartTime > (tmax - curSoundEntity.duration)) {
                        curSoundEntity.gVideoStartTime = tmax - curSoundEntity.duration;
                    }
                }
                curSoundEntity.gVideoEndTime =
                        curSoundEntity.gVideoStartTime + curSoundEntity.duration;

            } else {
                curSoundEntity.gVideoEndTime += msec;
                if (curSoundIndex == mediaDatabase.getVoiceList().size() - 1) {
                    final int tmax = timelineToMsec(timelineWidth);
                    if (curSoundEntity.gVideoEndTime > tmax) {
                        curSoundEntity.gVideoEndTime = tmax;
                    }
                } else {
                    tmp = mediaDatabase.getVoiceList().get(curSoundIndex + 1);
                    if (curSoundEntity.gVideoEndTime > tmp.gVideoStartTime) {
                        curSoundEntity.gVideoEndTime = tmp.gVideoStartTime;
                    }
                }

                if (curSoundIndex != 0) {
                    tmp = mediaDatabase.getVoiceList().get(curSoundIndex - 1);
                    // Not first: end must be at least the previous clip's end plus duration, which
                    // keeps the derived start at or after that end. This check runs after the
                    // upper clamp, so it wins when the gap is too small.
                    final int tmax = tmp.gVideoEndTime + curSoundEntity.duration;
                    if (curSoundEntity.gVideoEndTime < tmax) {
                        curSoundEntity.gVideoEndTime = tmax;
                    }
                } else {
                    int tmin = curSoundEntity.duration;
                    if (curSoundEntity.gVideoEndTime < tmin) {
                        curSoundEntity.gVideoEndTime = tmin;
                    }
                }
                curSoundEntity.gVideoStartTime =
                        curSoundEntity.gVideoEndTime - curSoundEntity.duration;
            }


        }

    }

    public void setCurSound(boolean _flag) {
        curSoundFlag = _flag;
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
        // Nothing to lay out before a database is set and the timeline has a width.
        if (mediaDatabase == null || timelineWidth == 0) {
            return;
        }

        LogUtil.debug(tag, "VoiceTimelineView.onDraw is called~");

        // startIndex is the first visible unit for this scroll position. endIndex only appears in
        // logging.
        int[] retArray = calcStartEndIndex(timelinePosition);
        int startIndex = retArray[0];
        int endIndex = retArray[1];
        LogUtil.debug(tag, "VoiceTimelineView.onDraw timelinePosition:" + timelinePosition + " startIndex:" + startIndex + " endIndex:" + endIndex);

        final float linesLeftAndRightMargin = centerX;

        // minx is the screen x of the first visible unit and maxx the screen x of the timeline's
        // end. Both shift left as timelinePosition grows.
        setPaint(5);
        // minx is the screen x of the first visible unit, maxx the screen x of the timeline's end;
        // both shift left as timelinePosition grows.
        float minx = -timelinePosition + linesLeftAndRightMargin
                + startIndex * pixelsPerFrame;
        float maxx = -timelinePosition + linesLeftAndRightMargin + timelineWidth;

        LogUtil.debug(tag, "VoiceTimelineView.onDraw minx:" + minx + " maxx:" + maxx);

        if(thumbnailBitmaps!=null) {
            int seekLine_spec_start;
            // Thumbnails are laid out so the last one ends at the timeline end. E.g. width 530,
            // remainderWidth 0 and thumbWidth 100 give 5 whole thumbnails starting at index size -
            // 5, plus a 30 px slice.
            int mseekLineWidth = Math.round(maxx - minx - remainderWidth);
            int seekLine_spec_start_index = (mseekLineWidth) / thumbWidth;
            if (remainderWidth > 0) {
                seekLine_spec_start_index++;
            }
            float left_extra = mseekLineWidth % thumbWidth;
            seekLine_spec_start = thumbnailBitmaps.size() - seekLine_spec_start_index;
            int left_extra_final = Math.round(left_extra);
            if (left_extra_final > 0) {
                seekLine_spec_start--;
                Bitmap cut_Bitmap = thumbnailBitmaps
                        .get(seekLine_spec_start);
                //裁剪
                if (cut_Bitmap != null) {
                    // The slice is the right-hand left_extra_final pixels of the bitmap just
                    // before the whole ones, drawn at minx. seekLine_spec_start is then put back
                    // to the first whole thumbnail.
                    Bitmap crop = Bitmap.createBitmap(cut_Bitmap, cut_Bitmap.getWidth() - left_extra_final, 0, left_extra_final,
                            cut_Bitmap.getHeight());

                    LogUtil.debug(tag, "VoiceTimelineView.onDraw left:" + (minx) + " top:" + topOffset);
                    canvas.drawBitmap(crop, minx, topOffset + 0.0f, null);
                }
                seekLine_spec_start++;
            }

            if (seekLine_spec_start < 0) {
                seekLine_spec_start = 0;
            }
            int current_index=seekLine_spec_start;
            for (int i = seekLine_spec_start; i < thumbnailCount; i++, current_index++) {
                LogUtil.debug(tag, "VoiceTimelineView.onDraw current_index:" + seekLine_spec_start + " thumbnailCount:" + thumbnailCount + " i:" + i + " j:" + (current_index - seekLine_spec_start));
                Bitmap bitmap = thumbnailBitmaps.get(i);
                if (bitmap != null) {
                    int image_y = 0;
                    // Whole thumbnails follow the slice, each thumbWidth apart, e.g. minx + 30,
                    // minx + 130 and so on.
                    float left = minx + left_extra_final + thumbWidth * (current_index - seekLine_spec_start);
                    float top = image_y;
                    LogUtil.debug(tag, "VoiceTimelineView.onDraw left:" + (left) + " top:" + topOffset);
                    canvas.drawBitmap(bitmap, left, top + topOffset, null);
                }
            }

        }


        float sx1 = 0, sx2 = 0;
        if (mediaDatabase != null && mediaDatabase.getVoiceList() != null) {

            ArrayList<SoundEntity> list = mediaDatabase.getVoiceList();
            /**
             * 绘制音频范围矩形
             */
            for (int m = 0; m < list.size(); m++) {
                SoundEntity tmp = list.get(m);
                // Clip positions are truncated to whole pixels, matching getTouchSide so the
                // drawn edges and the touch zones line up.
                float left = -timelinePosition + linesLeftAndRightMargin
                        + (int) (tmp.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
                float right = left
                        + (int) ((tmp.gVideoEndTime - tmp.gVideoStartTime)
                        * 1.0f * pixelsPerFrame / msecPerFrame);
                // Clips are drawn in list order, and the first one starting past the timeline end
                // stops the loop, which assumes later clips start later still.
                if (left > maxx) {
                    break;
                }
                if (right > maxx) {
                    right = maxx;
                    // Drawing also writes back: a clip running past maxx has gVideoEndTime cut to
                    // the time at maxx, so this pass changes the data.
                    tmp.gVideoEndTime = (int) ((right - left) * msecPerFrame / pixelsPerFrame)
                            + tmp.gVideoStartTime;
                }

                if (curSoundEntity != null && tmp.equals(curSoundEntity)) {
                    setPaint(4);

                } else {
                    setPaint(0);

                }

                canvas.drawRect(left, topOffset + 0.0f, right, viewHeight, paint);
                // sx1 and sx2 keep the selected clip's edges, and the selection borders below
                // are drawn between them.
                if (curSoundEntity != null && tmp.equals(curSoundEntity)) {
                    sx1 = left;
                    sx2 = right;
                }
            }

        }

        // During a handle drag the cursor triangle and centre line are left out.
        if (touchMode != TouchState.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(triangleBitmap, null, handleRect,
                    null);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
        }


        if (!locked && !curSoundFlag && curSoundEntity != null
                && (touchMode == TouchState.CLICK
                || touchMode == TouchState.SLIDE
                || touchMode == TouchState.TOUCH)) {
            // One-pixel lines along the top and bottom of the selected clip mark the selection.
            // They use sx1 and sx2, which stay 0 when the clip was not drawn in the loop.
            paint.setColor(seekBarLineColor);
            canvas.drawRect(sx1, topOffset + 0.0f, sx2, topOffset + 0.0f + 1, paint);
            canvas.drawRect(sx1, viewHeight - 1, sx2, viewHeight, paint);
            // Handle positions are worked out again from the clip's times, capped at maxx, and
            // never in reverse order.
            float paintsx1 = -timelinePosition + linesLeftAndRightMargin
                    + (int) (curSoundEntity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame);
            float paintsx2 = paintsx1
                    + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime)
                    * 1.0f * pixelsPerFrame / msecPerFrame);
            if (paintsx2 > maxx) {
                paintsx2 = maxx;
            }
            if (paintsx1 > paintsx2) {
                paintsx1 = paintsx2;
            }

            if (touchMode == TouchState.SLIDE
                    && dragSide == HandleSide.LEFT) {
                // The handle being dragged is drawn last with true, so it sits on top of the other
                // one.
                drawHandle(paintsx2, false, canvas, HandleSide.RIGHT);
                drawHandle(paintsx1, true, canvas, HandleSide.LEFT);

            } else if (touchMode == TouchState.SLIDE
                    && dragSide == HandleSide.RIGHT) {
                drawHandle(paintsx1, false, canvas, HandleSide.LEFT);
                drawHandle(paintsx2, true, canvas, HandleSide.RIGHT);
            } else {
                // Near the left edge the left handle is drawn first so the right one stays on top;
                // elsewhere the order is reversed, matching the hit order in getTouchSide.
                if (paintsx1 <= viewWidth / 6) {
                    drawHandle(paintsx1, false, canvas, HandleSide.LEFT);
                    drawHandle(paintsx2, false, canvas, HandleSide.RIGHT);
                } else {
                    drawHandle(paintsx2, false, canvas, HandleSide.RIGHT);
                    drawHandle(paintsx1, false, canvas, HandleSide.LEFT);
                }
            }
        }

    }

    public void clearSelection() {
        LogUtil.debug(tag, "VoiceTimelineView RECORD_DONE  --- 111");
        curSoundEntity = null;
        this.invalidate();
    }

    /**
     * Returns the first clip in list order whose range contains msec, both ends inclusive, or null
     * when there is none or no list. At a shared boundary the earlier list entry wins.
     */
    public SoundEntity getSoundAt(int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getVoiceList() == null) {
            return null;
        }
        for (SoundEntity musicItem : mediaDatabase.getVoiceList()) {
            if (msec >= musicItem.gVideoStartTime
                    && msec <= musicItem.gVideoEndTime) {
                return musicItem;
            }
        }
        return null;
    }

    @Override
    protected void onScrollChanged(boolean isActionUpOrCancel) {

        if (null != timelineListener) {
            int gVideoClipTime = timelineToMsec(timelinePosition);
            SoundEntity soundEntity = getSoundAt(gVideoClipTime);
            timelineListener.onPositionChanged(getTimeline());
            timelineListener.onSoundSelected(soundEntity);
            LogUtil.debug(tag, "VoiceTimelineView.refreshUI fastScrollMoving:" + fastScrollMoving + " isUp:" + isActionUpOrCancel);

            if (isActionUpOrCancel) {
                curSoundEntity = soundEntity;

                timelineListener.onSeekFinished(false,
                        gVideoClipTime / 1000.0f);

            }
        }
    }

    /**
     * Hit-tests the selected clip's handles, with edges truncated to whole pixels as in onDraw,
     * and requires curSoundEntity to be non-null.
     */
    @Override
    protected HandleSide getTouchSide(float x) {
        float dsx = -timelinePosition + centerX + (int) ((curSoundEntity.gVideoStartTime) * pixelsPerFrame
                * 1.0f / msecPerFrame);
        float dex = dsx + (int) (((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime))
                * 1.0f * pixelsPerFrame / msecPerFrame);
        // In the left sixth of the view, or at or past the right edge, the right handle is tried
        // first. Elsewhere the left one is. E.g. dsx 300, dex 320, handleWidth 40, viewWidth 1080:
        // x 315 gives LEFT and x 330 gives RIGHT.
        if (x <= viewWidth / 6 || x >= dex) {
            if (x > dsx && x > dex - handleWidth && x < dex + handleWidth) {
                return HandleSide.RIGHT;
            } else if (x > dsx - handleWidth && x < dsx + handleWidth) {
                return HandleSide.LEFT;
            }

        } else {
            if (x > dsx - handleWidth && x < dsx + handleWidth) {
                return HandleSide.LEFT;
            } else if (x > dex - handleWidth && x < dex + handleWidth) {
                return HandleSide.RIGHT;
            }
        }
        return null;

    }

    /**
     * Returns the range [lower, upper] in ms that the entity may occupy between its neighbours,
     * e.g. previous end 1000 and next start 5000 give [1001, 4999]. Edge clips reach 0 or the
     * timeline end. With one clip the whole timeline is returned.
     */
    public int[] getVoiceBounds(SoundEntity entity) {
        final int tmp[] = new int[2];
        tmp[0] = entity.gVideoStartTime;
        tmp[1] = entity.gVideoEndTime;
        if (mediaDatabase.getVoiceList().size() == 1) {
            tmp[0] = 0;
            tmp[1] = timelineToMsec(timelineWidth);
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            // If entity is not in the list, index is -1: the lower bound becomes 0 unless the list
            // has one element, and list.get(0) supplies the upper one.
            int index = mediaDatabase.getVoiceList().indexOf(entity);
            if (index == 0) {
                tmp[0] = 0;
            } else {
                tmp[0] = mediaDatabase.getVoiceList().get(index - 1).gVideoEndTime + 1;
            }

            if (index == mediaDatabase.getVoiceList().size() - 1) {
                tmp[1] = timelineToMsec(timelineWidth);
            } else {
                tmp[1] = mediaDatabase.getVoiceList().get(index + 1).gVideoStartTime - 1;
            }
        }
        return tmp;
    }

    public SoundEntity getCurSoundEntity() {
        return curSoundEntity;
    }

    /**
     * Selecting a clip also ends any SLIDE or record state, so drawing and touch handling start
     * from TOUCH.
     */
    public void setCurSoundEntity(SoundEntity _entity) {
        LogUtil.debug(tag, "VoiceTimelineView RECORD_DONE  --- 999");
        curSoundEntity = _entity;
        touchMode = TouchState.TOUCH;
        this.invalidate();
    }

    /**
     * Removes the clip and deletes its file when deletable, then clears the selection and sets
     * TOUCH, whichever clip was selected. invalidate false lets callers that redraw later skip the
     * repaint.
     */
    public void removeSoundEntity(SoundEntity entity, boolean invalidate) {
        if (mediaDatabase == null || entity == null) {
            return;
        }
        if (mediaDatabase.getVoiceList() == null) {
            LogUtil.debug(tag, "VoiceTimelineView RECORD_DONE  --- 222");
            curSoundEntity = null;
            return;
        }
        if (entity.deletable) {
            FileWriteUtil.deleteFile(entity.path);
        }
        mediaDatabase.getVoiceList().remove(entity);
        LogUtil.debug(tag, "VoiceTimelineView RECORD_DONE  --- 333");
        curSoundEntity = null;
        touchMode = TouchState.TOUCH;
        if (invalidate) {
            this.invalidate();
        }

    }

    /**
     * Looks up the clip under the cursor and, only when select is true, makes it the selection.
     * The lookup result is returned either way.
     */
    public SoundEntity selectSoundAtCursor(boolean select) {
        final int gVideoClipTime = timelineToMsec(timelinePosition);
        SoundEntity sound = getSoundAt(gVideoClipTime);
        if (select) {
            LogUtil.debug(tag, "VoiceTimelineView RECORD_DONE  --- ddd");
            curSoundEntity = sound;
            this.invalidate();
        }
        return sound;
    }

    public synchronized void startRecording() {
        // In RECORD mode moves neither scroll nor drag, and onDraw hides the handles.
        touchMode = TouchState.RECORD;
    }

    /**
     * Returns 0 with no current clip or path, and 2 when minDuration and the measured duration are
     * both at least 1000. Otherwise it returns 1 after removing the clip and its file if
     * deletable. On 2 the clip is kept but deselected.
     */
    public synchronized int finishRecording(Context context, String tempSoundPath, long minDuration) {
        touchMode = TouchState.RECORD_DONE;

        if (curSoundEntity == null || tempSoundPath == null) {
            return 0;
        }
        curSoundEntity.path = tempSoundPath;
        Uri tempUri = Uri.parse(tempSoundPath);
        if (tempUri != null) {
            MediaPlayer tmpPlayer = MediaPlayer.create(context, tempUri);
            if (tmpPlayer != null) {
                // The player's duration replaces the recorded range. If the file cannot be opened,
                // duration falls back to the clip's current start-to-end span.
                curSoundEntity.duration = tmpPlayer.getDuration();
                curSoundEntity.gVideoEndTime =
                        curSoundEntity.gVideoStartTime + curSoundEntity.duration;
                tmpPlayer.release();
            } else {
                curSoundEntity.duration =
                        curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
            }
        } else {

            curSoundEntity.duration =
                    curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
        }
        if (timelinePosition < timelineWidth) {
            // Moves the cursor one pixel unit forward unless it is already at the end, before the
            // position is reported.
            timelinePosition += 1F;
        }
        if (minDuration >= 1000 && curSoundEntity.duration >= 1000) {
            this.invalidate();
            if (timelineListener != null) {
                int gVideoClipTime = timelineToMsec(timelinePosition);
                timelineListener.onPositionChanged(getTimeline());
                SoundEntity sound = getSoundAt(gVideoClipTime);
                timelineListener.onSoundSelected(sound);
            }
            LogUtil.debug(tag, "VoiceTimelineView RECORD_DONE  --- 444");
            curSoundEntity = null;
            return 2;
        }

        removeSoundEntity(curSoundEntity, true);
        return 1;
    }

    /**
     * The clip starts at the cursor and is removed again, returning null, if less than
     * clipMinMsec is free before the next clip or the timeline end.
     */
    public SoundEntity addSoundEntity(SoundAddCallback callBack,
                                      boolean soundFlag, boolean musicIsAudio, String path, boolean fromMyRecord,
                                      boolean isRecord) {
        if (mediaDatabase == null) {
            return null;
        }
        // The clip starts at the cursor time. Its length comes from end_time - start_time of the
        // created entity, capped at the next clip's start or the timeline end.
        SoundEntity entity = SoundEntity.createSoundEntity("", "",
                soundFlag, musicIsAudio, path, 0, 0, 0, 0, fromMyRecord, 50);
        entity.deletable = isRecord;
        entity.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addVoiceEntity(entity);

        // The free room is checked against the neighbour at the index where addVoiceEntity placed
        // the new clip.
        int soundIndex = mediaDatabase.getVoiceList().indexOf(entity);
        final int maxEndTime = timelineToMsec(timelineWidth);
        if (mediaDatabase.getVoiceList().size() == 1 || soundIndex == mediaDatabase.getVoiceList().size() - 1) {
            if (maxEndTime - getMsecForTimeline() < clipMinMsec) {
                removeSoundEntity(entity, false);
                return null;
            }
            entity.gVideoEndTime = entity.gVideoStartTime + entity.end_time - entity.start_time;
            if (entity.gVideoEndTime > maxEndTime) {
                entity.gVideoEndTime = maxEndTime;
            }
        } else {
            SoundEntity nextEntity = mediaDatabase.getVoiceList().get(soundIndex + 1);

            if (nextEntity.gVideoStartTime - getMsecForTimeline() < clipMinMsec) {

                removeSoundEntity(entity, false);
                return null;
            }
            entity.gVideoEndTime = entity.gVideoStartTime + entity.end_time - entity.start_time;
            if (entity.gVideoEndTime > nextEntity.gVideoStartTime) {
                entity.gVideoEndTime = nextEntity.gVideoStartTime;
            }
        }

        LogUtil.debug(tag, "VoiceTimelineView RECORD_DONE  --- 888");
        curSoundEntity = entity;
        this.invalidate();

        return entity;
    }

    /**
     * Unlike removeSoundEntity, this only drops the clip from the list and keeps its file.
     */
    public void deleteCurSound() {
        if (curSoundEntity == null) {
            return;
        }
        mediaDatabase.getVoiceList().remove(curSoundEntity);
        LogUtil.debug(tag, "VoiceTimelineView RECORD_DONE  --- 555");
        curSoundEntity = null;
        this.invalidate();
    }

    /**
     * 录音结束后按录音文件重置当前声音的参数，时长过短时删除这个录音
     *
     * @param context
     * @param tempSoundPath 录音文件路径
     * @return 第一项：0--->无当前声音或路径为空；1--->小于最小时长，已删除；2--->已更新，第二项为出点时间
     */
    public int[] trimRecordedSound(Context context, String tempSoundPath) {
        if (curSoundEntity == null || tempSoundPath == null
                || "".equals(tempSoundPath)) {
            return new int[]{0, 0};
        }
        // If MediaPlayer cannot open the file, duration, end and end_time are left unchanged. Only
        // an unparsable Uri falls back to the start-to-end span.
        curSoundEntity.path = tempSoundPath;
        Uri tempUri = Uri.parse(tempSoundPath);
        if (tempUri != null) {
            MediaPlayer tmpPlayer = MediaPlayer.create(context, tempUri);
            if (tmpPlayer != null) {
                curSoundEntity.duration = tmpPlayer.getDuration();
                curSoundEntity.gVideoEndTime =
                        curSoundEntity.gVideoStartTime + curSoundEntity.duration;
                // end_time here holds the length in ms, equal to duration at this point.
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime
                        - curSoundEntity.gVideoStartTime;
                tmpPlayer.release();
            }
        } else {

            curSoundEntity.duration =
                    curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
            curSoundEntity.end_time = curSoundEntity.gVideoEndTime
                    - curSoundEntity.gVideoStartTime;
        }
        if (timelinePosition < timelineWidth) {
            timelinePosition += 1F;
        }

        // Clips shorter than clipMinMsec are deleted along with their file when deletable.
        if (curSoundEntity.duration < clipMinMsec) {
            removeSoundEntity(curSoundEntity, true);
            return new int[]{1, 0};
        }

        int soundIndex = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
        final int maxEndTime = timelineToMsec(timelineWidth);
        // A recording that runs past the next clip or the timeline end is cut there, and end_time
        // is shortened to match.
        if (mediaDatabase.getVoiceList().size() == 1 || soundIndex == mediaDatabase.getVoiceList().size() - 1) {
            if (curSoundEntity.gVideoEndTime > maxEndTime) {
                curSoundEntity.gVideoEndTime = maxEndTime;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime
                        - curSoundEntity.gVideoStartTime;
            }
        } else {
            SoundEntity nextEntity = mediaDatabase.getVoiceList().get(soundIndex + 1);
            if (curSoundEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
                curSoundEntity.gVideoEndTime = nextEntity.gVideoStartTime;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime
                        - curSoundEntity.gVideoStartTime;
            }
        }

        this.invalidate();
        if (timelineListener != null) {
            int gVideoClipTime = timelineToMsec(timelinePosition);
            timelineListener.onPositionChanged(getTimeline());
            SoundEntity sound = getSoundAt(gVideoClipTime);
            timelineListener.onSoundSelected(sound);
        }
        // The end time is saved before the selection is cleared and returned as the second item.
        final int tmp = curSoundEntity.gVideoEndTime;
        LogUtil.debug(tag, "VoiceTimelineView RECORD_DONE  --- 666");
        curSoundEntity = null;
        return new int[]{2, tmp};
    }

    /**
     * 将录制的时间叠加到当前音频的出点
     *
     * @param msec 需要添加的时间（单位：毫秒）
     * @return 0->无当前音频；1->超过最大范围，已置截至位置；2->已相加
     */
    public int addRecordClip(int msec) {
        if (curSoundEntity == null) {
            return 0;
        }
        // The clip grows at its end only, and end_time is set to the absolute end time.
        int curSoundIndex = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
        SoundEntity newTmp;

        curSoundEntity.gVideoEndTime += msec;
        curSoundEntity.end_time = curSoundEntity.gVideoEndTime;

        int tmpMsec = msec;
        if (curSoundIndex == mediaDatabase.getVoiceList().size() - 1) {
            final int rightMax = timelineToMsec(timelineWidth);
            LogUtil.debug(tag,"VoiceTimelineView.addRecordClip rightMax:" + rightMax + " curSound.gVideoEndTime:" + curSoundEntity.gVideoEndTime);
            if (curSoundEntity.gVideoEndTime > rightMax) {// 超过右边最大能叠加范围
                // Any overrun past the limit is taken off tmpMsec, so the cursor advances only by
                // what was added. E.g. end 4000 + 1000 with the next clip at 4600 ends at 4600
                // with tmpMsec 600, and 1 is returned.
                tmpMsec -= (curSoundEntity.gVideoEndTime - rightMax);
                curSoundEntity.gVideoEndTime = rightMax;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
            }
        } else {
            newTmp = mediaDatabase.getVoiceList().get(curSoundIndex + 1);
            if (curSoundEntity.gVideoEndTime > newTmp.gVideoStartTime) {
                tmpMsec -= (curSoundEntity.gVideoEndTime - newTmp.gVideoStartTime);
                curSoundEntity.gVideoEndTime = newTmp.gVideoStartTime;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
            }
        }

        timelinePosition += (float) msecToTimeline(tmpMsec);

        LogUtil.debug(tag,"VoiceTimelineView.addRecordClip msec:" + msec + " tmpmsec:" + tmpMsec + " timelinePosition:" + timelinePosition);
        this.invalidate();
        if (timelineListener != null) {
            timelineListener.onPositionChanged(getTimeline());
            timelineListener.onSoundSelected(curSoundEntity);
        }
        if (tmpMsec < msec) {

            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 设置时间到时间轴
     *
     * @param msec           Position.
     * @param isSeekFinished 是否通知监听器
     */
    public void seekToTime(int msec, boolean isSeekFinished) {
        // The time is turned into a whole-pixel position, e.g. 2000 ms at 100 ms and 10 px per
        // frame gives 200. Only when isSeekFinished is true does the listener hear of it.
        timelinePosition = (int) (msec * 1.0f / msecPerFrame * pixelsPerFrame);
        this.invalidate();
        if (!isSeekFinished) {
            return;
        }
        if (timelineListener != null) {
            SoundEntity sound = getSoundAt(msec);
            timelineListener.onPositionChanged(getTimeline());
            timelineListener.onSoundSelected(sound);
        }

    }

    public void setOnTimelineListener(OnTimelineListener listener) {
        timelineListener = listener;
    }

    /**
     * leftorRight is 0 for the left handle and 1 for the right. This class always passes false for
     * isClosed, with the time in seconds.
     */
    public interface OnTimelineListener {
        void onPositionChanged(int gVideoClipTime);

        void onSoundChanged(int leftorRight, SoundEntity soundItem);

        void onSoundSelected(SoundEntity soundItem);

        void onTimelineChanged(VoiceTimelineView thisTimelineView);

        void onSoundTrimmed(int leftorRight, SoundEntity soundItem);

        void onSeekFinished(boolean isClosed, float timeSeconds);
    }

}
