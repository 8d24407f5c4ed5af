package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker, GIF, doodle or watermark span. startTime and endTime are in seconds,
 * gVideoStartTime and gVideoEndTime in milliseconds; of overlapping stickers the highest sort wins.
 */
public class FxStickerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int sort;
    public String resName;
    public float startTime;
    public float endTime;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
