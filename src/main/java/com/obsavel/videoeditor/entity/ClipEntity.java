package com.obsavel.videoeditor.entity;

import com.obsavel.videoeditor.callback.SoundAddCallback;

import hl.productor.fxlib.MediaType;

/**
 * One clip of the player's play list: whether it is a video or an image, where it starts on the
 * project timeline and where its trimmed part starts in the source. Times are in seconds. The sound timelines take the
 * clip a sound is added at.
 */
public class ClipEntity implements SoundAddCallback {

    public MediaType type;
    public float gVideoClipStartTime;
    public float trimStartTime;
}
