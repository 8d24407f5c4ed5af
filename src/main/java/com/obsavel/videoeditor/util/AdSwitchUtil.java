package com.obsavel.videoeditor.util;

import android.content.Context;

import com.obsavel.videoeditor.AppSettings;

/**
 * Whether the app may show ads to this user: not to a VIP, nor once the ads were removed.
 */
public class AdSwitchUtil {

    public static boolean isAdEnabled(Context context) {
        return !AppSettings.isVip(context) && !AppSettings.isAdsRemoved(context);
    }
}
