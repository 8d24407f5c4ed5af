/*
 * The app's own ads (apps it promotes on the home and share screens, listed in
 * VideoEditorApplication.homeAdList and shareAdList): the package of the app last clicked on each
 * screen, which AppInstallReceiver compares with an installed package. Empty until such a click.
 */
package com.obsavel.videoeditor.ads;

public class AdMySelfControl {

    private static AdMySelfControl instance;
    private String mHomeClickPackageName = "";
    private String mShareClickPackageName = "";

    public static AdMySelfControl getInstace() {
        if (instance == null) {
            instance = new AdMySelfControl();
        }
        return instance;
    }

    public String getHoemClickPackageName() {
        return mHomeClickPackageName;
    }

    public String getShareClickPackageName() {
        return mShareClickPackageName;
    }
}
