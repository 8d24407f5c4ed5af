// Stand-in for the Mintegral SDK (not served by any registry): the rewarded video listener.
package com.mintegral.msdk.out;

public interface RewardVideoListener {

    void onLoadSuccess(String placementId);

    void onVideoLoadSuccess(String placementId);

    void onVideoLoadFail(String errorMessage);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onShowFail(String errorMessage);

    void onVideoAdClicked(String placementId);
}
