/*
 * Holds one shared, ordered list of ad channels for the face material placement and tries them one
 * at a time. setAdChannel installs a list from outside, and getAdChannel falls back to the names
 * in AdConfig.FACE_PRO_CHANNEL_ADS with empty ids. Each initAd call resolves the channel at
 * mAdListIndex, then posts a task to the main looper. That task advances the index and hands the
 * id to the provider singleton that matches the channel name. Once the index reaches the end of
 * the list, further initAd calls return at once.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AvazuAdFacePro;
import com.obsavel.videoeditor.ads.BaiDuAdFacePro;
import com.obsavel.videoeditor.ads.BatMobiNativeAdFacePro;
import com.obsavel.videoeditor.ads.FaceBookNativeAdFacePro;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceMaterialProAdHandle {
    /**
     * Created lazily by getInstance, which has no locking around the null check.
     */
    private static FaceMaterialProAdHandle mIncentiveAdHandle;
    private Context mContext;
    private List<AdItem> mAdChannel;
    /**
     * Counts the channels already attempted. It doubles as the position of the next one, and
     * callers can reset it through setAdListIndex.
     */
    private int mAdListIndex = 0;
    private final static String TAG = "faceProAd";

    private FaceMaterialProAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }

    public static FaceMaterialProAdHandle getInstance() {
        if (mIncentiveAdHandle == null) {
            mIncentiveAdHandle = new FaceMaterialProAdHandle();
        }
        return mIncentiveAdHandle;
    }

    private String getAdChannelName() {
        // Unclamped lookup; initAd reaches it only after confirming that the index is inside the
        // list.
        AdItem adItem = getAdChannel().get(getAdListIndex());
        return adItem.getName();
    }

    private String getAdChannelId() {
        // Falls back to entry 0 when the index is past the end, instead of throwing.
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
            // Null input is ignored. Empty input becomes null through upData, so getAdChannel
            // later regenerates the defaults.
            mAdChannel = upData(adChannel);
        }
    }

    public List<AdItem> getAdChannel() {
        // Zero or one entries count as too few. The default names are appended after any existing
        // entry, so a single installed channel A with defaults [X, Y] yields [A, X, Y].
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.FACE_PRO_CHANNEL_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.FACE_PRO_CHANNEL_ADS[i]);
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
            // Without an installed list, the AdConfig array is the source of names, so its length
            // is the limit on attempts.
            if (getAdListIndex() >= AdConfig.FACE_PRO_CHANNEL_ADS.length) {
                return;
            }
            adName = AdConfig.FACE_PRO_CHANNEL_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }

        LogUtil.d(TAG, "获取拍摄素材激励广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName);
        // May build the default list as a side effect, in which case the returned id is empty.
        final String id = getAdChannelId();
        final String adn = adName;
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The index moves only when the posted task runs, so two initAd calls queued
                // before it runs target the same channel. Unknown names still advance the index.
                setAdListIndex(getAdListIndex() + 1);
                if (adn.equals("BAIDU")) {
                    BaiDuAdFacePro.getInstance().initAds(mContext, id);
                } else if (adn.equals("FACEBOOK")) {
                    FaceBookNativeAdFacePro.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), id);
                } else if (adn.equals("BATMOBI")) {
                    BatMobiNativeAdFacePro.getInstance().initAds(mContext, id);
                } else if (adn.equals("AVAZU")) {
                    AvazuAdFacePro.getInstance().initAd(mContext, id);
                }
            }
        });
    }

    /**
     * If entries 0 and 1 have the same name, entry 1 is moved to the end. For example,
     * [A1, A2, B] becomes [A1, B, A2]. The list passed in is modified in place;
     * the method returns a new copy, or null for an empty list.
     */
    private List<AdItem> upData(List<AdItem> adChannel) {
        List<AdItem> adItems = null;

        if (adChannel != null && adChannel.size() != 0) {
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
            adItems = new ArrayList<>();
            adItems.addAll(adChannel);
        }
        return adItems;
    }

}
