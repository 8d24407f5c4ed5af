package com.obsavel.videoeditor.entity;

/**
 * A video background choice: its type (stored as the video background setting), the colour it
 * paints, the picture shown in the chooser, and whether it is locked or selected.
 */
public class BackgroundItem {

    public int typeId;
    public int colorRes;
    public int drawableRes;
    public boolean locked;
    public boolean selected;
}
