package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * A sound that belongs to an effect (from the effect's sound.json). start_time/end_time cut the
 * file, fxStartTime places it inside the effect, and gVideoStartTime/gVideoEndTime place it on the
 * project timeline. Times are in milliseconds.
 */
public class AudioClip implements Serializable {

    public String path;
    public int start_time;
    public int end_time;
    /** Length of the whole file. */
    public int duration;
    /** Length of the effect the sound belongs to. */
    public int fxDuration;
    public int fxStartTime;
    public int gVideoStartTime;
    public int gVideoEndTime;
    /** A looping sound lasts until the end of its effect. */
    public boolean isLoop;
    public int volume;
    public boolean volume_fixed;
}
