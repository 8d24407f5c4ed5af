package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * One U3D effect of a theme (an entry of the theme's config.json effectList). type 3 is the
 * opening clip and type 4 the closing clip. Times are seconds.
 */
public class U3dThemeEffect implements Serializable {

    public int type;
    public int u3dEffectId;
    public String u3dEffectPath;
    public float duration;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public boolean isAppendClip;
    public boolean isWater;
    /** Title shown by the effect, its colour and its width/height ratio. */
    public String textTitle;
    public int textColor;
    public float textWhRatio;
}
