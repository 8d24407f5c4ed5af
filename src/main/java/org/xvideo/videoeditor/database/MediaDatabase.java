package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.entity.AudioClip;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.entity.MusicData;
import com.obsavel.videoeditor.entity.U3dThemeEffect;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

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
    /** Effects such as mosaics placed on the timeline, in order of start time. */
    private ArrayList<FxEntity> fxU3DEntityList = new ArrayList<FxEntity>();
    /** Theme laid over the clips, null for none. */
    private MusicData fxThemeU3DEntity;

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
            if (clip.addMadiaClip != 1 && !clip.isAppendClip && clip.mediaType == type) {
                count++;
            }
        }
        return count;
    }

    public boolean hasVideo() {
        return getClipsSize("video") > 0;
    }

    /**
     * Shape of the clips, for choosing the output size: {Integer type, ArrayList of MediaClipBean
     * with the clips' shown sizes, Boolean whether a video is 1080p or more}. type is 0 for
     * landscape clips (or none), 1 for landscape and portrait ones, 2 for portrait, 3 for square.
     * orientationType is 0 landscape, 1 portrait, 2 square.
     */
    public Object[] getClipType() {
        ArrayList<MediaClipBean> sizes = new ArrayList<MediaClipBean>();
        boolean landscape = false;
        boolean portrait = false;
        boolean square = false;
        boolean is1080p = false;
        for (MediaClip clip : clipArray) {
            if (clip.addMadiaClip == 1 || clip.isAppendClip) {
                continue;
            }
            MediaClipBean size = new MediaClipBean();
            size.width = clip.getWidthReal();
            size.height = clip.getHeightReal();
            size.orientationType = size.width > size.height ? 0 : size.width < size.height ? 1 : 2;
            landscape |= size.orientationType == 0;
            portrait |= size.orientationType == 1;
            square |= size.orientationType == 2 && size.width > 0;
            is1080p |= clip.mediaType == VideoEditData.VIDEO_TYPE && Math.min(size.width, size.height) >= 1080;
            sizes.add(size);
        }
        int type = landscape && portrait ? 1 : portrait ? 2 : !landscape && square ? 3 : 0;
        return new Object[] {type, sizes, is1080p};
    }

    /**
     * -1 when an export would give back the only clip as it is: one whole video, not rotated,
     * zoomed or filtered, with no transition, theme, title, effect, text, sticker, sound or voice,
     * not muted, and not framed square unless it is square; 0 when the engine has work to do.
     * Speed, reverse and mosaic are left to the caller.
     */
    public int getConvertType() {
        MediaClip clip = getClip(0);
        boolean untouched = clipArray.size() == 1 && clip.mediaType == VideoEditData.VIDEO_TYPE
                && clip.getTrimStartTime() == 0 && clip.getTrimEndTime() >= clip.duration
                && !clip.isZoomClip && clip.lastRotation == 0
                && (clip.fxFilterEntity == null || clip.fxFilterEntity.filterId <= 0)
                && (clip.fxTransEntityNew == null || !clip.fxTransEntityNew.isActive())
                && (fxThemeU3DEntity == null || fxThemeU3DEntity.fxThemeId <= 0)
                && (titleEntity == null || titleEntity.fxThemeId == 0)
                && fxU3DEntityList.isEmpty() && textList.isEmpty() && stickerList.isEmpty()
                && gifStickerList.isEmpty() && drawStickerList.isEmpty() && waterMarkStickerList.isEmpty()
                && soundList.isEmpty() && voiceList.isEmpty() && !isVideosMute
                && !squareModeEnabled && (videoMode != 1 || clip.getWidthReal() == clip.getHeightReal());
        return untouched ? -1 : 0;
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
    public static int transDuration(MediaClip clip) {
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

    // ---- effects

    public ArrayList<FxEntity> getFxU3DEntityList() {
        return fxU3DEntityList;
    }

    /** Inserts entity before the first effect that starts later, so the list stays in time order. */
    public void addFxU3DEntity(FxEntity entity) {
        int i = 0;
        while (i < fxU3DEntityList.size() && fxU3DEntityList.get(i).gVideoStartTime <= entity.gVideoStartTime) {
            i++;
        }
        fxU3DEntityList.add(i, entity);
    }

    /**
     * The effects' sounds, placed where their effects now are: from the effect start plus
     * fxStartTime, to the effect end for a looping sound, else for the sound's length cut at the
     * effect end.
     */
    public ArrayList<AudioClip> getFxSoundEntityList() {
        ArrayList<AudioClip> sounds = new ArrayList<AudioClip>();
        for (FxEntity fx : fxU3DEntityList) {
            for (AudioClip sound : fx.u3dFxSoundArr) {
                sound.gVideoStartTime = fx.gVideoStartTime + sound.fxStartTime;
                sound.gVideoEndTime = sound.isLoop ? fx.gVideoEndTime : Math.min(fx.gVideoEndTime,
                        sound.gVideoStartTime + sound.end_time - sound.start_time);
                sounds.add(sound);
            }
        }
        return sounds;
    }

    // ---- theme

    public MusicData getFxThemeU3DEntity() {
        return fxThemeU3DEntity;
    }

    public void setThemeU3dEntity(MusicData theme) {
        fxThemeU3DEntity = theme;
    }

    /** Whether the theme lists output size size (3 is square); false without a theme or list. */
    public boolean getIsThemeSupportSize(int size) {
        if (fxThemeU3DEntity != null && fxThemeU3DEntity.supportSize != null) {
            for (int supported : fxThemeU3DEntity.supportSize) {
                if (supported == size) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lays theme over the clips after taking off what an earlier theme laid (its transitions,
     * filter, opening and closing clips); null only takes it off. Clips get the theme's filter
     * unless the user chose one (all clips with forceFilter). With isNewTheme, the pictures of a
     * picture-only project (imagesOnly) take the theme's display time. Does not store the theme.
     */
    public void initThemeU3D(MusicData theme, boolean isNewTheme, boolean imagesOnly, boolean forceFilter) {
        removeAppendClips();
        FxEntity themeFilter = null;
        if (theme != null && theme.filterId > 0) {
            themeFilter = new FxEntity();
            themeFilter.index = theme.filterId;
            themeFilter.filterId = theme.filterId;
            themeFilter.endTime = 10000000000f;
            themeFilter.isTheme = true;
        }
        for (MediaClip clip : clipArray) {
            if (clip.fxTransEntityNew != null && clip.fxTransEntityNew.effectMode == 1) {
                clip.fxTransEntityNew = null;
            }
            boolean userFilter = clip.fxFilterEntity != null && !clip.fxFilterEntity.isTheme
                    && clip.fxFilterEntity.index > -1;
            if (themeFilter != null && (forceFilter || !userFilter)) {
                clip.setFxFilter(themeFilter);
            } else if (clip.fxFilterEntity != null && clip.fxFilterEntity.isTheme) {
                clip.setFxFilter(MediaClip.noFilter());
            }
            if (isNewTheme && imagesOnly && theme != null && theme.clipDuration != null
                    && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                clip.duration = Math.round(theme.clipDuration[0] * 1000);
            }
        }
        initThemeU3DClipTitle(theme, true);
    }

    /**
     * Lays again the theme's opening clip (its type 3 effect, with clipStartFlag) and closing clip
     * (type 4, with clipEndFlag), for effects that are appended clips, and gives every clip but
     * the last the theme's transitions (type 2 effects, in turn, or at random with isTransRand).
     * The clips are built anew, so a changed title (reloadClip) needs nothing more here.
     */
    public void initThemeU3DClipTitle(MusicData theme, boolean reloadClip) {
        removeAppendClips();
        if (theme == null || clipArray.isEmpty()) {
            return;
        }
        ArrayList<U3dThemeEffect> transitions = new ArrayList<U3dThemeEffect>();
        U3dThemeEffect opening = null;
        U3dThemeEffect closing = null;
        for (U3dThemeEffect effect : theme.u3dThemeEffectArr) {
            if (effect.type == 2) {
                transitions.add(effect);
            } else if (effect.type == 3 && effect.isAppendClip) {
                opening = effect;
            } else if (effect.type == 4 && effect.isAppendClip) {
                closing = effect;
            }
        }
        if (theme.clipEndFlag && closing != null) {
            clipArray.add(appendClipOf(clipArray.get(clipArray.size() - 1), closing));
        }
        if (theme.clipStartFlag && opening != null) {
            clipArray.add(0, appendClipOf(clipArray.get(0), opening));
        }
        Random random = new Random();
        for (int i = 0; i < clipArray.size(); i++) {
            MediaClip clip = clipArray.get(i);
            if (i == clipArray.size() - 1 || transitions.isEmpty()) {
                if (clip.fxTransEntityNew != null && clip.fxTransEntityNew.effectMode == 1) {
                    clip.fxTransEntityNew = null;
                }
                continue;
            }
            U3dThemeEffect effect = transitions.get(theme.isTransRand == 0 ? i % transitions.size()
                    : random.nextInt(transitions.size()));
            FxTransEntityNew trans = new FxTransEntityNew();
            trans.effectMode = 1;
            trans.effectPath = effect.u3dEffectPath;
            trans.duration = effect.duration;
            clip.fxTransEntityNew = trans;
        }
        updateIndex();
    }

    private void removeAppendClips() {
        for (int i = clipArray.size() - 1; i >= 0; i--) {
            if (clipArray.get(i).isAppendClip) {
                clipArray.remove(i);
            }
        }
        updateIndex();
    }

    /**
     * A theme's opening or closing clip: the picture of source, or the start of its video, shown
     * for the effect's duration.
     */
    private static MediaClip appendClipOf(MediaClip source, U3dThemeEffect effect) {
        MediaClip clip = new MediaClip();
        clip.isAppendClip = true;
        clip.path = source.path;
        clip.cacheImagePath = source.cacheImagePath;
        clip.fileSize = source.fileSize;
        clip.mediaType = source.mediaType;
        clip.video_w = source.video_w;
        clip.video_h = source.video_h;
        clip.video_w_real = source.video_w_real;
        clip.video_h_real = source.video_h_real;
        clip.video_rotate = source.video_rotate;
        clip.duration = Math.round(effect.duration * 1000);
        if (source.mediaType == VideoEditData.VIDEO_TYPE && source.duration < clip.duration) {
            clip.duration = source.duration;
        }
        return clip;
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
