/*
 * Maps each stop index to a drawable, a label and a label colour for the slide bar. The drawable
 * array fixes the count. Texts and colours are optional, set later, and fall back per index when
 * missing or shorter.
 */
package com.obsavel.videoeditor.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stops of a GBSlideBar (the speed choices): one drawable per stop, a text under it and the
 * text's colour.
 */
public class SpeedAdapter {

    private final Resources resources;
    private final int[] drawableIds;
    private String[] texts;
    private int[] textColors;

    public SpeedAdapter(Resources resources, int[] drawableIds) {
        this.resources = resources;
        this.drawableIds = drawableIds;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public void setTextColors(int[] textColors) {
        this.textColors = textColors;
    }

    public int getCount() {
        return drawableIds.length;
    }

    public Drawable getDrawable(int position) {
        // The drawable is resolved from the resources on each call.
        return resources.getDrawable(drawableIds[position]);
    }

    public String getText(int position) {
        // With 3 drawables and 2 texts, position 2 gets the empty string.
        return texts != null && position < texts.length ? texts[position] : "";
    }

    public int getTextColor(int position) {
        // The fallback is opaque white in ARGB.
        return textColors != null && position < textColors.length ? textColors[position] : 0xFFFFFFFF;
    }
}
