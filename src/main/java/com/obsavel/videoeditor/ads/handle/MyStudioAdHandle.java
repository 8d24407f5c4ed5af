/*
 * Walks the networks of the two ads in My Studio (video list and draft list). Baidu and AdTiming
 * load both slots at once; each slot marks its failure here, and the second failure of the pair
 * moves on to the next network.
 */
package com.obsavel.videoeditor.ads.handle;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdTimingMyDraft;
import com.obsavel.videoeditor.ads.AdTimingMyVideo;
import com.obsavel.videoeditor.ads.AvazuAdMyStudio;
import com.obsavel.videoeditor.ads.BaiduAdMyDraft;
import com.obsavel.videoeditor.ads.BaiduAdMyVideo;

public class MyStudioAdHandle extends AdChannelHandle {

    private static MyStudioAdHandle instance;

    public boolean mBaiduMyVideoError = false;
    /** The Baidu draft slot failed. */
    public boolean mBaiduMyVideoDraft = false;
    public boolean mAtmMyVideoError = false;
    public boolean mAtmMyDraftError = false;

    public static MyStudioAdHandle getInstance() {
        if (instance == null) {
            instance = new MyStudioAdHandle();
        }
        return instance;
    }

    @Override
    protected String[] getAdChannel() {
        return AdConfig.MY_STUDIO_ADS;
    }

    @Override
    protected void loadAd(String channelName, String adId) {
        if (channelName.equals("BAIDU")) {
            mBaiduMyVideoError = false;
            mBaiduMyVideoDraft = false;
            BaiduAdMyVideo.getInstance().initAds(mContext, adId);
            BaiduAdMyDraft.getInstance().initAds(mContext, adId);
        } else if (channelName.equals("AVAZU")) {
            AvazuAdMyStudio.getInstance().initAd(mContext, adId);
        } else if (channelName.equals("ADTIMING")) {
            mAtmMyVideoError = false;
            mAtmMyDraftError = false;
            AdTimingMyVideo.getInstance().onLoadAd(mContext, adId);
            AdTimingMyDraft.getInstance().onLoadAd(mContext, adId);
        }
    }
}
