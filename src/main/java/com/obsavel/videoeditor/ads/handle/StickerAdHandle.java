/*
 * Chooses the ad network for the material list and starts loading its native ad, stepping once
 * through an ordered channel list on each call. The list is set through setAdChannel, with the
 * same reordering of the second entry, or is filled from AdConfig.STICKER_CLICK_ADS when it has
 * fewer than two items. initAd posts the load to the main thread, and isAdSuccess reports whether
 * either sticker loader has an ad ready.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.BaiduAdSticker;
import com.obsavel.videoeditor.ads.FaceBookAdSticker;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerAdHandle
{
	private static StickerAdHandle mStickerAdHandle;
	private List<AdItem> mAdChannel;
	private int mAdListIndex = 0;
	private Context mContext = VideoEditorApplication.getInstance();
	private StickerAdHandle()
	{
	}
	public static  StickerAdHandle getInstance()
	{
		if (mStickerAdHandle == null) {			
			mStickerAdHandle = new StickerAdHandle();
		}
		return mStickerAdHandle;
	}

	private String getAdChannelName() {
		return getAdChannel().get(getAdListIndex()).getName();
	}
	private String getAdChannelId() {
		// A cursor at or beyond the list size falls back to entry 0.
		return getAdChannel().get(
				getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex())
				.getAd_id();
	}

	public int getAdListIndex() {
		return mAdListIndex;
	}

	public void setAdListIndex(int mAdListIndex) {
		this.mAdListIndex = mAdListIndex;
	}
	
	public void setAdChannel(List<AdItem>  list) {
		if (list != null)
			mAdChannel =upData(list);
	}
	public List<AdItem> getAdChannel()
	{
		// A null, empty or one-item list is extended with every AdConfig.STICKER_CLICK_ADS name,
		// each with an empty id.
		if(mAdChannel == null
				|| mAdChannel.size() == 0
				||mAdChannel.size() == 1)
		{
			if(mAdChannel==null)
			{
				mAdChannel = new ArrayList<AdItem>();
			}
			for(int i=0;i<AdConfig.STICKER_CLICK_ADS.length;i++)
			{
				AdItem item = new AdItem();
				item.setName(AdConfig.STICKER_CLICK_ADS[i]);
				item.setAd_id("");
				mAdChannel.add(item);
			}
		}
		return mAdChannel;
		
	}

	public void initAd() {
		// Calls made after the last channel return here without logging or loading.
		if(mAdChannel == null){
			if(getAdListIndex() >= AdConfig.STICKER_CLICK_ADS.length){
				return;
			}
			
		}else{
			if(getAdListIndex() >= mAdChannel.size()){
				return;
			}
		}
		String adName = "";
		if(mAdChannel == null){
			adName = AdConfig.STICKER_CLICK_ADS[getAdListIndex()];
		}else{
			adName = getAdChannelName();
		}
		MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_LIST_INIT", "初始化广告为 ："+adName);
		LogUtil.log("video_show_ad_log", "获取素材列表广告物料：" + "次数=" + getAdListIndex()
				+ "广告渠道为=" + adName);	
		LogUtil.d("materialList", "==="+adName);
		final String name = adName;
		// The id is read inside this task, before the cursor moves, so it matches the channel
		// named above unless setAdListIndex runs in between.
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (name.equals("FACEBOOK")) {					
					FaceBookAdSticker.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(),getAdChannelId());
				} else if (name.equals("BAIDU")) {
					BaiduAdSticker.getInstance().initAds(mContext, getAdChannelId());
				}
				// The cursor is advanced after the load call, and a name other than FACEBOOK or
				// BAIDU starts nothing but still uses its slot.
				setAdListIndex(getAdListIndex() + 1);
			}
		});
		
	}
	//如果第二个渠道跟第一个是同一个渠道，就把它移到末尾
	private List<AdItem> upData(List<AdItem> source)
	{
		// Only entry 1 is compared with entry 0, so [A, A, B] becomes [A, B, A]. The source list
		// is reordered in place, and a copy of it is returned.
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
	
	/**
	 * Returns true when either loader reports a loaded ad, whichever channel initAd chose.
	 */
	public boolean isAdSuccess() {
		return FaceBookAdSticker.getInstace().isLoaded() || BaiduAdSticker.getInstance().isLoaded();
	}
}
