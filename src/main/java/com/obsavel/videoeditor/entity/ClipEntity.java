package com.obsavel.videoeditor.entity;

import hl.productor.fxlib.MediaType;

/**
 * One clip of the player's play list: whether it is a video or an image, where it starts on the
 * project timeline and where its trimmed part starts in the source. Times are in seconds.
 */
public class ClipEntity {

    public MediaType type;
    public float gVideoClipStartTime;
    public float trimStartTime;
}
