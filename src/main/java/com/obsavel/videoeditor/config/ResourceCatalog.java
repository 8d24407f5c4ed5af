package com.obsavel.videoeditor.config;

import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * The text styles built into the app, by material id and attribute: 1 icon (drawable), 2 name
 * (string), 5 1 while the style is still packed in the app and must be unpacked, 6 its folder.
 * This build ships no built-in style, so the catalog holds the plain "no style" entry (id 0), which
 * every catalog number leads to.
 */
public class ResourceCatalog {

    /** Material id of the built-in style with this catalog number (from 1). */
    public static int getMaterialId(int number) {
        return 0;
    }

    public static int getIntAttr(int materialId, int attribute) {
        switch (attribute) {
            case 1:
                return R.drawable.fx_none;
            case 2:
                return R.string.effectnone;
            default:
                return 0;
        }
    }

    /** The folder (attribute 6) of the plain entry is empty: it draws the text itself. */
    public static String getStringAttr(int materialId, int attribute) {
        return "";
    }
}
