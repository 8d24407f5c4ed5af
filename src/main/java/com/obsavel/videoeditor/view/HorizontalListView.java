/*
 * Lays adapter views out in a horizontal strip whose scroll offset lives in scrollX rather than in
 * the view's own scroll. Gesture callbacks change scrollX or start the Scroller and then request
 * layout. onLayout clamps the offset, moves children that left the visible area into
 * recycledViews, adds missing children on either side from the adapter and positions them. While a
 * fling runs, onLayout posts another layout request, so the Scroller keeps stepping until it
 * finishes.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * List that lays the adapter's views side by side and scrolls them horizontally (drag and fling).
 * Only the views on screen exist; views that leave it are kept for reuse as convertView. A tap on
 * an item reaches the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Adapter position of the leftmost child. */
    private int firstPosition;
    /** Left edge of the leftmost child, relative to the content start (0 or negative). */
    private int firstLeft;
    private int scrollX;
    /**
     * Largest allowed scrollX; it stays unbounded until the last adapter item has been laid out,
     * see fillList.
     */
    private int maxScrollX = Integer.MAX_VALUE;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Views removed from the screen wait here and go back to the adapter as convertView.
     */
    private final LinkedList<View> recycledViews = new LinkedList<View>();
    /**
     * Set by the data observer so that the next layout rebuilds every child instead of keeping the
     * current ones.
     */
    private boolean dataChanged;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, an invalidated data set also returns the list to its start.
            reset();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Returns to the first item with no children. It also empties the recycle pool, so after
     * setAdapter the new adapter is not given views made by the old one.
     */
    private void reset() {
        firstPosition = 0;
        firstLeft = 0;
        scrollX = 0;
        maxScrollX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        recycledViews.clear();
        removeAllViewsInLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Rebuild every child from the adapter, keeping the scroll offset.
            dataChanged = false;
            // reset zeroes scrollX, so the offset is saved and put back; filling then restarts at
            // position 0 and adds items until that offset plus the view width is covered.
            int oldScroll = scrollX;
            reset();
            scrollX = oldScroll;
        }
        // Advances a running fling to the current time; with no fling running, the offset set by
        // onScroll stands.
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
        }
        if (scrollX < 0) {
            scrollX = 0;
            scroller.forceFinished(true);
        }
        if (scrollX > maxScrollX) {
            scrollX = maxScrollX;
            scroller.forceFinished(true);
        }

        // Removal comes first because it updates firstPosition and firstLeft, which fillList uses
        // to know where new items go.
        removeOffscreenChildren();
        fillList();
        positionChildren();

        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Measures the child before it is added: a positive width or height is exact, a MATCH_PARENT
     * height takes this view's height exactly, and any other width or height may use at most this
     * view's size. A view without layout params is treated as wrap-content wide and full height.
     */
    private View obtainView(int position) {
        View convertView = recycledViews.poll();
        View child = adapter.getView(position, convertView, this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        int heightSpec = params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), params.height == LayoutParams.MATCH_PARENT
                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    /**
     * A child leaves on the left once its right edge, firstLeft plus its width minus scrollX, is 0
     * or less. With firstLeft 0, width 120 and scrollX 130 the edge is -10, so the child goes,
     * firstLeft becomes 120 and firstPosition becomes 1.
     */
    private void removeOffscreenChildren() {
        // Children wholly left of the visible area.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            if (firstLeft + child.getMeasuredWidth() - scrollX > 0) {
                break;
            }
            firstLeft += child.getMeasuredWidth();
            firstPosition++;
            recycledViews.offer(child);
            removeViewInLayout(child);
        }
        // Children wholly right of the visible area.
        int left = firstLeft - scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            if (left >= getWidth()) {
                while (getChildCount() > i) {
                    View child = getChildAt(getChildCount() - 1);
                    recycledViews.offer(child);
                    removeViewInLayout(child);
                }
                break;
            }
            left += getChildAt(i).getMeasuredWidth();
        }
    }

    private void fillList() {
        int count = adapter.getCount();
        // Add on the right.
        int right = firstLeft - scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth();
        }
        int nextPosition = firstPosition + getChildCount();
        while (right < getWidth() && nextPosition < count) {
            View child = obtainView(nextPosition);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            right += child.getMeasuredWidth();
            nextPosition++;
        }
        // Only once the last item is placed is the content width known: maxScrollX is the content
        // end, right + scrollX, minus the view width, or 0 when everything fits. A content end of
        // 1000 on a 600-wide view gives 400.
        if (nextPosition >= count) {
            maxScrollX = Math.max(0, right + scrollX - getWidth());
            if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            }
        }
        // Add on the left.
        while (firstLeft - scrollX > 0 && firstPosition > 0) {
            View child = obtainView(firstPosition - 1);
            addViewInLayout(child, 0, child.getLayoutParams(), true);
            firstPosition--;
            firstLeft -= child.getMeasuredWidth();
        }
    }

    private void positionChildren() {
        int left = firstLeft - scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int top = (getHeight() - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first and the gesture detector always gets it too, so a drag that
        // starts on a child still scrolls the list.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private int childIndexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any fling; returning true lets the detector report the later scroll,
            // fling and tap.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, so adding it moves the content
            // with the finger; onLayout clamps the result.
            scrollX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a leftward fling has negative velocity but must
            // raise scrollX; the upper limit is Integer.MAX_VALUE until the end of the list has
            // been seen.
            scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int index = childIndexAt(e.getX(), e.getY());
            if (index >= 0) {
                // The children hold consecutive adapter positions starting at firstPosition, so
                // the index maps straight to a position.
                int position = firstPosition + index;
                View child = getChildAt(index);
                performItemClick(child, position, adapter.getItemId(position));
            }
            return true;
        }
    }
}
