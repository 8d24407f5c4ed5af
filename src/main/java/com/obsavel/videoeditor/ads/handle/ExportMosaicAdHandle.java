/*
 * Keeps one shared, ordered list of ad channels for the export mosaic placement. Each initAd call
 * takes the channel at the current index and passes that channel's id to the matching provider
 * singleton. setAdChannel installs a list supplied from outside. When no usable list is present,
 * getAdChannel falls back to the names in AdConfig.EXPORT_MOSAIC_CHANNEL_ADS with empty ids.
 * mAdListIndex moves forward once per attempt, inside the task posted to the main looper, so
 * repeated initAd calls walk the list once and then stop until something rewinds the index.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AvazuAdExportMosaic;
import com.obsavel.videoeditor.ads.BaiDuAdExportMosaic;
import com.obsavel.videoeditor.ads.BatMobiNativeAdExportMosaic;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExportMosaic;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ExportMosaicAdHandle {
    /**
     * Created lazily by getInstance, which checks and assigns without synchronization.
     */
    private static ExportMosaicAdHandle mIncentiveAdHandle;
    private Context mContext;
    private List<AdItem> mAdChannel;
    /**
     * Position of the next channel to try. setAdListIndex lets callers rewind it, for example to 0
     * to begin another pass over the list.
     */
    private int mAdListIndex = 0;
    private final static String TAG = "mosaic";

    private ExportMosaicAdHandle() {
        mContext = VideoEditorApplication.getInstance();
    }

    public static ExportMosaicAdHandle getInstance() {
        if (mIncentiveAdHandle == null) {
            mIncentiveAdHandle = new ExportMosaicAdHandle();
        }
        return mIncentiveAdHandle;
    }

    private String getAdChannelName() {
        // Reads the index without clamping it; initAd calls this only after checking that the
        // index is below the list size.
        AdItem adItem = getAdChannel().get(getAdListIndex());
        return adItem.getName();
    }

    private String getAdChannelId() {
        // An index at or past the end is clamped to 0, so the first channel's id is returned
        // instead of an exception.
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
            // A null argument leaves the current list as it is. An empty list makes upData return
            // null, which clears the field so getAdChannel rebuilds the defaults.
            mAdChannel = upData(adChannel);
        }
    }

    public List<AdItem> getAdChannel() {
        // A list with zero or one entries is topped up with every default name, each with an empty
        // id. With one entry A and defaults [X, Y], the result is [A, X, Y], so A is still tried
        // first.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.EXPORT_MOSAIC_CHANNEL_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.EXPORT_MOSAIC_CHANNEL_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    /** Starts a new pass over the channels from the first one. */
    public void onUpdateAd() {
        setAdListIndex(0);
        initAd();
    }

    public void initAd() {
        // 广告集合不为空时，所有广告渠道都已尝试过则终止
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }
        String adName;
        if (mAdChannel == null) {
            // With no list installed, names come straight from the AdConfig array, and the index
            // is bounded by that array's length.
            if (getAdListIndex() >= AdConfig.EXPORT_MOSAIC_CHANNEL_ADS.length) {
                return;
            }
            adName = AdConfig.EXPORT_MOSAIC_CHANNEL_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }

        MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_INIT_SHARE", "初始化广告为 ：" + adName);
        LogUtil.d(TAG, "获取去水印激励广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName);
        // If no list was installed, this call makes getAdChannel build the defaults, so a default
        // channel always gets an empty id.
        final String id = getAdChannelId();
        final String adn = adName;
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The index advances only when this task runs on the main thread, so an initAd
                // call made before then reads the same channel again. A name that matches no
                // branch still uses up an index.
                setAdListIndex(getAdListIndex() + 1);
                if (adn.equals("BAIDU")) {
                    BaiDuAdExportMosaic.getInstance().initAds(mContext, id);
                } else if (adn.equals("FACEBOOK")) {
                    FaceBookNativeAdExportMosaic.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), id);
                } else if (adn.equals("BATMOBI")) {
                    BatMobiNativeAdExportMosaic.getInstance().initAds(mContext, id);
                } else if (adn.equals("AVAZU")) {
                    AvazuAdExportMosaic.getInstance().initAd(mContext, id);
                }
            }
        });
    }

    /**
     * When the first two entries share a name, the second is moved to the end, so
     * [A1, A2, B] becomes [A1, B, A2] and the opening channel is not tried twice in a row. Only
     * positions 0 and 1 are examined, and the caller's list is changed in place before it is
     * copied.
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
