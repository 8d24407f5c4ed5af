package com.obsavel.videoeditor.tool;

import android.content.Context;

import com.obsavel.videoeditor.AppSettings;

/**
 * The VIP subscription state the purchase screens read and write: AppSettings' VIP flag.
 */
public class VipStatusUtil {

    public static boolean isVip(Context context) {
        return AppSettings.isVip(context);
    }

    public static void setVip(Context context, boolean vip) {
        AppSettings.setVip(context, vip);
    }
}
