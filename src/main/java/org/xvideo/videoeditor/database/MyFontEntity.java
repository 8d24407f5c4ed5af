package org.xvideo.videoeditor.database;

import android.graphics.Typeface;

/**
 * A loaded font: its typeface and its display name.
 */
public class MyFontEntity {
    public Typeface typeface;
    public String name;

    public MyFontEntity(Typeface typeface, String name) {
        this.typeface = typeface;
        this.name = name;
    }
}
