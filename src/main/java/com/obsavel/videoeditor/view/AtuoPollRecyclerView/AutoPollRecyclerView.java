/*
 * Scrolls the list on its own by re-posting a runnable every 16 ms while a polling flag is set.
 * startPolling and stopPolling toggle the flag and the queued callback. A press pauses the loop,
 * and a release resumes it once polling has been started.
 */
package com.obsavel.videoeditor.view.AtuoPollRecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {
	private boolean isPolling;

	private boolean hasStarted;

	public AutoPollRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stopping first removes the queued callback, so repeated calls keep one loop instead of
	 * stacking several.
	 */
	public void startPolling() {
		if (isPolling) {
			stopPolling();
		}
		hasStarted = true;
		isPolling = true;
		postDelayed(this.pollTask, 16);

	}

	public void stopPolling() {
		isPolling = false;
		removeCallbacks(pollTask);
	}

	AutoPollTask pollTask = new AutoPollTask(this);

	/**
	 * The weak reference lets a queued callback run without holding the view; once the view is
	 * gone, run stops re-posting.
	 */
	static class AutoPollTask implements Runnable {
		private final WeakReference<AutoPollRecyclerView> viewRef;

		public AutoPollTask(AutoPollRecyclerView arecyclerView) {
			super();
			this.viewRef = new WeakReference<AutoPollRecyclerView>(arecyclerView);
		}

		@Override
		public void run() {
			AutoPollRecyclerView arecyclerView = viewRef.get();
			if ((arecyclerView != null) && arecyclerView.isPolling
					&& arecyclerView.hasStarted) {
				// 每隔16毫秒滚动(2, 2)像素
				arecyclerView.scrollBy(2, 2);
				arecyclerView.postDelayed(arecyclerView.pollTask, 16);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isPolling) {
				stopPolling();
			}
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			if (hasStarted) {
				startPolling();
			}
			break;
		}

		return super.onTouchEvent(ev);
	}
}
