/*
 * Draws a row of page dots plus a sliding marker that follows a pager's scroll position. setCount
 * builds the dots and the marker. A one-shot layout listener then reads the real gap between the
 * first two dots, and scrollIndicator uses that gap to place the marker. Reaching the last page
 * fades the whole view out, hides it and sends two broadcasts; any other page makes it visible
 * again.
 */
package com.obsavel.videoeditor.view;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.ArrayList;
import java.util.List;

public class CustomIndicatorHome extends RelativeLayout {
	private int count = 0; // 页数
	private int currentIndex = 0; // 当前页第一页
	// 小圆点布局
	private List<ImageView> indicatorViews = new ArrayList<ImageView>();

	private Context context;
	// 圆点资源的bgDrawble
	private Drawable itemDrawable;
	// 圆点之间的间距
	private int itemMargin;
	// 圆点的数据拉宽高
	private int itemWidth, itemHeight;
	// 小圆点的滑块
	private ImageView indicator;
	// 滑块的背景
	private Drawable indicatorDrawable;
	private int indicatorWidth, indicatorHeight;
	// 第一个小圆点的左边距
	private int firstItemLeft;
	// 小圆点之间的距离
	private int itemSpacing;

	/** Unlike the two-argument constructor, this one reads no attributes. */
	public CustomIndicatorHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CustomIndicatorHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Attributes are read by index into the styleable array. Dimensions are truncated to int,
		// and a size of 0 later falls back to WRAP_CONTENT.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomIndicatorhome);

		this.itemMargin = (int) a.getDimension(1, 0);
		this.itemWidth = (int) a.getDimension(5, 0);
		this.itemHeight = (int) a.getDimension(4, 0);
		this.indicatorWidth = (int) a.getDimension(7, 0);
		this.indicatorHeight = (int) a.getDimension(6, 0);
		this.count = a.getInteger(0, 0);
		this.itemDrawable = a.getDrawable(2);
		this.indicatorDrawable = a.getDrawable(3);
		a.recycle();
	}

	public CustomIndicatorHome(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Needs setCount first, since that creates the marker. The marker's left edge is the dot
	 * position plus the fractional offset, shifted so its centre sits on the dot centre. With
	 * itemSpacing 40, i 1, offset 0.5, indicatorWidth 20 and itemWidth 10 it is 40 + 20 - 10 + 5 =
	 * 55.
	 */
	public void scrollIndicator(int i, float positionOffset) {
		final int leftMargin = this.itemSpacing * i
				+ Math.round((this.itemSpacing) * positionOffset)
				- (this.indicatorWidth / 2) + (itemWidth / 2);
		RelativeLayout.LayoutParams sl = (RelativeLayout.LayoutParams) this.indicator
				.getLayoutParams();
		sl.leftMargin = leftMargin;
		this.indicator.setLayoutParams(sl);

		// Index count - 1 is the last page. The fade runs 200 ms, and only its end hides the view
		// and sends the broadcasts.
		if (i == count - 1) {
			this.animate().alpha(0).setDuration(200)
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							CustomIndicatorHome.this.setVisibility(View.GONE);

							context.sendBroadcast(new Intent("EditGuideFragment"));
			                context.sendBroadcast(new Intent("FuncGuideFragment"));

						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});

		} else {
			this.setVisibility(View.VISIBLE);
			// Clearing the listener keeps this fade-in from reusing the last page's end callback,
			// which would hide the view.
			this.animate().alpha(1).setDuration(200).setListener(null);
		}
	}

	public void setCount(int count) {
		this.count = count;
		this.currentIndex = 0;
		createIndicators();
	}

	private void createIndicators() {
		indicatorViews.clear();
		ImageView item;
		RelativeLayout.LayoutParams lp;

		for (int i = 0; i < count; i++) {
			item = new ImageView(context);
			indicatorViews.add(item);

			lp = new RelativeLayout.LayoutParams(
					itemWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
							: itemWidth,
					itemHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
							: itemHeight);

			// Each dot is offset itemMargin * i from the left, so with itemMargin 30 the dots
			// start at 0, 30 and 60.
			lp.leftMargin = itemMargin * i;
			item.setLayoutParams(lp);
			item.setBackgroundDrawable(itemDrawable);

			this.addView(item);
			// Registered when the second dot is added, because the gap can only be measured once
			// two dots are laid out. With fewer than two dots, itemSpacing keeps its earlier
			// value.
			if (this.getChildCount() == 2) {
				CustomIndicatorHome.this.getViewTreeObserver()
						.addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									@TargetApi(16)
									@Override
									public void onGlobalLayout() {
										CustomIndicatorHome.this.firstItemLeft = CustomIndicatorHome.this.getChildAt(0)
												.getLeft();
										CustomIndicatorHome.this.itemSpacing = CustomIndicatorHome.this.getChildAt(1)
												.getLeft()
												- CustomIndicatorHome.this.getChildAt(0).getLeft();

										// The listener removes itself after the first layout pass,
										// using the older method name below API 16.
										if (Build.VERSION.SDK_INT < 16) {
											CustomIndicatorHome.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									    } else{
									    	CustomIndicatorHome.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									    }
									}

								});
			}

		}

		// set indicator item
		indicator = new ImageView(context);
		RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
				indicatorWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: indicatorWidth,
				indicatorHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: indicatorHeight);
		// firstItemLeft holds whatever the last layout pass stored. The marker is added last so it
		// draws above the dots.
		ilp.leftMargin = firstItemLeft - (indicatorWidth / 2);
		ilp.rightMargin = firstItemLeft - (indicatorWidth / 2);

		indicator.setBackgroundDrawable(indicatorDrawable);

		indicator.setLayoutParams(ilp);
		this.addView(indicator);
	}

}
