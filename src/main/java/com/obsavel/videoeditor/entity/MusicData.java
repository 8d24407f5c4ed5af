package com.obsavel.videoeditor.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A theme applied to a project: its effects, music (musicConfig is a file name or a JSON object
 * with a path inside the theme folder), beat timestamps, background, clip durations and the
 * output sizes it supports.
 */
public class MusicData implements Serializable {

    public int fxThemeId;
    public String u3dThemePath;
    public ArrayList<U3dThemeEffect> u3dThemeEffectArr = new ArrayList<U3dThemeEffect>();
    public String musicConfig;
    public int[] musicTimeStamp;
    public int moveType;
    public int isTransRand;
    public int backgroundColor;
    public int filterId;
    /** Seconds. */
    public float[] clipDuration;
    public boolean clipStartFlag;
    public boolean clipEndFlag;
    public int[] supportSize;
}
