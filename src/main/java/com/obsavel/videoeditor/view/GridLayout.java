/*
 * Lays child views out in a fixed-column grid of equal cells separated by a spacing gap. onMeasure
 * sizes the grid from its largest visible child and the row count. onLayout splits the final
 * bounds into equal cells and forces each child to that size. setGridAdapter fills the grid from
 * an adapter whose positions match child indices, which setOnItemClickListener relies on.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.videoeditor.videomaker.photos.music.pictures.R;

public class GridLayout extends ViewGroup {
    private final String tag = "GridLayout";
    private int spacing = 2; // 每个网格之间的空余空间
    private int columnCount = 2; // 显示列数
    private int maxChildWidth = 0; // 子View的最大宽度
    private int maxChildHeight = 0; // 子View的最大高度
    private int childCount = 0; // 子View的个数
    private GridAdapter adapter;

    public GridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.GridLayout);
            // Both attributes are read as integers, so spacing is a raw pixel count, and both
            // default to 2 when absent.
            columnCount = ta.getInteger(1, 2); // 把当前默认值设置为2
            spacing = ta.getInteger(0, 2); // 把当前默认值设置为2
        }
    }

    public GridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        maxChildWidth = 0;
        maxChildHeight = 0;

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured UNSPECIFIED so each reports its natural size; the grid itself asks
        // for every cell to be as large as its biggest child unless the parent imposes a size.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpecSize,
                MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpecSize,
                MeasureSpec.UNSPECIFIED);

        childCount = getChildCount();

        // With no children, measuring falls through to the default View sizing.
        if (childCount == 0) {
            super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                childView.measure(childWidthMeasureSpec, childHeightMeasureSpec); // 测量出每个控件的宽度和高度
                maxChildWidth = Math
                        .max(maxChildWidth, childView.getMeasuredWidth());
                maxChildHeight = Math.max(maxChildHeight,
                        childView.getMeasuredHeight());
            }
        }
        // Rows round up and count every child, including GONE ones: 5 children in 2 columns give
        // (5 + 1) / 2 = 3 rows. With maxChildWidth 100, maxChildHeight 50 and spacing 2, the
        // wanted size is 100 * 2 + 2 = 202 by (50 + 2) * 3 = 156. resolveSize then applies the
        // parent's EXACTLY or AT_MOST limit.
        int rows = (childCount + columnCount - 1) / columnCount;
        int measureWidth = resolveSize(maxChildWidth * columnCount + spacing * (columnCount - 1), widthMeasureSpec); // 测量GridLayout的宽度
        int measureHeight = resolveSize((maxChildHeight + spacing) * rows, heightMeasureSpec); // 测量GridLayout的高度

        setMeasuredDimension(measureWidth, measureHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Uses the childCount stored by the last onMeasure rather than reading it again.
        int realHeight = b - t; // 控件高度
        int realWidth = r - l; // 控件宽度
        int rowCount = 0;
        if (childCount % columnCount == 0) { // 整除
            rowCount = (childCount / columnCount);
        } else { // 整除后余数不为0,则行数+1
            rowCount = (childCount / columnCount) + 1;
        }

        if (childCount == 0) {
            return;
        }
        
        // Cells share the bounds equally: at 202 by 156 with 3 rows, each cell is (202 - 2) / 2 =
        // 100 wide and (156 - 6) / 3 = 50 high. Height subtracts spacing once per row because
        // every row, the first included, has a gap above it.
        int width = (realWidth - (spacing * (columnCount - 1))) / columnCount;
        int height = (realHeight - (spacing * rowCount)) / rowCount;
        int top = spacing;
        View childView = null;
        for (int i = 0; i < rowCount; i++) {
        	for(int j=0;j<columnCount;j++){
        		int childVindex = i*columnCount+j;
        		childView = getChildAt(childVindex);
        		// The last row may be partly empty; the first missing child ends the layout.
        		if(childView==null){
        			return;
        		}
            	int left=width*j+spacing*j;
                    // A child is remeasured EXACTLY only when its size differs from the cell, so
                    // it always ends up cell-sized. Visibility is not checked here.
                    if (width != childView.getMeasuredWidth() || height!=childView.getMeasuredHeight()) {
                        childView.measure(MeasureSpec.makeMeasureSpec(width,
                                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                                height, MeasureSpec.EXACTLY));
                    }
                    childView.layout(left, top,
                    		left + width, top + height);
            }
            top += (spacing + height);
        }
    }
    
    /**
     * Views are added in adapter order, so child index i is adapter position i.
     */
    public void setGridAdapter(GridAdapter adapter){
    	if(getChildCount()>0){
    		this.removeAllViews();
    	}
    	this.adapter = adapter;
    	int count = adapter.getCount();
    	for(int i=0;i<count;i++){
    		View childView =  adapter.getView(i);
    		addView(childView);
    	}
    	requestLayout();
    }
   
    /**
     * Must be called after setGridAdapter; without an adapter it does nothing. It binds listeners
     * to children by index, so each click reports that child's adapter position.
     */
    public void setOnItemClickListener(final OnItemClickListener listener){
    	if(adapter == null){
    		return;
    	}
    	int count = adapter.getCount();
    	for(int i=0;i<count;i++){
    		final int position = i;
    		View childView =  getChildAt(i);
    		childView.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				listener.onItemClick(v, position);
    				
    			}
    		});
    	}
    }
    public static interface OnItemClickListener{
    	public void onItemClick(View child,int position);
    }
    
    
    public static abstract class GridAdapter{
    	public abstract View getView(int position);
    	 
    	public abstract int getCount();
    }
}
