/*
 * Chooses the ad network that serves the ad shown when leaving the home screen, and starts loading
 * its ad, taking one step through an ordered channel list on each call. The list comes from
 * setAdChannel, or is filled from AdConfig.EXITAPP_ADS when it holds fewer than two items, and
 * mAdListIndex is the cursor that all methods share. initAd reads the channel at the cursor and
 * reports it, then posts a main-thread task that advances the cursor and passes the id to the
 * matching network's loader.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdMobAdExitHome;
import com.obsavel.videoeditor.ads.AdTimingHomeExitAd;
import com.obsavel.videoeditor.ads.AdmobHomeExitInterstitialAd;
import com.obsavel.videoeditor.ads.AdmobHomeExitInterstitialAdDef;
import com.obsavel.videoeditor.ads.BaiduAdExitHome;
import com.obsavel.videoeditor.ads.BaiduInterstitialHomeExitAd;
import com.obsavel.videoeditor.ads.FaceBookAdExitHome;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ExitAdHandle
{
	private static ExitAdHandle mExitAdHandle;
	private List<AdItem> mAdChannel;
	private int mAdListIndex = 0;
	private Context mContext = VideoEditorApplication.getInstance();
	private final static String TAG = "ExitHome";

	/**
	 * Set to true only after an ADTIMING load has been started, and cleared at the start of every
	 * dispatched task.
	 */
	public boolean mAtmAdShow = false;

	/**
	 * In the shown code this flag is only ever cleared, at the start of each dispatched task.
	 */
	public boolean mAtmInterstitialAdShow = false;

	private ExitAdHandle()
	{

	}

	public static ExitAdHandle getInstance()
	{
		if (mExitAdHandle == null)
		{
			mExitAdHandle = new ExitAdHandle();
		}
		return mExitAdHandle;
	}

	private String getAdChannelName()
	{
		return getAdChannel().get(getAdListIndex()).getName();
	}

	private String getAdChannelId()
	{
		// A cursor past the end falls back to the first entry's id rather than throwing.
		return getAdChannel().get(
				getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAd_id();
	}

	public int getAdListIndex()
	{
		return mAdListIndex;
	}

	public void setAdListIndex(int mAdListIndex)
	{
		this.mAdListIndex = mAdListIndex;
	}

	public void setAdChannel(List<AdItem> list)
	{
		if (list != null)
			mAdChannel = upData(list);
	}

	public List<AdItem> getAdChannel()
	{
		// A null, empty or one-item list gets one AdItem with an empty id for each
		// AdConfig.EXITAPP_ADS name, so a single configured channel stays first and the defaults
		// follow it.
		if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1)
		{
			if (mAdChannel == null)
			{
				mAdChannel = new ArrayList<AdItem>();
			}
			for (int i = 0; i < AdConfig.EXITAPP_ADS.length; i++)
			{
				AdItem item = new AdItem();
				item.setName(AdConfig.EXITAPP_ADS[i]);
				item.setAd_id("");
				mAdChannel.add(item);
			}
		}
		return mAdChannel;

	}

	public void initAd()
	{
		// Once the cursor has passed every channel, further calls return here and start nothing.
		if(mAdChannel == null
				&& getAdListIndex() >= AdConfig.EXITAPP_ADS.length)
		{
			return;
		}
		if(mAdChannel != null
				&& getAdListIndex() >= mAdChannel.size())
		{
			return;
		}
		String adName = "";
		if(mAdChannel == null)
		{
			adName = AdConfig.EXITAPP_ADS[getAdListIndex()];
		}
		else
		{
			adName = getAdChannelName();
		}
		MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_HOME", "初始化广告为 ：" + adName);
		LogUtil.d(TAG, "获取退出广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName);
		// If no list was set, getAdChannel builds the default one here, so the name and the empty
		// id come from the same index of the same sequence.
		final String adId = getAdChannelId();
		final String name = adName;
		// The cursor advances only when this task runs, so two initAd calls made before it runs
		// both read the same channel.
		new Handler(mContext.getMainLooper()).post(new Runnable()
		{
            @Override
			public void run()
			{
				mAtmAdShow = false;
				mAtmInterstitialAdShow = false;
				// Advancing before dispatch means the next initAd, including the ADTIMING retry
				// below, moves to the following channel, and a name with an empty branch, such as
				// ADTIMING_SCREEN, just uses up its slot.
				setAdListIndex(getAdListIndex() + 1);
				if (name.equals("BAIDU"))
				{
					BaiduAdExitHome.getInstance().initAds(mContext, adId);
				}
				else if (name.equals("FACEBOOK"))
				{
					FaceBookAdExitHome.getInstance().initNativeAd(mContext, adId);
				}
				else if (name.equals("ADMOB"))
				{
					AdMobAdExitHome.getInstance().initAds(mContext, adId);
				}
				else if (name.equals("BAIDU_SCREEN"))
				{
					BaiduInterstitialHomeExitAd.getInstance().initAds(mContext,
							adId);
				}
				else if (name.equals("ADMOB_SCREEN"))
				{
					AdmobHomeExitInterstitialAd.getInstance()
							.initInterstitialAd(mContext, adId);
				}
				else if (name.equals("ADMOB_DEF_SCREEN"))
				{
					AdmobHomeExitInterstitialAdDef.getInstance()
							.initInterstitialAd(mContext, adId);
				}
				else if (name.equals("ADTIMING_SCREEN"))
				{

				}
				else if (name.equals("ADTIMING"))
				{
					if (VideoEditorApplication.getInstance().adTimingInitialized)
					{
						AdTimingHomeExitAd.getInstance().onLoadAd(mContext, adId);
						mAtmAdShow = true;
					}
					else
					{
						// When the ADTIMING SDK is not ready, the code moves straight on to the
						// next channel, already on the main thread.
						initAd();
					}
				}

			}
		});

	}
    //如果第二个渠道跟第一个是同一个渠道，就把它移到末尾
	private List<AdItem> upData(List<AdItem> source)
	{
		// Only index 1 is compared with index 0, so [A, A, B] becomes [A, B, A] while [A, A, A]
		// stays the same. The passed list is reordered in place, and a new ArrayList copy of it is
		// returned.
		AdItem changeItem = null; 
		for(int i = 0; i < source.size(); i++)
		{
			if(i == 0)
			{
				changeItem = source.get(0);
			}
			if(i == 1)
			{
				if(source.get(i).getName().equals(changeItem.getName()))
				{
					changeItem = source.remove(i);
					source.add(changeItem);									
				}					
			}
		}
	List<AdItem> ad = new ArrayList<AdItem>();
		ad.addAll(source);
                return ad;
        }
}
