package com.obsavel.videoeditor.tool;

import android.content.Context;

/**
 * The app's language setting, chosen on the settings screen: 0 follows the device, 1 English.
 */
public class AdConfigHelper {

    public static boolean isLanguageSettingEnabled() {
        return true;
    }

    public static int getLanguage(Context context) {
        return VideoEditorPrefs.getIntPref(context, "setting_language", 0);
    }

    public static void setLanguage(Context context, int language) {
        VideoEditorPrefs.putIntPref(context, "setting_language", language);
    }
}
