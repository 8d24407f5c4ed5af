/*
 * Manages one shared, ordered list of home interstitial ad channels and starts them one at a time.
 * setAdChannel installs a list, and getAdChannel pads a missing or too-short list with names from
 * AdConfig.INTERSTITIAL_ADS. Each initAd call picks the channel at mAdListIndex, then posts a task
 * to the main looper. That task passes the id to the matching provider singleton and then advances
 * the index. After every channel has been tried, initAd does nothing until the index is reset.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AdmobInterstitialAdForHome;
import com.obsavel.videoeditor.ads.BaiduInterstitialAdForHome;
import com.obsavel.videoeditor.ads.BatMobiInterstitialForHome;
import com.obsavel.videoeditor.ads.FaceBookInterstitialAdForHome;

import java.util.ArrayList;
import java.util.List;

public class HomeInterstitialAdHandle {
    /**
     * Lazily created in getInstance without synchronization.
     */
    private static HomeInterstitialAdHandle mMaterialStoreAdHandle;
    private Context mContext;
    private Handler mHandler;
    private List<AdItem> mAdChannel;
    /**
     * Index of the next channel to start; it can be reset through setAdListIndex.
     */
    private int mAdListIndex = 0;

    private HomeInterstitialAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }

    public static HomeInterstitialAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new HomeInterstitialAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    private String getAdChannelName() {
        // No bounds clamp here; initAd guards the index before calling it.
        AdItem adItem = getAdChannel().get(getAdListIndex());
        return adItem.getName();
    }

    private String getAdChannelId() {
        // An index past the end falls back to entry 0.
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
        // The argument must be non-null, because upData calls size() on it without a check. An
        // empty list is stored as an empty copy, which getAdChannel then fills with defaults.
        mAdChannel = upData(adChannel);
    }

    public List<AdItem> getAdChannel() {
        // Zero or one entries get every default name appended with an empty id, keeping any
        // existing entry first.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.INTERSTITIAL_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.INTERSTITIAL_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }

        return mAdChannel;
    }

    public void initAd() {
        // 广告集合不为空时，所有广告渠道都已尝试过则终止
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }
        String adName;
        if (mAdChannel == null) {
            // With no installed list, names are read from the AdConfig array, and its length
            // limits the attempts.
            if (getAdListIndex() >= AdConfig.INTERSTITIAL_ADS.length) {
                return;
            }
            adName = AdConfig.INTERSTITIAL_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }

        MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT", "初始化广告为 ：" + adName);
        final String adn = adName;
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Here the id is looked up when the task runs, not when initAd is called, so it
                // reflects the index at that moment and getAdChannel may build the defaults first.
                if (adn.equals("ADMOB")) {
                    AdmobInterstitialAdForHome.getInstance().initInterstitialAd(mContext, getAdChannelId());
                } else if (adn.equals("BATMOBI")) {
                    BatMobiInterstitialForHome.getInstance().initAds(mContext, getAdChannelId());
                } else if (adn.equals("FACEBOOK")) {
                    FaceBookInterstitialAdForHome.getInstance().initInterstitialAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), getAdChannelId());
                } else if (adn.equals("BAIDU")) {
                    BaiduInterstitialAdForHome.getInstance().initAds(mContext, getAdChannelId());
                }
                // The index advances after the provider call rather than before it, so the lookups
                // above still see the current channel's entry.
                setAdListIndex(getAdListIndex() + 1);
            }
        });
    }

    /**
     * When the first two entries share a name, the second is moved to the end.
     * For example, [A1, A2, B] becomes [A1, B, A2]. The caller's list is modified, then a copy is
     * returned.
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

}
