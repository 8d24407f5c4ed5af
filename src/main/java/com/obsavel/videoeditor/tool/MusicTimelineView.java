/*
 * Shows a horizontal timeline of video thumbnails and music clips (the SoundEntity items in
 * mediaDatabase's sound list), with a cursor line at centerX. It lets the user scroll the cursor
 * or drag the edges of the selected clip. onTouchEvent moves the inherited timelinePosition and
 * sets touchState and dragSide. A press either scrolls, or starts a handle drag found by
 * getTouchSide; drags are applied through resizeCurSoundEntity. On release it either flings or
 * selects the clip under the cursor. onDraw reads the same timelinePosition, curSoundEntity,
 * touchState and dragSide to paint the thumbnails, clip rectangles and handles, and the listener
 * is told of time, selection and handle changes.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.SoundEntity;
import com.obsavel.videoeditor.callback.SoundAddCallback;

public class MusicTimelineView extends BaseTimelineView
{
	/**
	 * Log tag used by the LogUtil calls in this class.
	 */
	private final String tag = "TimelineView";
	/**
	 * May be null; every call to it in this class is guarded by a null check.
	 */
	private OnTimelineListener listener;
	/**
	 * TOUCH means a press scrolls the cursor and SLIDE means a press drags a clip handle. CLICK is
	 * handled the same way as TOUCH in both onTouchEvent and onDraw.
	 */
	private TouchState touchState = TouchState.TOUCH;
	/**
	 * Side arguments are 0 for the left handle and 1 for the right. onScrollStateChanged receives
	 * the cursor time in seconds.
	 */
	public static interface OnTimelineListener
	{
		public void onTimelineAttached(MusicTimelineView view);
		
		public void onScrollStateChanged(boolean isUp ,float seekTime);
		
		public void onTimeChanged(int msec);
				
		public void onSoundSelected(SoundEntity sound);
		
		public void onSoundHandleMoved(int side, SoundEntity sound);
		
		public void onSoundResized(int side, SoundEntity sound);
	}
		
	/**
	 * The selected clip, or null when nothing is selected. onDraw outlines it, handle drags resize
	 * it, and scrolling clears it unless singleEditMode is set.
	 */
	private SoundEntity curSoundEntity;	
	
	/**
	 * When true, presses never start a handle drag, scrolling keeps the selection, and release
	 * skips the fling. The cursor is also held inside the selected clip, and that clip is drawn
	 * only up to the cursor line.
	 */
	public boolean singleEditMode = false;
	public MusicTimelineView(Context context)
	{
		super(context);		
		loadHandleBitmaps("MusicTimeline");	
	}

	public MusicTimelineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadHandleBitmaps("MusicTimeline");		
	}

	public MusicTimelineView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadHandleBitmaps("MusicTimeline");		
	}	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float currentX = 0f;
		switch (event.getAction()) {			
			case MotionEvent.ACTION_DOWN:			
				//手指滑动时，要停止惯性
				resetInertia();
				if(listener!=null)
					listener.onTimelineAttached(this);
				//不允许父视图拦截事件
				getParent().requestDisallowInterceptTouchEvent(true);
				currentX = event.getX();				
				lastTouchX = currentX;		
				touchDownX = currentX;
				// Without a selected clip, or in single edit mode, touchState keeps whatever value
				// the previous gesture left.
				if (!singleEditMode && curSoundEntity != null)
				{
					// A press within handleWidth of a handle of the selected clip starts a handle
					// drag (SLIDE). Any other press scrolls the timeline (TOUCH).
					dragSide = getTouchSide(event.getX());
					if (dragSide == null)
					{
						touchState = TouchState.TOUCH;
					} else
					{
						touchState = TouchState.SLIDE;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// dragSide is not cleared here, so it still names the last dragged handle until
				// the next press sets it.
				if (touchState == TouchState.SLIDE && curSoundEntity != null) {
					if(listener!=null)
						listener.onSoundHandleMoved(dragSide == HandleSide.LEFT ? 0
								: 1, curSoundEntity);
					touchState = TouchState.TOUCH;
				} else {
					lastTouchX = 0;
					dragSide = null;
					touchState = TouchState.TOUCH;
					currentX = event.getX();
					float disX = currentX - touchDownX;
					//增加惯性滑动     
					if(!singleEditMode && isFlinging()){
						applyFlingSpeed();
					}else{
						int msec = timelineToMsec(timelinePosition);
						curSoundEntity = getSoundEntityAt(msec);
						if(listener != null) {
							listener.onScrollStateChanged(false, (float)msec/1000);
						}
					}
				}
				invalidate();
				//取消父视图干预触摸事件
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				currentX = event.getX();
				float disx = currentX - lastTouchX;
				LogUtil.i(tag,"MusicTimelineView.onMove===disx:"+disx+" curx:"+currentX+" lastx:"+lastTouchX+" timelinePosition:"+timelinePosition);
				// Returning here skips the lastTouchX update, so many tiny moves add up until they
				// pass the threshold.
				if (Math.abs(disx) < 0.01) {
					return true;
				}
				initInertiaOnMove(disx);
				if (touchState == TouchState.TOUCH || touchState == TouchState.CLICK) {
					if(!singleEditMode) curSoundEntity = null;
					if (singleEditMode && curSoundEntity!=null)
					{
						// In single edit mode the cursor may only move where it stays between the
						// clip's start plus clipMinMsec and 10 ms before its end. Moves that would
						// leave that span are ignored.
						int msec = timelineToMsec(timelinePosition - disx);
						if (msec >= curSoundEntity.gVideoStartTime + clipMinMsec
								&& msec <= curSoundEntity.gVideoEndTime - 10)
						{
							// Subtracting the finger delta makes the content follow the finger:
							// dragging right lowers timelinePosition, which moves the cursor
							// earlier.
							timelinePosition -= disx;
						}
					} 
					else
					{
						timelinePosition -= disx;
					}	
					
					// The cursor position is kept within 0 and timelineWidth pixels.
					if(timelinePosition<0)
						timelinePosition = 0;
					else if(timelinePosition>timelineWidth)
						timelinePosition = timelineWidth;
				} else if (touchState == TouchState.SLIDE && curSoundEntity != null) {					
					// This break also skips the redraw, the lastTouchX update and the listener
					// calls at the end of this case.
					if (locked)
						break;
					float curX = currentX;
					float offsetX = disx;
					// near a screen edge the timeline scrolls along with the dragged handle
					if (curX < screenSliceWidth && offsetX < 0) {
						if (timelinePosition >= smallScreenSliceWidth) {
							// per grows as the finger nears the screen's left border. For example,
							// with screenSliceWidth 100 and curX 20, per is 0.8 and both the
							// timeline and the handle move back by 0.8 × smallScreenSliceWidth.
							// Adding the scroll to offsetX keeps the handle under the finger.
							float per = (screenSliceWidth - curX) / screenSliceWidth;
							timelinePosition -= smallScreenSliceWidth * per;
							offsetX -= smallScreenSliceWidth * per;
						} else {
							// There is less than one step left to scroll, so the handle moves by
							// exactly the remaining timelinePosition and the timeline stops at 0.
							offsetX -= timelinePosition;
							timelinePosition = 0;
						}
					} else if (curX > ScreenMetrics.widthPixels - screenSliceWidth
							&& offsetX > 0) {
						// The right edge mirrors this. Scrolling is capped at timelineWidth, and
						// otherwise per grows as the finger nears the screen's right border.
						if (timelinePosition + smallScreenSliceWidth > timelineWidth) {
							offsetX += timelineWidth - timelinePosition;
							timelinePosition = timelineWidth;
						} else {
							float per = (screenSliceWidth - ScreenMetrics.widthPixels+curX) / screenSliceWidth;
							timelinePosition += smallScreenSliceWidth * per;
							offsetX += smallScreenSliceWidth * per;
						}
					}					
					// offsetX now holds the finger delta plus any edge scroll, in pixels.
					resizeCurSoundEntity(offsetX);	
					if(listener!=null)
						listener.onSoundResized(dragSide == HandleSide.LEFT ? 0 : 1, curSoundEntity);
				}
				invalidate();
				lastTouchX = currentX;
				// During a handle drag the cursor time and the clip under it are not reported;
				// onSoundResized was sent above instead.
				if (listener != null&&touchState != TouchState.SLIDE) {					
					int msec = timelineToMsec(timelinePosition);
					SoundEntity sound = getSoundEntityAt(msec);
					listener.onTimeChanged(getTimeline());
					listener.onSoundSelected(sound);
				}
		}
		return true;
	}	
	/**
	 * Applies a pixel drag delta to the selected clip's dragged edge, converted to milliseconds.
	 * The clip always keeps at least clipMinMsec and never crosses its list neighbours or the
	 * timeline end.
	 */
	private void resizeCurSoundEntity(float sx) {
		// The delta is truncated to whole pixels before conversion, so a move of 0.7 px changes
		// nothing.
		int dx = (int) sx;
		int ms = timelineToMsec(dx);		
		// With a single clip, the only bounds are 0 and the timeline end. For example, with end
		// 5000, clipMinMsec 1000 and a start pushed to 4500, the start is clamped back to 4000.
		if (mediaDatabase.getSoundList().size() == 1) {
			if (dragSide == HandleSide.LEFT) {				
				curSoundEntity.gVideoStartTime += ms;
				if (curSoundEntity.gVideoStartTime > curSoundEntity.gVideoEndTime - clipMinMsec) 
				{
					curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime - clipMinMsec;
				}
				if (curSoundEntity.gVideoStartTime < 0) {
					curSoundEntity.gVideoStartTime = 0;
				}		
			} else {
				curSoundEntity.gVideoEndTime += ms;
				if (curSoundEntity.gVideoEndTime < curSoundEntity.gVideoStartTime + clipMinMsec) {
					curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + clipMinMsec;
				}
				int total = timelineToMsec(timelineWidth);
				if (curSoundEntity.gVideoEndTime > total) {
					curSoundEntity.gVideoEndTime = total;
				}
			}
		}else if (mediaDatabase.getSoundList().size() > 1) {
			// With several clips, the neighbours are the entries before and after this one in list
			// position.
			int index = mediaDatabase.getSoundList().indexOf(curSoundEntity);
			if (dragSide == HandleSide.LEFT) {
				curSoundEntity.gVideoStartTime += ms;			
				if (index == 0) {
					if (curSoundEntity.gVideoStartTime < 0) {
						curSoundEntity.gVideoStartTime = 0;
					}
				} else {					
					SoundEntity preEntity = mediaDatabase.getSoundList().get(index - 1);							
					if (curSoundEntity.gVideoStartTime < preEntity.gVideoEndTime) {
						curSoundEntity.gVideoStartTime = preEntity.gVideoEndTime;					
					}
				}
				// The minimum-length clamp runs after the neighbour clamp, so clipMinMsec wins
				// over the neighbour bound.
				if (curSoundEntity.gVideoStartTime > curSoundEntity.gVideoEndTime - clipMinMsec) {
					curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime - clipMinMsec;
				}
			} else {
				curSoundEntity.gVideoEndTime += ms;
				if (index == mediaDatabase.getSoundList().size() - 1) {
					int totalMsec = timelineToMsec(timelineWidth);
					if (curSoundEntity.gVideoEndTime > totalMsec) {
						curSoundEntity.gVideoEndTime = totalMsec;
					}
				} else {
					SoundEntity nextEntity = mediaDatabase.getSoundList().get(index + 1);							
					if (curSoundEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
						curSoundEntity.gVideoEndTime = nextEntity.gVideoStartTime;
					}
				}
				if (curSoundEntity.gVideoEndTime < curSoundEntity.gVideoStartTime + clipMinMsec) {
					curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + clipMinMsec;
				}
			}
		}
		// This final pass runs for every list size. It restores start <= end and keeps the edges
		// inside 0 and durationMsec.
		if (dragSide == HandleSide.LEFT) {
			if (curSoundEntity.gVideoStartTime > curSoundEntity.gVideoEndTime) {
				// When the start has passed the end, it is placed clipMinMsec before the end and
				// not at the end.
				curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime - clipMinMsec;
			}
			if (curSoundEntity.gVideoStartTime < 0) {
				curSoundEntity.gVideoStartTime = 0;
			}
		} else {
			if (curSoundEntity.gVideoEndTime < curSoundEntity.gVideoStartTime) {
				curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + clipMinMsec;
			}
			// Here the right edge is also capped by durationMsec, on top of the timeline-end cap
			// applied above.
			if (curSoundEntity.gVideoEndTime > durationMsec) {
				curSoundEntity.gVideoEndTime = durationMsec;
			}
		}
	}
	/**
	 * While true, handle drags change nothing and the selection outline and handles are not drawn.
	 */
	private boolean locked = false;
	
	public boolean isLocked()
	{
		return locked;
	}
	
	public void setLock(boolean lock)
	{
		locked = lock;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Nothing beyond the base drawing is painted until a database is set and the timeline has
		// a width.
		if (mediaDatabase == null || timelineWidth == 0)
			return;
		
		int startThumbnail[] = calcStartEndIndex(timelinePosition);
		
		setPaint(5);
		// thumbnailBitmaps
		float offset = -timelinePosition + centerX + (float) startThumbnail[0]
				* pixelsPerFrame;
		// Screen x of the timeline's end; clips and handles are cut off at this point.
		float endx = -timelinePosition + centerX + timelineWidth;
		
		float y5 = 0;

		if (thumbnailBitmaps != null) {
			// Thumbnails are laid out from the right end of the timeline. The partial tile is the
			// remainder of the visible width after whole thumbWidth tiles. It is cropped from the
			// right side of its bitmap and drawn first.
			int startThumbTime = Math.round(endx - offset - remainderWidth);
			int startIndex = startThumbTime / thumbWidth;
			startIndex = remainderWidth > 0 ? startIndex + 1 : startIndex;
			float lastThumbnailWidth = (float) (startThumbTime % thumbWidth);
			int startOfThumbnails = thumbnailBitmaps.size() - startIndex;
			int lastThumbnail = Math.round(lastThumbnailWidth);
			if (lastThumbnail > 0) {
				startOfThumbnails--;		
				startIndex = startOfThumbnails + 1;
				Bitmap thumbnail = thumbnailBitmaps.get(startOfThumbnails);
				if (thumbnail != null) {
					// The crop keeps the rightmost lastThumbnail pixels of the bitmap, matching a
					// tile whose left part lies before the visible start.
					Bitmap bitmap  = Bitmap.createBitmap(thumbnail, thumbnail.getWidth() - lastThumbnail, 0, lastThumbnail, thumbnail.getHeight());
					canvas.drawBitmap(bitmap, offset, topOffset + y5, null);
				}																									
			} else {
				startIndex = startOfThumbnails;
			}
			
			if(startIndex < 0)
			{
				startIndex = 0;
			}

			for (int j = startIndex; j < thumbnailCount; j++) {
				int index = j - startIndex;
				Bitmap bitmap = thumbnailBitmaps.get(j);
				if (bitmap != null) {					
					// Whole tiles follow the partial tile, each one shifted by its count from
					// startIndex times thumbWidth.
					float posx = offset + thumbWidth * index + (float) lastThumbnail;
					float posy = topOffset + y5;					
					canvas.drawBitmap(bitmap, posx, posy, null);				
				}

			}

		}

		// sound
		float startImgX = 0;
		float endImgX = 0;
		if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
			ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
			for (int i = 0; i < soundList.size(); i++) {
				SoundEntity sound = soundList.get(i);
				// Milliseconds become pixels as ms × pixelsPerFrame / msecPerFrame, truncated. For
				// example, a start of 3000 ms with msecPerFrame 1000 and pixelsPerFrame 50 lands
				// 150 px right of the timeline origin.
				float left = -timelinePosition
						+ centerX
						+ (int) ((sound.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame));
				float right = left + (int) ((sound.gVideoEndTime - sound.gVideoStartTime) * 1.0f * pixelsPerFrame /msecPerFrame);
				// The loop stops at the first clip that starts past the timeline end, so no later
				// list entries are drawn.
				if(left > endx){
					break;
				}
				if(right > endx){
					// Drawing writes back to the model: a clip reaching past the timeline end has
					// its gVideoEndTime shortened to end there.
					sound.gVideoEndTime = (int) ((endx - left)*msecPerFrame/pixelsPerFrame) +  sound.gVideoStartTime;
					right = endx;
				}
				if (curSoundEntity != null && sound.equals(curSoundEntity)) {
					setPaint(4);
					if(singleEditMode) {
						right = centerX;
					}
				} else {
					setPaint(0);
				}
				canvas.drawRect(left, topOffset, right, viewHeight, paint);
				// These screen edges of the selected clip are used for the outline lines drawn
				// below.
				if (curSoundEntity != null && sound.equals(curSoundEntity)) {
					startImgX = left;
					endImgX = right;
				}
			}
		}
		// The cursor marker is hidden while a handle is being dragged.
		if (touchState != TouchState.SLIDE) {
			setPaint(2);
			// left handle
			canvas.drawBitmap(triangleBitmap, null, handleRect, null);
			// right handle
			canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
		}
		// select
		//当前音乐选中
		if (!locked&&!singleEditMode && curSoundEntity != null
				&& (touchState == TouchState.CLICK
						|| touchState == TouchState.SLIDE 
						|| touchState == TouchState.TOUCH)
				) {
			paint.setColor(seekBarLineColor);
			canvas.drawRect(startImgX, topOffset, endImgX, topOffset + 1, paint);
			canvas.drawRect(startImgX, viewHeight - 1, endImgX, viewHeight,
					paint);
			// draw left right handle
			float left = -timelinePosition
					+ centerX
					+ (int) ((curSoundEntity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame));
			float right = left + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime)*1.0f* pixelsPerFrame /msecPerFrame);
			if(right > endx){
				right = endx;
			}
			// Clamping left keeps the handles ordered when the clip starts beyond the drawn right
			// edge.
			if(left > right )
				left = right;
			
			// The dragged handle is drawn last, so it sits on top, and it is the only handle drawn
			// with the true flag.
			if (touchState == TouchState.SLIDE
					&& dragSide == HandleSide.LEFT) {
				drawHandle(right, false, canvas, HandleSide.RIGHT);
				drawHandle(left, true, canvas, HandleSide.LEFT);
			} else if (touchState == TouchState.SLIDE
					&& dragSide == HandleSide.RIGHT) {
				drawHandle(left, false, canvas, HandleSide.LEFT);
				drawHandle(right, true, canvas, HandleSide.RIGHT);
			} else {
				// This draw order mirrors getTouchSide's priority. Near the left sixth of the view
				// the right handle is drawn on top; elsewhere the left handle is.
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
	
	public void clearSelection()
	{
		// In single edit mode the selection is kept and nothing is redrawn.
		if(!singleEditMode)
		{
			curSoundEntity = null;
			invalidate();
		}
	}
	
	/**
	 * Returns the first clip in list order whose inclusive range holds msec. For clips 0–2000 and
	 * 2000–4000, msec 2000 returns the first one.
	 */
	public SoundEntity getSoundEntityAt(int msec)
	{
		if(mediaDatabase==null)
			return null;
		if(mediaDatabase.getSoundList()==null)
			return null;
		for(SoundEntity sound:mediaDatabase.getSoundList())
		{
			if(msec>=sound.gVideoStartTime && msec<=sound.gVideoEndTime)
				return sound;
		}	
		return null;
	}
	
	public void removeSoundEntity(SoundEntity sound)
	{
		if(mediaDatabase==null)
			return;
		if(mediaDatabase.getSoundList()==null)
			return;
		mediaDatabase.getSoundList().remove(sound);
		// The selection and touch state are reset even if the clip was not in the list.
		curSoundEntity = null;
		touchState = TouchState.TOUCH;
		invalidate();
	}
	
	public void clearSoundList()
	{
		if(mediaDatabase==null)
			return;
		if(mediaDatabase.getSoundList()==null)
			return;
		mediaDatabase.getSoundList().clear();
		curSoundEntity = null;
		touchState = TouchState.TOUCH;
		invalidate();
		if(listener!=null){
			// The cursor is reset to 0 only when a listener is set.
			setTimelineByMsec(0);
			listener.onTimeChanged(getTimeline());
		}
	}
	
	public SoundEntity selectEntityAtCursor(boolean selected)
	{
		int msec =  timelineToMsec(timelinePosition);
		SoundEntity se = getSoundEntityAt(msec);
		if(selected)
		{
			// A null result clears the selection when selected is true.
			curSoundEntity = se;
			invalidate();
		}
		return se;
	}
	
	public boolean addSoundEntity(SoundEntity se,SoundAddCallback sac)
	{
		if(mediaDatabase==null)
			return false;
		// A new clip starts at the cursor. While that time is inside an existing clip, it moves to
		// 100 ms after that clip ends, until it lands in free time.
		se.gVideoStartTime = getMsecForTimeline();
		SoundEntity old;
		// For example, a cursor at 1500 inside a clip spanning 1000–3000 moves the start to 3100.
		// If 3100 falls inside another clip, the loop repeats from there.
		while((old = getSoundEntityAt(se.gVideoStartTime))!=null)
		{
			se.gVideoStartTime = old.gVideoEndTime + 100;
		}
		mediaDatabase.addSoundEntity(se);
		// The index is read after insertion, so the neighbour checks use whatever list position
		// addSoundEntity gave the clip.
		int index = mediaDatabase.getSoundList().indexOf(se);
		int msec =  timelineToMsec(timelineWidth);
		// The new clip extends to the timeline end or to the next clip's start. If that leaves
		// less than clipMinMsec after its start, the clip is removed again and false is returned.
		if(mediaDatabase.getSoundList().size() == 1 || index == mediaDatabase.getSoundList().size() - 1)
		{
			// For example, with a 10000 ms timeline, a start of 9500 and clipMinMsec 1000, the
			// clip is removed and false is returned.
			if (msec - se.gVideoStartTime < clipMinMsec)
			{
				mediaDatabase.getSoundList().remove(se);
				return false;
			}
			else
			{
				se.gVideoEndTime = msec ;
			}
		}else
		{
			SoundEntity nextEntity = mediaDatabase.getSoundList().get(index + 1);
			if(nextEntity.gVideoStartTime - se.gVideoStartTime < clipMinMsec)
			{
				mediaDatabase.getSoundList().remove(se);
				return false;
			}
			se.gVideoEndTime = nextEntity.gVideoStartTime;
		}
		// The new clip becomes the selection, but this method does not redraw the view.
		this.curSoundEntity = se;
		LogUtil.i(tag, "addSoundEntity="+se.gVideoStartTime+"---"+se.gVideoEndTime+"---"+se.start_time+"---"+se.end_time);
		return true;		
	}
	
	public void seekTo(int msec,boolean notify)
	{		
		// In single edit mode, seeks before the clip's start plus clipMinMsec are ignored.
		if(singleEditMode && curSoundEntity!=null && msec < curSoundEntity.gVideoStartTime + clipMinMsec)
			return;
		// Converts ms to pixels. For example, with msecPerFrame 1000 and pixelsPerFrame 50, 2000 ms
		// becomes 100 px.
		timelinePosition = (int) ((float) msec * 1.f/ (float) msecPerFrame*pixelsPerFrame);
		invalidate();
		// With notify false, the view only redraws and the listener hears nothing.
		if(!notify)
			return;
		if(listener!=null)
		{
			SoundEntity sound = getSoundEntityAt(msec);
			listener.onTimeChanged(getTimeline());
			listener.onSoundSelected(sound);
		}
	}
	
	public void setOnTimelineListener(OnTimelineListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Only moves the cursor; it neither redraws nor notifies the listener.
	 */
	@Override
	public void setTimelineByMsec(int msec)
	{
		LogUtil.i("Music", "TimelineView setTimelineByMsec msec:"+msec+" timelinePosition:"+timelinePosition);
		timelinePosition = msecToTimeline(msec);
		LogUtil.i("Music", "TimelineView setTimelineByMsec timelinePosition:"+timelinePosition);
	}
	
	public void setCurSoundEntity(SoundEntity soundEntity)
	{
		this.curSoundEntity = soundEntity;
		// Resetting to TOUCH keeps a leftover SLIDE state from hiding the cursor marker or drawing
		// a dragged handle.
		touchState = TouchState.TOUCH;
		invalidate();
	}
	
	/**
	 * Returns the free span the clip may grow into: from the previous clip's end (or 0) to the
	 * next clip's start (or the timeline end). For example, with a previous clip ending at 2000
	 * and a next clip starting at 6000, it returns {2000, 6000}. With an empty list, it returns
	 * the clip's own start and end.
	 */
	public int [] getSoundRange(SoundEntity soundEntity)
	{
		int [] range = new int [] {soundEntity.gVideoStartTime,soundEntity.gVideoEndTime};	
		if(mediaDatabase.getSoundList().size() == 1){
			range[0] = 0;
			range[1] = timelineToMsec(timelineWidth);
		}else if (mediaDatabase.getSoundList().size() > 1) {
			int index = mediaDatabase.getSoundList().indexOf(soundEntity);
			if (index == 0) {
				range[0] = 0;
			} else {
				SoundEntity preEntity = mediaDatabase.getSoundList().get(index - 1);							
				range[0] = preEntity.gVideoEndTime;					
			}
			if(index == mediaDatabase.getSoundList().size()-1){
				range[1] = timelineToMsec(timelineWidth);
			}else{
				SoundEntity nextEntity = mediaDatabase.getSoundList().get(index + 1);							
				range[1] = nextEntity.gVideoStartTime;
			}
		}
		return range;
	}
	
	public SoundEntity getCurSoundEntity()
	{
		return curSoundEntity;
	}
	
	/**
	 * Reads curSoundEntity without a null check, so a clip must be selected; onTouchEvent calls it
	 * only in that case. For example, with viewWidth 1080, a press at x ≤ 180 or at or right of
	 * the clip's right edge checks the right handle first. Any other press checks the left handle
	 * first. The right handle also needs x > left, and null means neither handle was hit.
	 */
	@Override
	protected HandleSide getTouchSide(float x)
	{
		float left = -timelinePosition
				+ centerX
				+ (int) ((curSoundEntity.gVideoStartTime * pixelsPerFrame * 1.0f / msecPerFrame));
		float right = left + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime)*1.0f* pixelsPerFrame /msecPerFrame);	
		
		if(x <= viewWidth/6 || x >= right)
		{
			if(x > left && x > right-handleWidth && x < right+handleWidth)
			{
				return HandleSide.RIGHT;
			}
			if(x > left-handleWidth && x < left+handleWidth)
			{
				return HandleSide.LEFT;
			}
		}			
		else
		{
			if(x > left-handleWidth && x < left+handleWidth)
			{
				return HandleSide.LEFT;
			}
			if(x > right-handleWidth && x < right+handleWidth)
			{
				return HandleSide.RIGHT;
			}
		}
		
		return null;
	}
	
	/**
	 * Does nothing without a listener, including the selection change. When isUp is true, the clip
	 * under the cursor becomes the selection and the time is reported in seconds.
	 */
	@Override
	protected void onScrollChanged(boolean isUp){
		if(listener != null) {
			
			int msec = timelineToMsec(timelinePosition);
			SoundEntity sound = getSoundEntityAt(msec);
			listener.onTimeChanged(getTimeline());
			listener.onSoundSelected(sound);
			LogUtil.i(tag,"MusicTimelineView.refreshUI fastScrollMoving:"+fastScrollMoving+" isUp:"+isUp);
			if(isUp){
				curSoundEntity = sound;
				listener.onScrollStateChanged(false, (float)msec/1000);
			}
			
		}
	}
	
	

}
