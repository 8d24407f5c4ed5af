/*
 * BatMobi native ad of the VIP promotion page, whose install unlocks the VIP trial
 * (AppInstallReceiver).
 */
package com.obsavel.videoeditor.ads;

public class BatMobiNativeAdVipNew extends BatMobiNativeAdBase {

    private static BatMobiNativeAdVipNew instance;

    private BatMobiNativeAdVipNew() {
        super("vipNew");
    }

    public static BatMobiNativeAdVipNew getInstance() {
        if (instance == null) {
            instance = new BatMobiNativeAdVipNew();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        // No handle walks other networks for this placement.
    }
}
