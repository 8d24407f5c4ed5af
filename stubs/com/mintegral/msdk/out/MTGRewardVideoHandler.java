// Stand-in for the Mintegral SDK (not served by any registry): every load ends in onVideoLoadFail, no video plays, no reward.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {

    private RewardVideoListener listener;

    public MTGRewardVideoHandler(Context context, String placementId) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** Loads a video (the SDK's obfuscated name for load). */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoLoadFail("no fill");
                }
            }
        });
    }

    public void show(String rewardId) {
        if (listener != null) {
            listener.onShowFail("no video loaded");
        }
    }
}
