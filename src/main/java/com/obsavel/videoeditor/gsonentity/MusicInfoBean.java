package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/**
 * Play state of a music material in the preview player: which material, its length, how far it
 * has played and how much is buffered (percent). It travels in a Bundle, hence Serializable.
 */
public class MusicInfoBean implements Serializable {

    private int materialID;
    private int music_duration;
    private int music_progress;
    private int music_buffering_progress;

    public MusicInfoBean(int materialID, int music_duration, int music_progress, int music_buffering_progress) {
        this.materialID = materialID;
        this.music_duration = music_duration;
        this.music_progress = music_progress;
        this.music_buffering_progress = music_buffering_progress;
    }

    public int getMaterialID() {
        return materialID;
    }

    public int getMusic_duration() {
        return music_duration;
    }

    public int getMusic_progress() {
        return music_progress;
    }

    public int getMusic_buffering_progress() {
        return music_buffering_progress;
    }
}
