package com.obsavel.videoeditor.bean;

/**
 * Size and orientation of one clip of a project, as MediaDatabase.getClipType reports it.
 */
public class MediaClipBean {

    public int width;
    public int height;
    public int orientationType;
}
