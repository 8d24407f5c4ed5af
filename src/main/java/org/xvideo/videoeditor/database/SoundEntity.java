package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A music, sound effect or voice span. start_time and end_time cut the source file; gVideoStartTime
 * and gVideoEndTime place it on the project timeline; all in milliseconds. musicset_video is its
 * volume (0 to 100).
 */
public class SoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index;
    public String name;
    public String path;
    /** The file the sound came from. */
    public String local_path;
    public int start_time;
    public int end_time;
    public int duration;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public int musicset_video;
    public int musicset_video_tmp;
    public boolean isLoop;
    public boolean isVoice;
    public boolean isVoiceChanged;
    public boolean isCamera;
    public boolean isTheme;
    public boolean deletable;
    /** Beat times of a theme's music, comma separated. */
    public String musicTimeStamp;

    /**
     * voiceName names a recording when name is empty; the recorded file's path is set later.
     */
    public static SoundEntity createSoundEntity(String name, String path, boolean isVoice,
            boolean isVoiceChanged, String voiceName, int start_time, int gVideoStartTime, int end_time,
            int duration, boolean isLoop, int musicset_video) {
        SoundEntity entity = new SoundEntity();
        entity.name = (name == null || name.length() == 0) ? voiceName : name;
        entity.path = path;
        entity.local_path = path;
        entity.isVoice = isVoice;
        entity.isVoiceChanged = isVoiceChanged;
        entity.start_time = start_time;
        entity.gVideoStartTime = gVideoStartTime;
        entity.end_time = end_time;
        entity.duration = duration;
        entity.isLoop = isLoop;
        entity.musicset_video = musicset_video;
        return entity;
    }
}
