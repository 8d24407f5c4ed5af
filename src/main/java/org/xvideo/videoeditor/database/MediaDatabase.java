package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video project: its clips in play order, the music, voice, text and sticker spans laid over
 * them, and its output settings. It travels between screens as a Serializable Intent extra
 * ("serializableImgData") and is saved as the draft. Times are in milliseconds unless noted.
 */
public class MediaDatabase implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Display time of a newly added picture. */
    public static final int IMAGE_DURATION = 4000;
    /** Most video clips a project may hold. */
    public static final int MAX_VIDEO_CLIPS = 60;

    public String outputFilePath;
    public String tempDir;
    public String load_type;
    public boolean isDraft;
    public boolean isComplete;
    /** 0 while not exported, 1 after a successful export of the draft, -1 after a failed one. */
    public int isDraftExportSuccessful;
    public boolean isExecution;
    public boolean isEditorClip;
    public boolean isEditorModeEasy;
    public boolean isUpDurtion;
    public boolean isSWEncodeMode;
    public boolean isSWDecodeMode;

    /** Output shape, -1 while not chosen. */
    public int videoMode = -1;
    public boolean squareModeEnabled;
    public int background_color;
    public int durationBatchType;
    private int outputWidth;
    private int outputHeight;
    private int outputQuality = 1;

    public boolean isVideosMute;
    public boolean isVideosMuteAdjustVolume;
    public boolean isVideosMuteExceptSoundArea;
    public float f_music = 1.0f;

    public FxTitleEntity titleEntity;
    public String themeTitle;
    public String themeTail;

    public int textCount;
    public int textSort;
    public int fxCount;
    public int fxSort;

    public boolean hasMosaic;
    public float mosaicCurrentWidth;
    public float mosaicCurrentHeight;
    public float mosaicTopleftX;
    public float mosaicTopleftY;
    public float[] matrix_value_mosaic;

    private int fxCurrentValue = -1;
    private int trCurrentValue;
    private int filterMode;

    private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
    private int currentClipIndex;
    private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
    private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
    private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> gifStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> waterMarkStickerList = new ArrayList<FxStickerEntity>();

    public MediaDatabase(String outputFilePath, String tempDir) {
        this.outputFilePath = outputFilePath;
        this.tempDir = tempDir;
    }

    // ---- clips

    public ArrayList<MediaClip> getClipArray() {
        return clipArray;
    }

    public void setClipArray(ArrayList<MediaClip> clipArray) {
        this.clipArray = clipArray;
    }

    public MediaClip getClip(int index) {
        if (index < 0 || index >= clipArray.size()) {
            return null;
        }
        return clipArray.get(index);
    }

    public MediaClip getCurrentClip() {
        return getClip(currentClipIndex);
    }

    public void setCurrentClip(int index) {
        currentClipIndex = index;
    }

    /**
     * Reads a picture or video file into a new clip, without adding it; null if it is neither.
     */
    public MediaClip createClip(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.fileSize = file.length();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            clip.mediaType = VideoEditData.IMAGE_TYPE;
            clip.video_w = clip.video_w_real = options.outWidth;
            clip.video_h = clip.video_h_real = options.outHeight;
            clip.duration = IMAGE_DURATION;
            return clip;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == null) {
                return null;
            }
            clip.mediaType = VideoEditData.VIDEO_TYPE;
            clip.duration = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            clip.video_w = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            clip.video_h = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            clip.video_rotate = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            boolean turned = clip.video_rotate == 90 || clip.video_rotate == 270;
            clip.video_w_real = turned ? clip.video_h : clip.video_w;
            clip.video_h_real = turned ? clip.video_w : clip.video_h;
            return clip;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int readInt(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Adds the file at path as the last clip. loadType "image" or "video" accepts only that kind,
     * "image/video" both. Returns 0 when added, 2 for a file that is no picture or video, 3 for
     * a video without length, 5 when the project already has MAX_VIDEO_CLIPS videos (checked only
     * with checkLimits), 6 for a kind loadType does not accept.
     */
    public int addClip(String path, String loadType, boolean checkLimits) {
        MediaClip clip = createClip(path);
        if (clip == null) {
            return 2;
        }
        boolean isVideo = clip.mediaType == VideoEditData.VIDEO_TYPE;
        if (isVideo && clip.duration <= 0) {
            return 3;
        }
        if (("image".equals(loadType) && isVideo) || ("video".equals(loadType) && !isVideo)) {
            return 6;
        }
        if (checkLimits && isVideo && getClipsSize("video") >= MAX_VIDEO_CLIPS) {
            return 5;
        }
        addClip(clip);
        return 0;
    }

    public int addClip(String path, String loadType) {
        return addClip(path, loadType, true);
    }

    public int addClip(String path) {
        return addClip(path, "image/video", true);
    }

    public int addClip(String path, int clipType) {
        int status = addClip(path, "image/video", true);
        if (status == 0) {
            clipArray.get(clipArray.size() - 1).clipType = clipType;
        }
        return status;
    }

    public void addClip(MediaClip clip) {
        clip.index = clipArray.size();
        clipArray.add(clip);
    }

    public void resetClip(int index, MediaClip clip) {
        clip.index = index;
        clipArray.set(index, clip);
    }

    public void deleteClip(int index) {
        if (index >= 0 && index < clipArray.size()) {
            clipArray.remove(index);
            updateIndex();
        }
    }

    public void updateIndex() {
        for (int i = 0; i < clipArray.size(); i++) {
            clipArray.get(i).index = i;
        }
    }

    /**
     * Puts the "+" entry (addMadiaClip 1) back at the end of the clip list of the clip editor.
     */
    public void onAddMediaClip() {
        MediaClip last = getClip(clipArray.size() - 1);
        if (last != null && last.addMadiaClip == 1) {
            return;
        }
        MediaClip addEntry = new MediaClip();
        addEntry.addMadiaClip = 1;
        addClip(addEntry);
    }

    /**
     * Number of entries for "image/video", or of picture or video clips for "image" or "video".
     */
    public int getClipsSize(String loadType) {
        if ("image/video".equals(loadType)) {
            return clipArray.size();
        }
        int type = "image".equals(loadType) ? VideoEditData.IMAGE_TYPE : VideoEditData.VIDEO_TYPE;
        int count = 0;
        for (MediaClip clip : clipArray) {
            if (clip.addMadiaClip != 1 && clip.mediaType == type) {
                count++;
            }
        }
        return count;
    }

    public boolean hasVideo() {
        return getClipsSize("video") > 0;
    }

    public void clearClipZoomValue() {
        for (MediaClip clip : clipArray) {
            clip.isZoomClip = false;
            clip.adjustWidth = 0;
            clip.adjustHeight = 0;
            clip.topleftXLoc = 0;
            clip.topleftYLoc = 0;
            clip.lastMatrixValue = new float[9];
        }
    }

    // ---- durations

    /**
     * Time a picture's transition adds after it; videos run straight into the next clip.
     */
    private static int transDuration(MediaClip clip) {
        if (clip.mediaType == VideoEditData.IMAGE_TYPE && clip.fxTransEntityNew != null
                && clip.fxTransEntityNew.isActive()) {
            return (int) (clip.fxTransEntityNew.duration * 1000.0f);
        }
        return 0;
    }

    /** Sum of the clips' durations (trimmed videos, pictures), without transitions. */
    public int getClipsTotalDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            total += clip.getClipDuration();
        }
        return total;
    }

    public int getTotalTransDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            total += transDuration(clip);
        }
        return total;
    }

    /** Length of the project: all clips and their transitions. */
    public int getTotalDuration() {
        return getClipsTotalDuration() + getTotalTransDuration();
    }

    // ---- sounds and voices

    public ArrayList<SoundEntity> getSoundList() {
        return soundList;
    }

    public ArrayList<SoundEntity> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(ArrayList<SoundEntity> voiceList) {
        this.voiceList = voiceList;
    }

    public boolean hasAudio() {
        return !soundList.isEmpty() || !voiceList.isEmpty();
    }

    /** Inserts entity before the first one that starts later, so the list stays in time order. */
    private static void insertByStartTime(ArrayList<SoundEntity> list, SoundEntity entity) {
        int i = 0;
        while (i < list.size() && list.get(i).gVideoStartTime <= entity.gVideoStartTime) {
            i++;
        }
        list.add(i, entity);
    }

    public void addSoundEntity(SoundEntity entity) {
        insertByStartTime(soundList, entity);
    }

    public void addVoiceEntity(SoundEntity entity) {
        insertByStartTime(voiceList, entity);
    }

    /**
     * Adds music: start_time to end_time of the file at path, played from gVideoStartTime to
     * gVideoEndTime of the project.
     */
    public void addClipAudio(String name, String path, int start_time, int end_time, int duration,
            boolean isLoop, int gVideoStartTime, int gVideoEndTime, boolean isCamera, boolean isTheme) {
        SoundEntity entity = SoundEntity.createSoundEntity(name, path, false, false, "", start_time,
                gVideoStartTime, end_time, duration, isLoop, 50);
        entity.gVideoEndTime = gVideoEndTime;
        entity.isCamera = isCamera;
        entity.isTheme = isTheme;
        addSoundEntity(entity);
    }

    /**
     * Lays the music recorded with camera clips (MediaClip.cameraClipAudio) under those clips
     * again, after clips were added, moved or removed.
     */
    public void addCameraClipAudio() {
        for (int i = soundList.size() - 1; i >= 0; i--) {
            if (soundList.get(i).isCamera) {
                soundList.remove(i);
            }
        }
        int time = 0;
        for (MediaClip clip : clipArray) {
            if (clip.cameraClipAudio != null) {
                placeCameraAudio(clip, time);
                addSoundEntity(clip.cameraClipAudio);
            }
            time += clip.getClipDuration() + transDuration(clip);
        }
    }

    /**
     * Moves the camera music still in the sound list under its clips' current places; music the
     * user removed stays removed.
     */
    public void upCameraClipAudio() {
        int time = 0;
        for (MediaClip clip : clipArray) {
            if (clip.cameraClipAudio != null && soundList.contains(clip.cameraClipAudio)) {
                soundList.remove(clip.cameraClipAudio);
                placeCameraAudio(clip, time);
                addSoundEntity(clip.cameraClipAudio);
            }
            time += clip.getClipDuration() + transDuration(clip);
        }
    }

    private static void placeCameraAudio(MediaClip clip, int clipStartTime) {
        SoundEntity sound = clip.cameraClipAudio;
        sound.isCamera = true;
        sound.gVideoStartTime = clipStartTime;
        sound.gVideoEndTime = clipStartTime + clip.getClipDuration();
    }

    /**
     * Whether a voice can start at time: it lies before the end and no voice covers it.
     */
    public boolean requestAudioSpace(int time, int totalDuration) {
        if (time < 0 || time >= totalDuration) {
            return false;
        }
        for (SoundEntity voice : voiceList) {
            if (time >= voice.gVideoStartTime && time < voice.gVideoEndTime) {
                return false;
            }
        }
        return true;
    }

    // ---- texts

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public void setTextList(ArrayList<TextEntity> textList) {
        this.textList = textList;
    }

    /**
     * Texts may overlap, so one can start anywhere before the end.
     */
    public boolean requestMultipleSpace(int time, int totalDuration) {
        return time >= 0 && time < totalDuration;
    }

    /**
     * Adds a text shown from startTime to endTime (seconds), placed on a preview of viewWidth x
     * viewHeight (the preview's place on screen, viewX and viewY, is not kept); null for an empty
     * span.
     */
    public TextEntity addText(int effectMode, String title, float size, int color, float offset_x,
            float offset_y, float rotate_init, float startTime, float endTime, String font_type,
            float viewX, float viewY, int viewWidth, int viewHeight, boolean isBold, boolean isShadow,
            boolean isSkew, int textAlpha, int textAlign) {
        if (endTime <= startTime) {
            return null;
        }
        TextEntity text = new TextEntity();
        text.TextId = textCount;
        text.id = String.valueOf(textCount);
        text.sort = textSort;
        textCount++;
        textSort++;
        text.effectMode = effectMode;
        text.title = title;
        text.size = size;
        text.freeTextSize = size;
        text.color = color;
        text.offset_x = offset_x;
        text.offset_y = offset_y;
        text.rotate_init = rotate_init;
        text.startTime = startTime;
        text.endTime = endTime;
        text.gVideoStartTime = (int) (startTime * 1000);
        text.gVideoEndTime = (int) (endTime * 1000);
        text.font_type = font_type;
        text.textModifyViewWidth = viewWidth;
        text.textModifyViewHeight = viewHeight;
        text.isBold = isBold;
        text.isShadow = isShadow;
        text.isSkew = isSkew;
        text.textAlpha = textAlpha;
        text.subtitleTextAlign = textAlign;
        textList.add(text);
        return text;
    }

    private int indexOfText(TextEntity text) {
        for (int i = 0; i < textList.size(); i++) {
            if (textList.get(i).TextId == text.TextId) {
                return i;
            }
        }
        return -1;
    }

    /** Stores an edited copy of a text in place of the text with the same TextId. */
    public void updateText(TextEntity text) {
        int i = indexOfText(text);
        if (i >= 0) {
            textList.set(i, text);
        }
    }

    /** Brings text above all others. */
    public void updateTextSort(TextEntity text) {
        text.sort = textSort++;
        updateText(text);
    }

    public void deleteText(TextEntity text) {
        int i = indexOfText(text);
        if (i >= 0) {
            textList.remove(i);
        }
    }

    /** The topmost text shown at time (seconds), or null. */
    public TextEntity findTextByTime(float time) {
        TextEntity found = null;
        for (TextEntity text : textList) {
            if (time >= text.startTime && time <= text.endTime && (found == null || text.sort > found.sort)) {
                found = text;
            }
        }
        return found;
    }

    // ---- stickers

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getGifStickerList() {
        return gifStickerList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    // ---- filter, transition and output settings

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    /** Filter applied to all clips, -1 for none. */
    public int getFX_CURRENT_VALUES() {
        return fxCurrentValue;
    }

    public void setFX_CURRENT_VALUES(int filterId) {
        fxCurrentValue = filterId;
    }

    /** Transition applied to all clips. */
    public int getTR_CURRENT_VALUES() {
        return trCurrentValue;
    }

    public void setTR_CURRENT_VALUES(int transId) {
        trCurrentValue = transId;
    }

    public void setmFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public int getOutputQuality() {
        return outputQuality;
    }

    public void setOutputWidthHeight(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }
}
