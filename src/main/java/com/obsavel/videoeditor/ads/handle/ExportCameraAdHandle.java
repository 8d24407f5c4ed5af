/*
 * Chooses the ad network for the share result page after a camera export and starts loading its
 * ad, moving one step through an ordered channel list on each call. mAdChannel comes from
 * setAdChannel, after the same reordering of the second entry, or is filled from
 * AdConfig.SHARE_CAMERA_ADS when it has fewer than two items. mAdListIndex is the shared cursor.
 * initAd reads the current channel, logs it, and posts a main-thread task that advances the cursor
 * and calls the matching loader.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdMobForShareInstallCameraAd;
import com.obsavel.videoeditor.ads.AdMobForShareInstallCameraAdDef;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.BaiduAdCameraShare;
import com.obsavel.videoeditor.ads.FaceBookAdCameraShare;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ExportCameraAdHandle
{
	private static ExportCameraAdHandle sExportCameraAdHandle;
	private List<AdItem> mAdChannel;
	private int mAdListIndex = 0;
	private Context mContext = VideoEditorApplication.getInstance();
	private final static String TAG = "ShareAdCamera";
	private ExportCameraAdHandle()
	{
	}
	public static  ExportCameraAdHandle getInstance()
	{
		if (sExportCameraAdHandle == null) {			
			sExportCameraAdHandle = new ExportCameraAdHandle();
		}
		return sExportCameraAdHandle;
	}

	private String getAdChannelName() {
		return getAdChannel().get(getAdListIndex()).getName();
	}
	private String getAdChannelId() {
		// A cursor past the end falls back to the id of entry 0.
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
	public List<AdItem> getAdChannel()
	{
		// A null, empty or one-item list is extended with every AdConfig.SHARE_CAMERA_ADS name,
		// each with an empty id, and any single configured item is kept in front.
		if(mAdChannel == null
				|| mAdChannel.size() == 0
				||mAdChannel.size() == 1)
		{
			if(mAdChannel==null)
			{
				mAdChannel = new ArrayList<AdItem>();
			}
			for(int i=0;i<AdConfig.SHARE_CAMERA_ADS.length;i++)
			{
				AdItem item = new AdItem();
				item.setName(AdConfig.SHARE_CAMERA_ADS[i]);
				item.setAd_id("");
				mAdChannel.add(item);
			}
		}
		return mAdChannel;
		
	}

	public void setAdChannel(List<AdItem> list) {
		if (list != null)
			mAdChannel =upData(list);
	}
	public void initAd() {
		// Until a list exists, bounds are checked against the default array, and afterwards
		// against the list, so calls made after the last channel do nothing.
		if(mAdChannel == null){
			if(getAdListIndex() >= AdConfig.SHARE_CAMERA_ADS.length){
				return;
			}
			
		}else{
			if(getAdListIndex() >= mAdChannel.size()){
				return;
			}
		}
		String adName = "";
		if(mAdChannel == null){
			adName = AdConfig.SHARE_CAMERA_ADS[getAdListIndex()];
		}else{
			adName = getAdChannelName();
		}
		MobclickAgent.onEvent(mContext, "ADS_SHARE_CAMERA_INIT", "初始化广告为 ："+adName);
		LogUtil.d(TAG, "获取分享结果页广告物料：次数="+getAdListIndex()+"广告渠道为="+adName);
		// The id is read now, from the same sequence the name came from. getAdChannel creates the
		// default list here if none was set.
		final String adId = getAdChannelId();
		final String name = adName;
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {				
				// The cursor moves on whether or not the name matches a branch, and names other
				// than the four below start nothing.
				setAdListIndex(getAdListIndex() + 1);
				if(name.equals("BAIDU")){
					BaiduAdCameraShare.getInstance().initAds(mContext,adId);
				}else if(name.equals("FACEBOOK")){
					// The Facebook loader also takes the placement id version from
					// AdTrafficControl.
					FaceBookAdCameraShare.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), adId);
				}else if(name.equals("ADMOB")){
					AdMobForShareInstallCameraAd.getInstance().initAds(mContext, adId);
				}else if(name.equals("ADMOB_DEF")){
					AdMobForShareInstallCameraAdDef.getInstance().initAds(mContext, adId);
				}
					
			}
		});
		
	}
	//如果第二个渠道跟第一个是同一个渠道，就把它移到末尾
	private List<AdItem> upData(List<AdItem> source)
	{
		// If the second entry's name equals the first's, [A, A, B] becomes [A, B, A]. The source
		// list is changed in place, and a fresh copy is returned.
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
