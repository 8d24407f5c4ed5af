/*
 * Chooses the home screen's app-wall channel from mAdChannel at mAdListIndex, falling back to
 * AdConfig.HOME_APP_WALL, and stores that choice in AdConfigPrefs. Only the MOBVISTA channel also
 * triggers a wall preload. The cursor is never advanced here, so repeated initAd calls pick the
 * same channel until setAdListIndex changes it.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.MobvistaWallUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeWallAdHandle {
	private static HomeWallAdHandle mExitAdHandle;
	private List<AdItem> mAdChannel;
	private int mAdListIndex = 0;
	private Context mContext = VideoEditorApplication.getInstance();
	private HomeWallAdHandle()
	{
		
	}
	public static HomeWallAdHandle getInstance()
	{
		if(mExitAdHandle == null)
		{
			mExitAdHandle = new HomeWallAdHandle();
		}
		return mExitAdHandle;
	}

	private String getAdChannelName() {
		return getAdChannel().get(getAdListIndex()).getName();
	}
	private String getAdChannelId() {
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
		// The list is stored as given, without reordering, and a null argument clears it, so
		// initAd then reads names from the default array.
		mAdChannel = list;
	}
	
	public List<AdItem> getAdChannel()
	{
		// A single-item list is kept as it is, and defaults are added only to a null or empty
		// list.
		if(mAdChannel == null
				|| mAdChannel.size() == 0)
		{
			if(mAdChannel==null)
			{
				mAdChannel = new ArrayList<AdItem>();
			}
			for(int i=0;i<AdConfig.HOME_APP_WALL.length;i++)
			{
				AdItem item = new AdItem();
				item.setName(AdConfig.HOME_APP_WALL[i]);
				item.setAd_id("");
				mAdChannel.add(item);
			}
		}
		return mAdChannel;
		
	}
	public void initAd() {
		
		String adName = "";
		// Without a list, a cursor past the default array ends the call before anything is saved.
		if(mAdChannel == null){
			if(getAdListIndex() >= AdConfig.HOME_APP_WALL.length){
				return;
			}
			adName = AdConfig.HOME_APP_WALL[getAdListIndex()];
		}else{
			adName = getAdChannelName();
		}
		LogUtil.d("wall", "首页应用墙配比：" + adName);	
		
		// The name is saved before the MOBVISTA check, so the chosen channel is recorded whatever
		// its name.
		AdConfigPrefs.saveHomeWallChannel(mContext,adName);
		if(adName.equals("MOBVISTA")){
			PreloadMobvistaWall();
		}
		
	}
	private void PreloadMobvistaWall(){
		MobvistaWallUtil.preloadWall();
	}
}
