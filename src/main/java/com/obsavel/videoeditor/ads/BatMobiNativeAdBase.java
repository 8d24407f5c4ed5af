/*
 * The BatMobi native ad of one placement (the subclasses below: export, GIF, mosaic, material,
 * watermark, full screen, exit, face pro, VIP promotion). initAds resolves the unit id once (the
 * given one, else AdIdProvider's for the placement) and asks for AD_NUMBER ads; getNextNativeAd
 * hands them out one at a time and ad_number counts those left, so a dialog reloads when it
 * reaches 0. When no ad comes, onNoAd lets the placement's handle ask its next network. A click
 * marks isOnClicked, which the install receivers read when the advertised app is installed.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.BatAdBuild;
import com.mnt.BatAdType;
import com.mnt.BatNativeAd;
import com.mnt.BatSDK;
import com.mnt.IAdListener;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads2.AdIdProvider;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

public abstract class BatMobiNativeAdBase {

    private static final int AD_NUMBER = 5;

    private final String TAG;
    private Context mContext;
    private boolean isLoaded = false;
    private List<Ad> mAds;
    /** Ads loaded and not yet handed out. */
    public int ad_number = 0;
    public String mBatMobiID = "";
    public BatNativeAd mBatNativeAd;
    public boolean isOnClicked = false;

    /** @param placementKey the placement's key in AdIdProvider, e.g. "1080P_moti" */
    protected BatMobiNativeAdBase(String placementKey) {
        TAG = placementKey;
    }

    /** Called when the load brought no ad. */
    protected abstract void onNoAd();

    public void initAds(Context context, String batMobiId) {
        mContext = context;
        mBatMobiID = mBatMobiID.equals("") ? getAdId(batMobiId, AdIdProvider.getInstance().getAdUnitId(TAG)) : mBatMobiID;
        LogUtil.d(TAG, "batmobi id=" + mBatMobiID);
        BatSDK.load(new BatAdBuild.Builder(context, mBatMobiID, BatAdType.NATIVE.getType(), mAdListener)
                .setAdsNum(AD_NUMBER)
                .setCreatives(Ad.AD_CREATIVE_SIZE_320X200)
                .build());
    }

    private IAdListener mAdListener = new IAdListener() {
        @Override
        public void onAdLoadFinish(Object ad) {
            if (ad instanceof BatNativeAd) {
                mBatNativeAd = (BatNativeAd) ad;
                mAds = mBatNativeAd.getAds();
                ad_number = mAds.size();
                LogUtil.d(TAG, "batmobi loaded " + ad_number);
                setIsLoaded(ad_number > 0);
                if (ad_number == 0) {
                    onNoAd();
                }
            }
        }

        @Override
        public void onAdError(AdError adError) {
            LogUtil.d(TAG, "batmobi onAdError " + adError.getMsg());
            setIsLoaded(false);
            onNoAd();
        }

        @Override
        public void onAdClicked() {
            LogUtil.d(TAG, "batmobi onAdClicked");
            isOnClicked = true;
            VideoEditorApplication.getInstance().adClicked = true;
            mContext.startService(new Intent(mContext, AdsService.class));
        }
    };

    /** The next ad not yet handed out, or null when none is left. */
    public Ad getNextNativeAd() {
        if (mAds == null || ad_number == 0) {
            return null;
        }
        Ad ad = mAds.get(mAds.size() - ad_number);
        ad_number--;
        return ad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private String getAdId(String adId, String defaultId) {
        return (adId == null || adId.equals("")) ? defaultId : adId;
    }
}
