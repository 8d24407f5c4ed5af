/*
 * Shows a swipeable guide of GuideFragment pages with an indicator, and the page count comes from
 * GuideFragment for the current ad status. The adapter keeps a reference to the fragment at
 * position 2, updated whenever that page is created or restored, so onPageSelected can tell it
 * that it has become visible. The indicator follows scroll offsets, is hidden when there is at
 * most one page and becomes invisible on reaching position 3.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.guide.GuideFragment;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.view.CustomIndicatorHome;

public class EditGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private CustomIndicatorHome indicator;
    private GuideFragment guideFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_guide);

        initViews();
    }

    private void initViews() {
        indicator = (CustomIndicatorHome) findViewById(R.id.guide_indicator);

        // The same count sizes both the indicator and the adapter, so indicator and pages stay in
        // step.
        int pageCount = GuideFragment.getPageCount(AdStatusUtil.getAdStatus(this));
        indicator.setCount(pageCount);

        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        pagerAdapter = new GuidePagerAdapter(this, getSupportFragmentManager(), pageCount);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (pageCount <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset runs from 0 to 1 between position and position + 1, so the indicator
        // slides with the finger instead of jumping per page.
        indicator.scrollIndicator(position, positionOffset);
    }

    @Override
    public void onPageSelected(int current) {
        if (current == 3) {
            indicator.setVisibility(View.INVISIBLE);
        }
        if (current == 2) {
            // The null guard covers the case where page 2 was never instantiated.
            if (guideFragment != null) {
                guideFragment.onPageShown();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    class GuidePagerAdapter extends FragmentStatePagerAdapter {
        private Context context;
        int pageCount;

        public GuidePagerAdapter(Context context, FragmentManager fm, int pageCount) {
            super(fm);
            this.context = context;
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 2 is remembered so onPageSelected can reach it, and every other position
            // gets a fresh fragment that is not tracked.
            if(position == 2) {
                guideFragment = GuideFragment.newInstance(position);
                return guideFragment;
            }
            return GuideFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter returns either a fragment from getItem or one restored
            // from saved state. Capturing position 2 here keeps guideFragment pointing at the live
            // fragment after recreation, which getItem alone would miss.
            Object item = super.instantiateItem(container, position);
            if (position == 2) {
                guideFragment = (GuideFragment) item;
            }
            return item;
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
