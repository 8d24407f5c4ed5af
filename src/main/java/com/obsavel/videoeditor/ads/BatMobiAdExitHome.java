/*
 * BatMobi native ad of the exit dialog (DialogAdUtils), which reloads it itself.
 */
package com.obsavel.videoeditor.ads;

public class BatMobiAdExitHome extends BatMobiNativeAdBase {

    private static BatMobiAdExitHome instance;

    private BatMobiAdExitHome() {
        super("exit_ad");
    }

    public static BatMobiAdExitHome getInstance() {
        if (instance == null) {
            instance = new BatMobiAdExitHome();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        // No handle walks other networks for this placement.
    }
}
