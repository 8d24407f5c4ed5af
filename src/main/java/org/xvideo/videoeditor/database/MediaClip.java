package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;

import com.obsavel.videoeditor.entity.FxEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One clip of a project. Times are in milliseconds. duration is the whole length of a video, or
 * the display time of an image; startTime and endTime trim a video, endTime 0 meaning its end.
 */
public class MediaClip implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index;
    public String path;
    public long fileSize;
    /** VideoEditData.VIDEO_TYPE or VideoEditData.IMAGE_TYPE. */
    public int mediaType;
    public int clipType;
    public int duration;
    public int durationTmp;
    public int startTime;
    public int endTime;
    public boolean isMute;
    public boolean isVideoReverse;
    public int ffVideoRate;
    public boolean isFFRotation;
    public boolean isCameraClip;
    /** Music recorded together with a camera clip, laid under it by MediaDatabase.addCameraClipAudio. */
    public SoundEntity cameraClipAudio;
    /** Intro or outro clip added by a theme. */
    public boolean isAppendClip;
    /** 1 for the "+" entry that ends the clip list of the clip editor. */
    public int addMadiaClip;

    public int video_w;
    public int video_h;
    public int video_w_real;
    public int video_h_real;
    public int video_rotate;
    public int lastRotation;
    public int picWidth;
    public int picHeight;
    /** Smaller copy of a large picture, used in its place when set. */
    public String cacheImagePath;

    public boolean isZoomClip;
    public int adjustWidth;
    public int adjustHeight;
    public int topleftXLoc;
    public int topleftYLoc;
    public float[] lastMatrixValue;

    public int filterMode;
    /** Colour filter of the clip; index and filterId are -1 while none was chosen. */
    public FxEntity fxFilterEntity = noFilter();
    /** Transition after the clip; a new one (transId 0) is none. The filter screen and the export read it unchecked. */
    public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
    private final ArrayList<TextEntity> textList = new ArrayList<TextEntity>();

    public int getTrimStartTime() {
        return startTime;
    }

    public int getTrimEndTime() {
        return endTime > 0 ? endTime : duration;
    }

    /**
     * Time the clip takes in the project: the trimmed span of a video, the duration of an image.
     */
    public int getClipDuration() {
        if (mediaType == VideoEditData.VIDEO_TYPE) {
            return getTrimEndTime() - getTrimStartTime();
        }
        return duration;
    }

    public int getWidthReal() {
        return video_w_real;
    }

    public int getHeightReal() {
        return video_h_real;
    }

    public int getCachePictrueRealWidth() {
        return readCachePictureBounds().outWidth;
    }

    public int getCachePictrueRealHeight() {
        return readCachePictureBounds().outHeight;
    }

    private BitmapFactory.Options readCachePictureBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (cacheImagePath != null) {
            BitmapFactory.decodeFile(cacheImagePath, options);
        }
        return options;
    }

    public int getVideoRotation() {
        return video_rotate;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public void setFxFilter(FxEntity fxFilterEntity) {
        this.fxFilterEntity = fxFilterEntity;
    }

    static FxEntity noFilter() {
        FxEntity filter = new FxEntity();
        filter.index = -1;
        filter.filterId = -1;
        return filter;
    }

    /**
     * The text of this clip shown at time (milliseconds from the clip start), or null.
     */
    public TextEntity findText(int time) {
        for (TextEntity text : textList) {
            if (time >= text.start_time && time < text.end_time) {
                return text;
            }
        }
        return null;
    }
}
