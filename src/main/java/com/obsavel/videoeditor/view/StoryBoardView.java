/*
 * Shows a list of MediaClip items as a one-row grid inside a horizontal scroll view, under a
 * header holding a tip and an edit icon, both hidden at first. SortClipAdapter holds the list and
 * the selected, dragged and tapped positions, and binds each item. The outer view sizes the grid
 * to one column per clip and scrolls to a clip. A long press on a clip starts a drag in startDrag.
 * From then on dispatchTouchEvent takes every touch, swaps the held clip through the list as the
 * finger passes other clips, and reports the result on release.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavel.videoeditor.loader.ThumbnailLoader;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The project's clips as a horizontal strip: a thumbnail, the duration and the number of each
 * clip, the selected one marked. The "+" entry at the end (addMadiaClip 1) adds clips. A long
 * press on a clip picks it up while dragging is enabled; moving it over another swaps the two in
 * the project's list, and letting go ends the sort. The screen hears this through
 * ClipMoveListener and ClipChangeListener, both implemented by the object given to
 * setMoveListener.
 */
public class StoryBoardView extends LinearLayout {

    /** Taps and holds on clips; a screen implements the callbacks it needs. */
    public interface ClipChangeListener {
        /**
         * Called from SortClipGridView.performItemClick for any tapped item, including the add
         * entry.
         */
        default void onClipClicked(MediaClip clip) {
        }

        /**
         * Called from startDrag on a long press of any clip except the add entry, whether or not
         * dragging is enabled.
         */
        default void onClipLongClicked(MediaClip clip) {
        }

        /** A clip became the selected one. */
        default void onClipSelected(MediaClip clip) {
        }

        /** A clip was picked up for dragging. */
        default void onClipHeld(MediaClip clip) {
        }
    }

    /** Sorting by dragging; a screen implements the callbacks it needs. */
    public interface ClipMoveListener {
        /** The clips at from and to changed places in the list. */
        default void swapClips(int from, int to) {
        }

        /** A drag moved a clip from startPosition to endPosition. */
        default void onClipMoved(int startPosition, int endPosition) {
        }

        /** The list is in its new order. */
        default void onClipsSorted() {
        }

        /**
         * Called on every release or cancel of a drag; when the clip changed place, it comes after
         * onClipMoved and onClipsSorted.
         */
        default void onMoveFinished() {
        }
    }

    /** The clips of the strip. */
    public static class SortClipAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final ThumbnailLoader thumbnailLoader;
        /**
         * Starts empty so that getCount and getClip work before setClips; setClips keeps the
         * caller's list, so swaps during a drag reorder that list.
         */
        private List<MediaClip> clips = new ArrayList<MediaClip>();
        /**
         * -1 means no selection; no item then shows the marker.
         */
        private int selectedPosition = -1;
        /**
         * Set by the delete button's listener just before onItemActionListener runs.
         */
        private int clickedIndex = -1;
        private int dragPosition = -1;
        private boolean selectBgEnabled;
        private int selectBgResource;
        private boolean itemActionEnabled;
        /**
         * Read by StoryBoardView.startDrag; true by default.
         */
        private boolean dragEnabled = true;
        private View.OnClickListener onItemActionListener;
        /**
         * Assigned from StoryBoardView.setMoveListener; it receives onClipSelected.
         */
        private ClipChangeListener changeListener;

        SortClipAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            thumbnailLoader = new ThumbnailLoader(context);
        }

        void setClips(List<MediaClip> clips) {
            // A null list becomes a new empty list, so getCount has a list to count.
            this.clips = clips == null ? new ArrayList<MediaClip>() : clips;
            notifyDataSetChanged();
        }

        public List<MediaClip> getClipList() {
            return clips;
        }

        public MediaClip getClip(int position) {
            return position >= 0 && position < clips.size() ? clips.get(position) : null;
        }

        public void setSelectedPosition(int position) {
            // Stored without a range check; the callback fires only when a clip exists at that
            // position, so -1 clears the marker without a callback.
            selectedPosition = position;
            notifyDataSetChanged();
            MediaClip clip = getClip(position);
            if (clip != null && changeListener != null) {
                changeListener.onClipSelected(clip);
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public int getSelectedIndex() {
            // Returns the same value as getSelectedPosition.
            return selectedPosition;
        }

        public MediaClip getSelectedClip() {
            return getClip(selectedPosition);
        }

        /** Moves the selection by delta places, staying inside the list. */
        public void moveSelection(int delta) {
            // Example: with 3 clips, selected 2 and delta +1, min(2, 3) gives 2, so the selection
            // stays on the last clip. With no clips the result is 0, getClip returns null and no
            // callback fires.
            setSelectedPosition(Math.max(0, Math.min(clips.size() - 1, selectedPosition + delta)));
        }

        /** Position of the clip whose action button was tapped last. */
        public int getClickedIndex() {
            return clickedIndex;
        }

        /** The clip being dragged, drawn faded; -1 for none. */
        public void setDragPosition(int position) {
            dragPosition = position;
            notifyDataSetChanged();
        }

        public void setDragEnabled(boolean dragEnabled) {
            this.dragEnabled = dragEnabled;
        }

        public void setSelectBgEnabled(boolean enabled) {
            selectBgEnabled = enabled;
            notifyDataSetChanged();
        }

        public void setSelectBgResource(int resource) {
            selectBgResource = resource;
            notifyDataSetChanged();
        }

        /** Shows the delete button on each clip. */
        public void setItemActionEnabled(boolean enabled) {
            itemActionEnabled = enabled;
            notifyDataSetChanged();
        }

        public void setOnItemActionListener(View.OnClickListener listener) {
            onItemActionListener = listener;
        }

        @Override
        public int getCount() {
            return clips.size();
        }

        @Override
        public Object getItem(int position) {
            // Unlike getClip, this has no range check.
            return clips.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a clip's id changes when a drag swaps it.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are reused, so every visibility, listener and alpha below is set on each call,
            // not only when the view is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sort_clip_item, parent, false);
            }
            MediaClip clip = clips.get(position);
            // addMadiaClip 1 marks the "+" entry, which shows a fixed icon and has no duration row
            // and no number.
            boolean addEntry = clip.addMadiaClip == 1;
            ImageView thumbView = (ImageView) convertView.findViewById(R.id.clip_src);
            ImageView markerView = (ImageView) convertView.findViewById(R.id.clip_select_marker);
            View durationRow = convertView.findViewById(R.id.clip_ln_video);
            TextView durationView = (TextView) convertView.findViewById(R.id.clip_durations);
            TextView indexView = (TextView) convertView.findViewById(R.id.clip_index);
            View deleteView = convertView.findViewById(R.id.clip_del);

            if (addEntry) {
                thumbView.setImageResource(R.drawable.ic_proeditor_addclip);
            } else {
                // Clears the picture left on a reused view before the loader fills it; the cached
                // image path is used ahead of the clip's own path.
                thumbView.setImageDrawable(null);
                thumbnailLoader.displayImage(clip.cacheImagePath != null ? clip.cacheImagePath : clip.path,
                        thumbView, "small");
            }
            durationRow.setVisibility(addEntry ? View.GONE : View.VISIBLE);
            durationView.setText(SystemUtility.getTimeMinSecFormt(clip.getClipDuration()));
            // Numbers start at 1.
            indexView.setText(addEntry ? "" : String.valueOf(position + 1));
            // The marker needs selectBgEnabled as well as a matching position, and the add entry
            // never shows it.
            boolean selected = selectBgEnabled && position == selectedPosition && !addEntry;
            markerView.setVisibility(selected ? View.VISIBLE : View.GONE);
            // With resource 0 the marker keeps the background it has from the layout.
            if (selected && selectBgResource != 0) {
                markerView.setBackgroundResource(selectBgResource);
            }
            deleteView.setVisibility(itemActionEnabled && !addEntry ? View.VISIBLE : View.GONE);
            // A new listener for each bind captures this position; clickedIndex is set before the
            // outer listener runs, so that listener can read getClickedIndex.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedIndex = position;
                    if (onItemActionListener != null) {
                        onItemActionListener.onClick(v);
                    }
                }
            });
            // The dragged item is drawn at 0.3 alpha and all others at full alpha.
            convertView.setAlpha(position == dragPosition ? 0.3f : 1f);
            return convertView;
        }
    }

    /** The grid of the strip; a tap also reaches ClipChangeListener.onClipClicked. */
    private class SortClipGridView extends GridView {

        SortClipGridView(Context context) {
            super(context);
        }

        /** The scroll view measures it without a width limit; it takes the width layoutGrid set. */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        @Override
        public boolean performItemClick(View view, int position, long id) {
            // Reports before the default handling; the add entry also reaches onClipClicked,
            // because only a null clip is skipped.
            MediaClip clip = adapter.getClip(position);
            if (clip != null && changeListener != null) {
                changeListener.onClipClicked(clip);
            }
            return super.performItemClick(view, position, id);
        }
    }

    private final SortClipAdapter adapter;
    private final GridView gridView;
    private final HorizontalScrollView scrollView;
    private final TextView textBefore;
    private final ImageView expandButton;
    /**
     * 94 dp in pixels; it is the item size until the strip has a height and layout is allowed.
     */
    private final int defaultItemSize;
    private boolean allowLayout;
    private ClipMoveListener moveListener;
    private ClipChangeListener changeListener;
    /**
     * Both are -1 when no drag is running; dragStart is where the drag began and dragCurrent is
     * where the held clip is now.
     */
    private int dragStart = -1;
    private int dragCurrent = -1;

    public StoryBoardView(Context context) {
        this(context, null);
    }

    public StoryBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 this is 188 px.
        defaultItemSize = (int) (94 * density);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        textBefore = new TextView(context);
        textBefore.setText(R.string.storyboard_sort_tip);
        textBefore.setVisibility(GONE);
        // Weight 1 lets the tip take the width the expand button leaves.
        header.addView(textBefore, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        expandButton = new ImageView(context);
        expandButton.setImageResource(R.drawable.ic_proeditor_clipedit);
        expandButton.setVisibility(GONE);
        header.addView(expandButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        adapter = new SortClipAdapter(context);
        gridView = new SortClipGridView(context);
        gridView.setId(R.id.clipgridview);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(position);
            }
        });
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Width 0 until layoutGrid sets one item width per clip.
        scrollView.addView(gridView, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the strip all the height below the header.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public SortClipAdapter getSortClipAdapter() {
        return adapter;
    }

    public GridView getSortClipGridView() {
        return gridView;
    }

    /** The screen that hears both the sorting and the taps on clips. */
    public <T extends ClipMoveListener & ClipChangeListener> void setMoveListener(T listener) {
        // One object must implement both interfaces; the adapter gets the same object, so
        // selection changes reach it too.
        moveListener = listener;
        changeListener = listener;
        adapter.changeListener = listener;
    }

    /** Shows the project's clips (the list itself, which sorting reorders). */
    public void setData(List<MediaClip> clips) {
        // The adapter keeps this list object, so drags reorder the caller's list in place.
        adapter.setClips(clips);
        layoutGrid();
    }

    /** Shows the clips and selects the one at selectedPosition. */
    public void setClipData(List<MediaClip> clips, int selectedPosition) {
        setData(clips);
        // Selecting fires onClipSelected when a clip exists there; the scroll is posted and
        // happens afterwards.
        adapter.setSelectedPosition(selectedPosition);
        scrollToClip(selectedPosition);
    }

    /** Shows the clips after the one at removedPosition was taken out. */
    public void updateClips(List<MediaClip> clips, int removedPosition) {
        setData(clips);
        // Keeps the scroll target in range: removing the last of 5 clips at 4 leaves 4 clips and
        // scrolls to 3. An empty list gives -1, so there is no scroll.
        scrollToClip(Math.min(removedPosition, clips.size() - 1));
    }

    /** With layout allowed, clips are sized to the strip's height; before, they have a fixed size. */
    public void setAllowLayout(boolean allowLayout) {
        this.allowLayout = allowLayout;
        layoutGrid();
    }

    public void setBtnExpandVisible(int visibility) {
        expandButton.setVisibility(visibility);
    }

    public void setTextBeforeVisible(int visibility) {
        textBefore.setVisibility(visibility);
    }

    private int itemSize() {
        int height = scrollView.getHeight();
        // Before layout the height is 0, so the default size is used even when layout is allowed.
        return allowLayout && height > 0 ? height : defaultItemSize;
    }

    /** One row: as many columns as clips, each as wide as an item. */
    private void layoutGrid() {
        int itemSize = itemSize();
        int count = adapter.getCount();
        // At least one column, so an empty list still gets the width of one item; for example, 5
        // clips of 188 px make the grid 940 px wide.
        gridView.setNumColumns(Math.max(count, 1));
        gridView.setColumnWidth(itemSize);
        // NO_STRETCH keeps each column at itemSize instead of spreading spare width across
        // columns.
        gridView.setStretchMode(GridView.NO_STRETCH);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = Math.max(count, 1) * itemSize;
        gridView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (allowLayout) {
            // Posted because the scroll view gets its new height only when this view lays out its
            // children after onSizeChanged; running now would read the old height.
            post(new Runnable() {
                @Override
                public void run() {
                    layoutGrid();
                }
            });
        }
    }

    private void scrollToClip(final int position) {
        if (position < 0) {
            return;
        }
        // Posted so it runs after the layout that gives the grid its new width.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Puts the clip's left edge at the middle of the strip: position 4 with item 188
                // and width 720 gives 752 - 360 = 392. The result is clamped at 0 for the first
                // clips.
                scrollView.smoothScrollTo(Math.max(0, position * itemSize() - scrollView.getWidth() / 2), 0);
            }
        });
    }

    private boolean startDrag(int position) {
        MediaClip clip = adapter.getClip(position);
        // Returning false leaves the long press unhandled for the add entry and for positions with
        // no clip.
        if (clip == null || clip.addMadiaClip == 1) {
            return false;
        }
        if (changeListener != null) {
            changeListener.onClipLongClicked(clip);
        }
        // With dragging off, the long press is still consumed after onClipLongClicked, but no drag
        // starts.
        if (!adapter.dragEnabled) {
            return true;
        }
        dragStart = position;
        dragCurrent = position;
        adapter.setDragPosition(position);
        // Keeps the scroll view and its ancestors from taking the rest of the gesture as a scroll.
        scrollView.requestDisallowInterceptTouchEvent(true);
        if (changeListener != null) {
            changeListener.onClipHeld(clip);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a drag, touches go to the children as usual; during a drag, every event stops
        // here and the grid and scroll view see none of them.
        if (dragStart < 0) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int[] gridLocation = new int[2];
                int[] ownLocation = new int[2];
                gridView.getLocationOnScreen(gridLocation);
                getLocationOnScreen(ownLocation);
                // Converts the touch from this view's coordinates to the grid's through both
                // screen positions, which also takes the scroll offset into account.
                int x = (int) (event.getX() + ownLocation[0] - gridLocation[0]);
                int y = (int) (event.getY() + ownLocation[1] - gridLocation[1]);
                // y is clamped into the grid so that a finger above or below the row still finds a
                // column.
                int target = gridView.pointToPosition(x, Math.max(0, Math.min(y, gridView.getHeight() - 1)));
                MediaClip targetClip = adapter.getClip(target);
                // Only a real clip other than the current position counts as a target, so the add
                // entry never changes place.
                if (target != AdapterView.INVALID_POSITION && target != dragCurrent
                        && targetClip != null && targetClip.addMadiaClip != 1) {
                    // Exchanges only the two places. Holding B in A,B,C,D and passing over C and
                    // then D swaps 1 with 2 and then 2 with 3, giving A,C,D,B. Jumping straight
                    // from 1 to 3 would swap only those two.
                    Collections.swap(adapter.getClipList(), dragCurrent, target);
                    if (moveListener != null) {
                        moveListener.swapClips(dragCurrent, target);
                    }
                    dragCurrent = target;
                    // The faded item follows the held clip.
                    adapter.setDragPosition(target);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The positions are read and the state cleared before any callback, so the
                // listener sees no drag in progress.
                int start = dragStart;
                int end = dragCurrent;
                dragStart = -1;
                dragCurrent = -1;
                adapter.setDragPosition(-1);
                if (moveListener != null) {
                    // A drop at the starting position reports only onMoveFinished.
                    if (start != end) {
                        moveListener.onClipMoved(start, end);
                        moveListener.onClipsSorted();
                    }
                    moveListener.onMoveFinished();
                }
                return true;
            }
            default:
                // Other actions during a drag are consumed too.
                return true;
        }
    }
}
