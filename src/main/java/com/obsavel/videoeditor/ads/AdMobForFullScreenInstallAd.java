/*
 * AdMob native ad of the full screen export page.
 */
package com.obsavel.videoeditor.ads;

public class AdMobForFullScreenInstallAd extends AdMobForFullScreenInstallAdBase {

    /**
     * Created on the first getInstance call and reused after that; the key Exporting_Ad selects
     * the AdIdProvider id it loads from.
     */
    private static AdMobForFullScreenInstallAd instance;

    private AdMobForFullScreenInstallAd() {
        super("Exporting_Ad");
    }

    public static AdMobForFullScreenInstallAd getInstance() {
        if (instance == null) {
            instance = new AdMobForFullScreenInstallAd();
        }
        return instance;
    }
}
