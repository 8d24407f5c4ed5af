/*
 * Wraps a Mintegral rewarded video handler that grants watermark removal. initAds resolves the
 * placement, builds the handler and registers this object as its listener. The listener callbacks
 * keep the isLoaded flag in step with the video. showAds plays the video; a fully watched one
 * records the removal in AdConfigPrefs and posts "ad_remove_water" on the default EventBus. Load
 * failures call WaterMarkAdHandle.initAd, and each close calls the handler's a method again, as
 * initAds does.
 */
package com.obsavel.videoeditor.ads;

import android.app.Activity;
import android.content.Context;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ads.handle.WaterMarkAdHandle;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class MobvistaRewardedAdWaterMark implements RewardVideoListener {

    private static MobvistaRewardedAdWaterMark sAdMobForShare;

    /** 默认广告位ID */
    private String PLACEMENT_ID_01 = "YOUR_MOBVISTA_PLACEMENT_ID";
    /**
     * Filled by the first initAds call and kept afterwards, so a later mobvistaPlacementId is
     * ignored once a value is stored.
     */
    public String mPalcementId = "";
    private MTGRewardVideoHandler mtgRewardVideoHandler;
    private Context mContext;
    private static final String TAG = "MobvistaRewardedAdWaterMark";
    /** 当前广告是否加载完成 */
    private boolean isLoaded = false;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static MobvistaRewardedAdWaterMark getInstance() {

        if (sAdMobForShare == null) {
            sAdMobForShare = new MobvistaRewardedAdWaterMark();
        }
        return sAdMobForShare;
    }

    public void initAds(Activity context, String mobvistaPlacementId) {
        this.mContext = context;
        String placement_id = PLACEMENT_ID_01;
        mPalcementId =
            mPalcementId.equals("") ? getAdId(mobvistaPlacementId, placement_id) : mPalcementId;
        // A new handler replaces any earlier one on each call, and the callbacks from then on go
        // to this object.
        mtgRewardVideoHandler =
            new MTGRewardVideoHandler(context, mPalcementId);
        mtgRewardVideoHandler.setRewardVideoListener(this);
        mtgRewardVideoHandler.a();
        LogUtil.debug(TAG, "======mobvista激励广告初始化完成====" + mPalcementId);
    }

    public MTGRewardVideoHandler getNativeAppInstallAd() {
        return mtgRewardVideoHandler;
    }

    /**
     * True only from onVideoLoadSuccess until the next close or load failure.
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    // 传入的ID为空时使用默认ID
    private String getAdId(String placement_id, String id) {
        if (placement_id == null || placement_id.equals("")) {
            return id;
        }
        return placement_id;
    }

    @Override
    public void onVideoLoadSuccess(String placementId) {
    	MobclickAgent.onEvent(mContext, "ADS_WATERMARK_LOAD_SUCCESS", "mobvista");
        LogUtil.info(TAG, "==========onVideoLoadSuccess====加载成功=======");
        setIsLoaded(true);
        if (AdConfigPrefs.isAdToastEnabled(mContext)) {
            ToastUtil.showToast(mContext, "mobvista激励去除水印：加载成功" + mPalcementId, false);
        }
    }

	/**
	 * Does nothing until initAds has created a handler.
	 */
	public void showAds() {
		if (mtgRewardVideoHandler != null) {
			mtgRewardVideoHandler.show("1");
		}
	}

    @Override
    public void onLoadSuccess(String placementId) {
        LogUtil.info(TAG, "==========mobvista onLoadSuccess===========");
    }

    @Override
    public void onVideoLoadFail(String placementId) {
    	MobclickAgent.onEvent(mContext, "ADS_WATERMARK_LOAD_FAIL", "mobvista");
        LogUtil.info(TAG, "==========mobvista加载失败===========" + placementId);
        setIsLoaded(false);
        if (AdConfigPrefs.isAdToastEnabled(mContext)) {
            ToastUtil.showToast(mContext, "mobvista激励去除水印：加载失败", false);
        }
        // The loaded flag is cleared before the handle is asked to initialise again, so a failed
        // video is never reported as ready.
        WaterMarkAdHandle.getInstance().initAd();
    }

    @Override
    public void onAdShow() {
        LogUtil.info(TAG, "==========mobvista onAdShow===========");
        MobclickAgent.onEvent(mContext, "ADS_WATERMARK_SHOW", "mobvista");
    }

    @Override
    public void onAdClose(boolean isCompleteView, String RewardName, float RewardAmout) {
        LogUtil.info(TAG, "==========mobvista onAdClose===========" + isCompleteView);
        // The reward is granted only when the video was watched to the end; closing early grants
        // nothing.
        if (isCompleteView) {
            AdConfigPrefs.setWatermarkRemoved(mContext);
            EventBus.getDefault().post("ad_remove_water");
        }
        // Cleared on every close, whether or not the reward was granted, because the shown video
        // cannot be shown again.
        setIsLoaded(false);
        mtgRewardVideoHandler.a();
    }

    @Override
    public void onShowFail(String errorMsg) {
        LogUtil.info(TAG, "==========mobvista播放失败===========" + errorMsg);
    }

    @Override
    public void onVideoAdClicked(String placementId) {
        LogUtil.info(TAG, "==========mobvista onVideoAdClicked===========");
        MobclickAgent.onEvent(mContext, "ADS_WATERMARK_CLICK", "mobvista");
    }

}
