package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A text overlay. startTime and endTime are in seconds, gVideoStartTime and gVideoEndTime the same
 * span in milliseconds; of overlapping texts the highest sort is on top. effectMode 1 is a text
 * drawn by a subtitle effect (subtitleU3dPath), 0 a plain text.
 */
public class TextEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int TextId;
    public String id;
    public int sort;
    public String title;
    public String font_type;
    public float size;
    public float freeTextSize;
    public int color;
    public int textAlpha;
    public boolean isBold;
    public boolean isShadow;
    public boolean isSkew;
    public int[] border = new int[]{0, 0};
    public int mirrorType;
    public int hightLines;
    public float offset_x;
    public float offset_y;
    public float rotate_init;
    public float rotate_rest;
    public float scale_sx = 1;
    public float scale_sy = 1;
    public float[] matrix_value;
    public int text_width;
    public int text_height;
    public float cellWidth;
    public float cellHeight;
    public int textModifyViewWidth;
    public int textModifyViewHeight;

    public float startTime;
    public float endTime;
    public int gVideoStartTime;
    public int gVideoEndTime;
    /** Span in milliseconds inside the clip that holds the text. */
    public int start_time;
    public int end_time;
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

    public int effectMode;
    public int subtitleU3dId;
    public String subtitleU3dPath;
    public String subtitleTextPath;
    public int subtitleIsFadeShow;
    public int subtitleTextAlign;
    public int subtitleTextAlignInit;
    public float subtitleDuration;
    public float subtitleEditorTime;
    public float subtitleWidth;
    public float subtitleHeight;
    public float subtitleTextWidth;
    public float subtitleTextHeight;
    public float subtitleScale;
    public float subtitleInitScale;
    public int subtitleInitGravity;
    public int subtitleInitIsGravity;

    public void setBorder(int[] border) {
        this.border = border;
    }
}
