package com.obsavel.videoeditor.util;

import java.io.File;

/**
 * Key of a font file: its absolute path, so two spellings of the same path give one key.
 */
public class FontPathUtils {

    public static String getFontKey(String fontPath) {
        if (fontPath == null) {
            return "";
        }
        return new File(fontPath).getAbsolutePath();
    }
}
