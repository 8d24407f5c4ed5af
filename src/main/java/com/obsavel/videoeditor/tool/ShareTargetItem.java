package com.obsavel.videoeditor.tool;

import android.graphics.drawable.Drawable;

/**
 * One entry of the share chooser: its icon, its label and its kind (-1 for an app found by the share query).
 */
public class ShareTargetItem {

    public int type;
    public Drawable icon;
    public CharSequence label;
}
