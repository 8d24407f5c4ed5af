package com.obsavel.videoeditor.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An effect placed in a project: a colour filter of a clip (index, filterId, isTheme) or a U3D
 * effect such as a mosaic on the timeline (fxId, u3dFxPath, the sizes read from its sound.json and
 * its sounds). startTime/endTime are seconds, gVideoStartTime/gVideoEndTime and duration are
 * milliseconds.
 */
public class FxEntity implements Serializable {

    public int id;
    public int sort;
    public int index;
    public int filterId;
    public boolean isTheme;
    public int fxId;
    public float startTime;
    public float endTime;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public int duration;

    public String u3dFxPath;
    public int fxType;
    public float fxEditorTime;
    /** Design size of the effect, and the scale that maps it onto the screen. */
    public float fxWidth;
    public float fxHeight;
    public float fxInitScale;
    public float fxScale;
    public int fxInitGravity;
    public int fxInitIsGravity;
    public int fx_width;
    public int fx_height;
    public int cellWidth;
    public int cellHeight;
    public ArrayList<AudioClip> u3dFxSoundArr = new ArrayList<AudioClip>();
}
