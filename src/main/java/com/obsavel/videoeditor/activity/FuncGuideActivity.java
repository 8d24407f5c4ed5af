package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.guide.GuideFragment;
import com.obsavel.videoeditor.listener.IndicatorPageListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.view.CustomIndicatorHome;

public class FuncGuideActivity extends BaseActivity {
	private ViewPager viewPager;
	private CustomIndicatorHome indicator;
	private Context context;
	private GuideFragment guideFragment;

	private int previousPage=0;
	private long pageStartTime=0;
	private long activityStartTime=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_func_guide);
		pageStartTime=System.currentTimeMillis();
		activityStartTime=System.currentTimeMillis();
		context = this;
		initViews();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				LogUtil.info("FuncGuideFragmentss", "onPageSelected="+position);
				long currentPageEndTime=System.currentTimeMillis();
				// report the stay time of the page that was just left
				if(position==0){
					reportPageStay(1, pageStartTime, currentPageEndTime);
				}else if(position==1){
					if(previousPage == 0){
						reportPageStay(0, pageStartTime, currentPageEndTime);
					}else{
						reportPageStay(2, pageStartTime, currentPageEndTime);
					}
				}else if(position==2){
					reportPageStay(1, pageStartTime, currentPageEndTime);
				}
				previousPage = position;
				pageStartTime=currentPageEndTime;
				if ((position==2)&&(guideFragment!=null)){
					guideFragment.onPageShown();
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {


			}
		});
	}

	private void initViews() {

		indicator = (CustomIndicatorHome)findViewById(R.id.func_guide_indicator);
		viewPager = (ViewPager) findViewById(R.id.func_guide_viewpager);
		int guidePageCount = GuideFragment.getPageCount(AdStatusUtil.getGuideStatus(this));
		indicator.setCount(guidePageCount);
		GuidePagerAdapter adapter = new GuidePagerAdapter(this,
				getSupportFragmentManager(),guidePageCount);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new IndicatorPageListener(guideFragment,this,indicator));
		if (guidePageCount<=1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
		}

		TextView skip = (TextView)findViewById(R.id.btn_skip);
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context,"GUIDE_CLICK_SKIP");
				finish();
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		long activityStayTime=System.currentTimeMillis()-activityStartTime;
		if(activityStayTime<=3000){
			MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_0S_3S");
		}else if(activityStayTime<=6000){
			MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_3S_6S");
		}else if(activityStayTime<=9000){
			MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_6S_9S");
		}else{
			MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_9S_MORE");
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
	}

	public class GuidePagerAdapter extends FragmentStatePagerAdapter {
		private Context context;
		int count;

		public GuidePagerAdapter(Context context, FragmentManager fm,int count) {
			super(fm);
			this.context = context;
			this.count = count;
		}

		@Override
		public Fragment getItem(int position) {
			if(position==2)
			{
				guideFragment=GuideFragment.newInstance(position);
				return guideFragment;
			}
			else {
		    return GuideFragment.newInstance(position);
			}	
		    	
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			Object item = super.instantiateItem(container, position);
			if (position == 2) {
				guideFragment = (GuideFragment) item;
			}
			return item;
		}
	}

	//region 获取页面停留区间
	private void reportPageStay(int page, long pageStartTime, long pageEndTime){
		//页面1停留时间
		if(page == 0){
			if(getStayBucket(pageStartTime, pageEndTime)==0){
				MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_0S_3S");
			}else if(getStayBucket(pageStartTime, pageEndTime)==1){
				MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_3S_6S");
			}else if(getStayBucket(pageStartTime, pageEndTime)==2){
				MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_6S_9S");
			}else{
				MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_9S_MORE");
			}
		}else if(page == 1){
			//页面2停留时间
			if(getStayBucket(pageStartTime, pageEndTime)==0){
				MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_0S_3S");
			}else if(getStayBucket(pageStartTime, pageEndTime)==1){
				MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_3S_6S");
			}else if(getStayBucket(pageStartTime, pageEndTime)==2){
				MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_6S_9S");
			}else{
				MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_9S_MORE");
			}
		}else if (page == 2){
			//页面3停留时间
			if(getStayBucket(pageStartTime, pageEndTime)==0){
				MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_0S_3S");
			}else if(getStayBucket(pageStartTime, pageEndTime)==1){
				MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_3S_6S");
			}else if(getStayBucket(pageStartTime, pageEndTime)==2){
				MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_6S_9S");
			}else{
				MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_9S_MORE");
			}
		}
	}

	private int getStayBucket(long start, long end){
		long interval = end - start;
		if(interval <= 3000){
			return 0;
		}else if(interval <= 6000){
			return 1;
		}else if(interval <= 9000){
			return 2;
		}
		return 3;
	}
	//endregion
}
