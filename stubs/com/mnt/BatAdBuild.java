// Stand-in for the BatMobi ad SDK (not served by any registry): a load request.
package com.mnt;

import android.content.Context;

public class BatAdBuild {

    final IAdListener listener;

    private BatAdBuild(Builder builder) {
        listener = builder.listener;
    }

    public static class Builder {

        private final IAdListener listener;

        public Builder(Context context, String placementId, int adType, IAdListener listener) {
            this.listener = listener;
        }

        public Builder setAdsNum(int adsNum) {
            return this;
        }

        public Builder setCreatives(String... creatives) {
            return this;
        }

        public BatAdBuild build() {
            return new BatAdBuild(this);
        }
    }
}
