package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags remembering that the user has opened the theme and music material entries of the editor (their
 * "new" marks go away then). Kept in the "VideoEditor" preferences file.
 */
public class EditorPreferences {

    private static final String PREFS_NAME = "VideoEditor";
    private static final String THEME_MATERIAL_CLICKED = "theme_material_clicked";
    private static final String MUSIC_MATERIAL_CLICKED = "music_material_clicked";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isThemeMaterialClicked(Context context) {
        return prefs(context).getBoolean(THEME_MATERIAL_CLICKED, false);
    }

    public static void setThemeMaterialClicked(Context context, boolean clicked) {
        prefs(context).edit().putBoolean(THEME_MATERIAL_CLICKED, clicked).apply();
    }

    public static boolean isMusicMaterialClicked(Context context) {
        return prefs(context).getBoolean(MUSIC_MATERIAL_CLICKED, false);
    }

    public static void setMusicMaterialClicked(Context context, boolean clicked) {
        prefs(context).edit().putBoolean(MUSIC_MATERIAL_CLICKED, clicked).apply();
    }
}
