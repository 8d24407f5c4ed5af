/*
 * Rotates through a shared list of full screen ad channels, requesting one channel per initAd
 * call. Unlike a single pass, the index wraps back to 0 after the last channel, so channels are
 * cycled. mLoadNumber caps the total number of attempts, and per-channel counters limit how often
 * the two AdMob channels are used. When an AdMob channel is over its limit, the posted task calls
 * initAd again at once to move on to the next channel. isAdSuccess reports whether any provider
 * singleton currently has a loaded ad.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdMobForFullScreenInstallAd;
import com.obsavel.videoeditor.ads.AdMobForFullScreenInstallAdDef;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AvazuAdFullScreen;
import com.obsavel.videoeditor.ads.BaiduAdFullScreen;
import com.obsavel.videoeditor.ads.BatMobiAdFullScreen;
import com.obsavel.videoeditor.ads.FaceBookAdFullScreen;
import com.obsavel.videoeditor.ads.FaceBookAdFullScreenDef;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FullScreenAdHandle {
    private static FullScreenAdHandle mExitAdHandle;
    private Context mContext;
    private List<AdItem> mAdChannel;
    private int mAdListIndex = 0;
    private final static String TAG = "FullScreenAD";
    /**
     * Incremented each time the ADMOB channel is requested. Once it exceeds 2, which means after
     * three requests, that channel is skipped.
     */
    public int mAdMobNumber = 0;
    /**
     * Counter for ADMOB_DEF, with the same limit of three requests as mAdMobNumber.
     */
    public int mAdMobDefNumber = 0;
    public boolean isFristUpdataOver = true;
    /**
     * Counts every initAd call, including the re-entrant calls made when an AdMob channel is
     * skipped. Calls after the 201st return immediately, which also ends any skip chain.
     */
    public int mLoadNumber = 0;

    private FullScreenAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }

    public static FullScreenAdHandle getInstance() {
        if (mExitAdHandle == null) {
            mExitAdHandle = new FullScreenAdHandle();
        }
        return mExitAdHandle;
    }

    private String getAdChannelName() {
        AdItem adItem = getAdChannel().get(getAdListIndex());
        return adItem.getName();
    }

    private String getAdChannelId() {
        AdItem adItem = getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex());
        return adItem.getAd_id();
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int mAdListIndex) {
        this.mAdListIndex = mAdListIndex;
    }

    public void setAdChannel(List<AdItem> adChannel) {
        if (adChannel != null) {
            mAdChannel = upData(adChannel);

        }
    }

    public List<AdItem> getAdChannel() {
        // One or zero entries are padded with all names from AdConfig.FULL_SCREEN_ADS, each with
        // an empty id, after any existing entry.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.FULL_SCREEN_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.FULL_SCREEN_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }

        return mAdChannel;
    }

    public void initAd() {
        if (mLoadNumber > 200) {
            return;
        }
        mLoadNumber++;
        // Reaching the end resets the index to 0, so this class loops over its channels where the
        // other handles stop.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            setAdListIndex(0);// 广告物料重置,可以循环播发广告渠道
        }
        String adName;
        if (mAdChannel == null) {
            // The wrap above applies only to an installed list. Without one, the index is checked
            // against the AdConfig array and attempts stop at its end.
            if (getAdListIndex() >= AdConfig.FULL_SCREEN_ADS.length) {
                return;
            }
            adName = AdConfig.FULL_SCREEN_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }

        LogUtil.log(TAG, "获取导出视频页广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName + "index=" + getAdListIndex());
        LogUtil.log(TAG, "广告渠道为：" + adName + " mLoadNumber" + mLoadNumber);
        // Builds the default list first if none is installed, so default channels carry empty ids.
        final String id = getAdChannelId();
        final String adn = adName;
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LogUtil.log(TAG, "轮播次数：" + getAdListIndex());
                // Advances before dispatching, so when an AdMob branch calls initAd below, that
                // call already points at the following channel.
                setAdListIndex(getAdListIndex() + 1);
                if (adn.equals("BAIDU")) {
                    BaiduAdFullScreen.getInstance().initAds(mContext, id);
                } else if (adn.equals("FACEBOOK")) {
                    FaceBookAdFullScreen.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), id);
                } else if (adn.equals("FACEBOOK_DEF")) {
                    FaceBookAdFullScreenDef.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), id);
                } else if (adn.equals("BATMOBI")) {
                    BatMobiAdFullScreen.getInstance().initAds(mContext, id);
                } else if (adn.equals("ADMOB")) {
                    // Once three requests have been used, this branch calls initAd again instead
                    // of loading. Each re-entry still counts against mLoadNumber.
                    if (mAdMobNumber > 2) {
                        initAd();
                        return;
                    }
                    mAdMobNumber++;
                    AdMobForFullScreenInstallAd.getInstance().initAds(mContext, id);
                } else if (adn.equals("ADMOB_DEF")) {
                    // Same skip rule for ADMOB_DEF, tracked by its own counter.
                    if (mAdMobDefNumber > 2) {
                        initAd();
                        return;
                    }
                    mAdMobDefNumber++;
                    AdMobForFullScreenInstallAdDef.getInstance().initAds(mContext, id);
                } else if (adn.equals("AVAZU")) {
                    AvazuAdFullScreen.getInstance().initAd(mContext, id);
                }
            }
        });
    }


    /**
     * Unlike the other handles, there is no empty check here: an empty input returns an empty
     * copy, and null input fails on size(). If entries 0 and 1 share a name, entry 1 is moved
     * to the end, so [A1, A2, B] becomes [A1, B, A2].
     */
    private List<AdItem> upData(List<AdItem> adChannel) {
        AdItem adItem = null;
        for (int i = 0; i < adChannel.size(); i++) {
            if (i == 0) {
                adItem = adChannel.get(0);
            } else if (i == 1) {
                AdItem temp = adChannel.get(1);
                if (temp.getName().equals(adItem.getName())) {
                    adChannel.remove(1);
                    adChannel.add(temp);
                }
            }
        }
        List<AdItem> adItems = new ArrayList<>();
        adItems.addAll(adChannel);
        return adItems;
    }


    /**
     * 查看是否有任一全屏广告已加载
     *
     * @return 广告是否已加载
     */
    public boolean isAdSuccess() {
        // Checks the providers in this order and stops at the first that reports isLoaded as true.
        return BaiduAdFullScreen.getInstance().isLoaded() ||
                FaceBookAdFullScreen.getInstace().isLoaded() ||
                FaceBookAdFullScreenDef.getInstace().isLoaded() ||
                BatMobiAdFullScreen.getInstance().isLoaded() ||
                AdMobForFullScreenInstallAd.getInstance().isLoaded() ||
                AdMobForFullScreenInstallAdDef.getInstance().isLoaded() ||
                AvazuAdFullScreen.getInstance().isLoaded();
    }

}
