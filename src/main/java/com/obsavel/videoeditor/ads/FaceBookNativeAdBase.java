/*
 * The Facebook native ad of one placement (the subclasses below: GIF, mosaic, material,
 * watermark, full screen). initNativeAd resolves the placement id once (the given one, else the
 * placement's built-in one) and loads one ad. When no ad comes, onNoAd lets the placement's handle
 * ask its next network. A click marks isOnClicked, which AppInstallReceiver reads when the
 * advertised app is installed.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

public abstract class FaceBookNativeAdBase {

    private final String TAG;
    private final String PLACEMENT_ID_NORMAL;
    private Context mContext;
    private NativeAd mNativeAd;
    private boolean isLoaded = false;
    public String mPalcementId = "";
    public boolean isOnClicked = false;

    protected FaceBookNativeAdBase(String tag, String defaultPlacementId) {
        TAG = tag;
        PLACEMENT_ID_NORMAL = defaultPlacementId;
    }

    /** Called when the load brought no ad. */
    protected abstract void onNoAd();

    /**
     * @param adButtonType AdTrafficControl's placement id version; the built-in id serves every
     * version
     */
    public void initNativeAd(Context context, int adButtonType, String placementId) {
        mContext = context;
        mPalcementId = mPalcementId.equals("") ? getAdId(placementId, PLACEMENT_ID_NORMAL) : mPalcementId;
        LogUtil.d(TAG, "facebook initNativeAd mPlacementId:" + mPalcementId);
        setLoaded(false);
        mNativeAd = new NativeAd(context, mPalcementId);
        mNativeAd.setAdListener(mAdListener);
        mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            LogUtil.d(TAG, "facebook onError " + adError.getErrorMessage());
            setLoaded(false);
            onNoAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (mNativeAd != null && mNativeAd == ad) {
                LogUtil.d(TAG, "facebook onAdLoaded");
                setLoaded(true);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.d(TAG, "facebook onAdClicked");
            isOnClicked = true;
            VideoEditorApplication.getInstance().adClicked = true;
            mContext.startService(new Intent(mContext, AdsService.class));
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    /** The latest ad, loaded or not; isLoaded tells which. */
    public NativeAd getNextNativeAd() {
        return mNativeAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private String getAdId(String adId, String defaultId) {
        return (adId == null || adId.equals("")) ? defaultId : adId;
    }
}
