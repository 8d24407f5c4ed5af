/*
 * Helpers for showing an ad in the app's own views.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.obsavel.videoeditor.AdConfigPrefs;

public class AdUtil {

    /**
     * The ad's title as shown to the user. With the ad toast debug switch on, the network tag and
     * the ad id follow it, e.g. "Game [BM:1234]", so a tester sees which source filled the slot.
     */
    public static String showAdNametitle(Context context, String title, String network, String adId) {
        if (AdConfigPrefs.isAdToastEnabled(context)) {
            return title + " [" + network + ":" + adId + "]";
        }
        return title;
    }
}
