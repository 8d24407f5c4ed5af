/*
 * Adapts the AdMob rewarded-video mediation interface to the SDK's VideoAd. initialize reads the
 * app key and placement id from the server parameters, checks them and the Activity context, then
 * starts AdtAds.init. When init succeeds it reports success and builds the VideoAd, whose listener
 * turns ad events into MediationRewardedVideoAdListener calls. loadAd may switch to a new
 * placement id before loading, and showVideo shows only a ready ad. All of these share the stored
 * activity, placement id, VideoAd and reward listener.
 */
package com.norlanex.mdt.sdk.ad.videoad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adt.util.AdLog;
import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.Callback;
import com.norlanex.mdt.sdk.ad.videoad.VideoAd;
import com.norlanex.mdt.sdk.ad.videoad.VideoAdListener;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobAdapter implements MediationRewardedVideoAdAdapter, OnContextChangedListener {

        // appkey exception
        public static final int APP_KEY_NULL = 101;
        // placementId exception
        public static final int PLACEMENT_ID_NULL = 102;
        // adt init fail
        public static final int ADT_SDK_INIT_FAILED = 103;
        // not activity context
        public static final int CONTENT_TYPE_ERROR = 104;
        // load video ad fail
        public static final int LOAD_AD_FAILED = 105;
        //  the key for getting the appId , also is the key to get from the data from MediationRewardedVideoAdAdapter.initalize()
        public static final String KEY_APP_ID = "app_key";
        // the key for getting the placement id
        public static final String KEY_PLACEMENT_ID = "placement_id";
        // set once SDK initialization has been started
        private boolean initStarted;
        // execute succeed when mediationRewardedVideoAdListener onInitializationSucceeded
        private boolean initialized;
        // Activity context
        private Activity activity;
        /**
         * Stays null until AdtAds init succeeds or loadAd receives a new placement id.
         */
        private VideoAd videoAd;
        /**
         * Taken from initialize; every callback checks it for null before using it.
         */
        private MediationRewardedVideoAdListener rewardListener;
        // video ad id
        private String placementId;
        // video ad lock
        private Lock adLock = new ReentrantLock();

        @Override
        public void onDestroy() {
            // Both fields are needed because VideoAd.destroy takes the stored activity.
            if(videoAd != null && activity != null) {
                videoAd.destroy(activity);
            }
        }

        /**
         * No lifecycle work is forwarded to the video ad on pause.
         */
        @Override
        public void onPause() {

        }

        /**
         * No lifecycle work is forwarded to the video ad on resume.
         */
        @Override
        public void onResume() {

        }

        @Override
        public void onContextChanged(Context context) {
            AdLog.log("AdmobAdapter----onContextChanged---");
            // A null or non-Activity context is ignored, so the previous activity stays in use.
            if (this.isActivityContext(context)) {
                activity = (Activity)context;
            }
        }

        /**
         * get appKey and placementId from server parameters,initilize video ad when appKey is not null
          */
        @Override
        public void initialize(Context context, MediationAdRequest mediationAdRequest, String s,
                               MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                               Bundle bundle, Bundle serverParameters) {
            AdLog.log("AdmobAdapter----initialize---");
            // Cleared first, so a repeat initialize that fails makes isInitialized false.
            this.initStarted = false;
            this.rewardListener = mediationRewardedVideoAdListener;
            // When serverParameters is null, appId stays empty and initialization fails with
            // APP_KEY_NULL, while placementId keeps its earlier value.
            String appId = "";
            if (serverParameters != null) {
                appId = serverParameters.getString(KEY_APP_ID);
                placementId = serverParameters.getString(KEY_PLACEMENT_ID);
            }

            // The checks run in order (app key, then placement id, then context), and only the
            // first failure is reported, as 101, 102 or 104.
            if(TextUtils.isEmpty(appId)) {
                if(null != rewardListener) {
                    rewardListener.onInitializationFailed(this, APP_KEY_NULL);
                }
                AdLog.log("AdmobAdapter----initialize---appKey is null");
                return;
            } else {
                // A missing placement id reports failure and returns before SDK init runs.
                if(TextUtils.isEmpty(placementId)) {
                    if(null != rewardListener) {
                        rewardListener.onInitializationFailed(this, PLACEMENT_ID_NULL);
                    }
                    return;
                }

                if(!isActivityContext(context)) {
                    if(null != rewardListener) {
                        rewardListener.onInitializationFailed(this, CONTENT_TYPE_ERROR);
                    }
                    return;
                }

                // The activity is kept for the later loadAd, showVideo and destroy calls.
                activity = (Activity)context;
                AdtAds.init(activity, appId, new Callback() {
                    @Override
                    public void onSuccess() {
                        AdLog.log("AdmobAdapter----initialize-广告初始化--成功");
                        if(null != rewardListener) {
                            // The initialized flag is set only when a listener exists, so without
                            // one isInitialized stays false.
                            initialized = true;
                            rewardListener.onInitializationSucceeded(AdmobAdapter.this);
                        }
                        // video ad initialize
                        initVideoAd();
                    }

                    @Override
                    public void onError(String msg) {
                        AdLog.log(String.format("AdmobAdapter----initialize-广告初始化--fail:%s", msg));
                        if(null != rewardListener) {
                            // Any init error is reported as 103, and the message text is only
                            // logged.
                            rewardListener.onInitializationFailed(AdmobAdapter.this, ADT_SDK_INIT_FAILED);
                        }
                    }
                });

                // This is set once the init call has been issued, whether or not its callback has
                // run yet.
                initStarted = true;
            }
        }

        /**
         * loadAd(MediationAdRequest, Bundle, Bundle) - loads a video ad for the placement id from the server parameters.
         *
         * @param mediationAdRequest video rewarded ad request
         * @param bundle video rewarded ad extras
         * @param serverParameters video rewarded ad parameters= app id and placement id
         */
        @Override
        public void loadAd(MediationAdRequest mediationAdRequest, Bundle bundle,
                           Bundle serverParameters) {
            // The lock stops two loadAd calls from overlapping, but showVideo and the VideoAd
            // callbacks do not take it.
            adLock.lock();
            try {
                AdLog.log("AdmobAdapter----loadAd---");
                String placementId = "";
                if (serverParameters != null) {
                    placementId = serverParameters.getString(KEY_PLACEMENT_ID);
                    AdLog.log(String.format("AdmobAdapter----loadAd-获取参数--placementId=%s", placementId));
                    // For example, if the stored id is "A" and the request carries "B", the stored
                    // id becomes "B" and initVideoAd runs again. A request carrying "A" or an
                    // empty id keeps "A" with no rebuild.
                    if(!TextUtils.isEmpty(placementId) && !placementId.equals(this.placementId)) {
                        this.placementId = placementId;
                        AdLog.log(String.format("AdmobAdapter----loadAd---新建视频广告---mPlacementId=%s", this.placementId));
                        initVideoAd();
                    }
                }

                // If init has not succeeded and the id did not change, videoAd is still null, so
                // nothing is loaded and no callback is sent.
                if(videoAd != null) {
                    // Uses the stored id, which the request's id has replaced when it was non-empty.
                    videoAd.loadAd(activity, this.placementId);
                    AdLog.log("AdmobAdapter--adt-sdk--loadVideo---");
                }
            } catch (Exception e) {
                AdLog.log(e.toString());
                if(null != rewardListener) {
                    rewardListener.onAdFailedToLoad(this, LOAD_AD_FAILED);
                }
            } finally {
                adLock.unlock();
            }

        }

        /**
         * show admob video ad
         */
        @Override
        public void showVideo() {
            AdLog.log("AdmobAdapter----showVideo---");
            // A show needs a VideoAd, a non-empty stored id, and the VideoAd to report that id as
            // ready.
            if(videoAd != null && !TextUtils.isEmpty(this.placementId) && videoAd.isReady(this.placementId)) {
                videoAd.show(activity, this.placementId);
                if(null != rewardListener) {
                    // onAdOpened is sent right after show is called, not in response to a VideoAd
                    // event.
                    rewardListener.onAdOpened(this);
                }
            } else {
                // When the ad is not ready, the problem is only logged and the listener is not
                // told.
                Log.d("Ads", "show video ad error placementId: " + placementId);
            }

        }

        @Override
        public boolean isInitialized() {
            AdLog.log("AdmobAdapter----isInitialized---" + (this.initStarted && this.initialized));
            // Both flags must be true: the init call was issued and its success callback ran with
            // a listener present.
            return this.initStarted && this.initialized;
        }

        /**
         * A null context and a non-Activity context are both rejected, and each case is logged
         * differently.
         */
        private boolean isActivityContext(Context context) {
            if(context == null) {
                AdLog.log("AdmobAdapter Context cannot be null.");
                return false;
            }
            if(!(context instanceof Activity)) {
                AdLog.log("AdmobAdapter Context is not an Activity. adt Ads requires an Activity context to load ads.");
                return false;
            }
            return true;
        }

        /**
         * video ad initialize
         */
        private void initVideoAd() {
            // Each call replaces videoAd with the result of getInstance and installs a new
            // listener on it.
            videoAd = VideoAd.getInstance();
            videoAd.setListener(new VideoAdListener() {
                @Override
                public void onADReady(String placementId) {
                    // The placementId argument is ignored; the log uses the adapter's stored id.
                    AdLog.log(String.format("AdmobAdapter----loadAd---mPlacementId=%s--onADReady--", AdmobAdapter.this.placementId));
                    if(null != rewardListener) {
                        rewardListener.onAdLoaded(AdmobAdapter.this);
                    }
                }

                @Override
                public void onADClick(String placementId) {
                    AdLog.log("AdmobAdapter----loadAd---onADClick---");
                    if(null != rewardListener) {
                        rewardListener.onAdClicked(AdmobAdapter.this);
                    }
                }

                @Override
                public void onADFail(String errorMsg) {
                    // The error message is only logged; the mediation listener always receives
                    // 105.
                    AdLog.log(String.format("AdmobAdapter----loadAd---加载失败---errorMsg--%s--", errorMsg));
                    if(null != rewardListener) {
                        rewardListener.onAdFailedToLoad(AdmobAdapter.this, LOAD_AD_FAILED);
                    }
                }

                @Override
                public void onAdFinish(String placementId) {
                    // The end of the ad is reported to AdMob as the ad being closed.
                    AdLog.log("AdmobAdapter----loadAd---onAdFinish---");
                    if(null != rewardListener) {
                        rewardListener.onAdClosed(AdmobAdapter.this);
                    }
                }
            });
        }
}
