package com.obsavel.videoeditor.activity;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Not yet written: stands as a bare screen so that the screens that start it compile (see README).
 */
public class MusicActivityNew extends BaseActivity {

    /** The music picked last; the editor takes it (and clears it) when the picker returns without a result. */
    public static SoundEntity selectedSound;
}
