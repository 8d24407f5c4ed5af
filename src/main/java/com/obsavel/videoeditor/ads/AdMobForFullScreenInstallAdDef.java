/*
 * AdMob native ad of the full screen export page from the default placement, tried after
 * AdMobForFullScreenInstallAd.
 */
package com.obsavel.videoeditor.ads;

public class AdMobForFullScreenInstallAdDef extends AdMobForFullScreenInstallAdBase {

    private static AdMobForFullScreenInstallAdDef instance;

    private AdMobForFullScreenInstallAdDef() {
        super("Exporting_Ad_DEF");
    }

    public static AdMobForFullScreenInstallAdDef getInstance() {
        if (instance == null) {
            instance = new AdMobForFullScreenInstallAdDef();
        }
        return instance;
    }
}
