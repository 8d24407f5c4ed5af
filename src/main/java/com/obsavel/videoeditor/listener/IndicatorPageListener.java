/*
 * Forwards every scroll step of a ViewPager to a CustomIndicatorHome so that the indicator follows
 * the swipe. Page selection and scroll-state changes are ignored, and the fragment and context
 * given to the constructor are not kept.
 */
package com.obsavel.videoeditor.listener;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.obsavel.videoeditor.guide.GuideFragment;
import com.obsavel.videoeditor.view.CustomIndicatorHome;

/**
 * Moves the guide's page indicator with the swipe.
 */
public class IndicatorPageListener implements ViewPager.OnPageChangeListener {

    private final CustomIndicatorHome indicator;

    public IndicatorPageListener(GuideFragment guideFragment, Context context, CustomIndicatorHome indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager passes the left-hand page and the fraction moved toward the next one, e.g. 1
        // and 0.5 halfway between pages 1 and 2.
        indicator.scrollIndicator(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
