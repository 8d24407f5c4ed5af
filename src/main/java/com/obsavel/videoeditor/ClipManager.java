package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.entity.ClipEntity;

import hl.productor.fxlib.MediaType;
import hl.productor.player.PreviewPlayer;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.util.ArrayList;

/**
 * Joins a project (MediaDatabase) to the preview player: lays the clips out on the timeline
 * (start times in seconds), maps render times to clip indexes, gives the player the timeline length
 * and sets an export up (output file, export player, message 52 to the handler).
 */
public class ClipManager {

    /** Sent to the handler when the export is set up; the handler then starts the output. */
    private static final int MSG_EXPORT_READY = 52;

    private final Context context;
    private final PreviewPlayer player;
    private final Handler handler;
    private final Timeline timeline = new Timeline();
    private MediaDatabase mediaDatabase;

    /** The clips of the project as the player plays them, and its length. */
    public class Timeline {

        private final ArrayList<ClipEntity> clipList = new ArrayList<ClipEntity>();
        private float totalDuration;

        public ArrayList<ClipEntity> getClipList() {
            return clipList;
        }

        /** Length in seconds. */
        public float getTotalDuration() {
            return totalDuration;
        }

        /** Lays the project's clips out again. */
        public void refresh() {
            clipList.clear();
            totalDuration = 0f;
            if (mediaDatabase == null) {
                return;
            }
            float start = 0f;
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                ClipEntity entity = new ClipEntity();
                entity.type = clip.mediaType == VideoEditData.VIDEO_TYPE ? MediaType.Video : MediaType.Image;
                entity.gVideoClipStartTime = start;
                entity.trimStartTime = entity.type == MediaType.Video ? clip.getTrimStartTime() / 1000f : 0f;
                clipList.add(entity);
                start += (clip.getClipDuration() + MediaDatabase.transDuration(clip)) / 1000f;
            }
            totalDuration = mediaDatabase.getTotalDuration() / 1000f;
        }
    }

    /** player and handler may be null when only the timeline is wanted. */
    public ClipManager(Context context, PreviewPlayer player, Handler handler) {
        this.context = context;
        this.player = player;
        this.handler = handler;
    }

    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        timeline.refresh();
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    /** Lays the clips out again and gives the player the timeline length. */
    public void refresh(boolean reset, int updateType) {
        timeline.refresh();
        if (player != null) {
            player.setTotalDuration(timeline.getTotalDuration());
        }
    }

    /** Takes the changed project (clips, sounds, texts) and passes it on to the player. */
    public void updateMediaDatabase(MediaDatabase mediaDatabase) {
        setMediaDatabase(mediaDatabase);
        refresh(false, 0);
    }

    /** One clip was changed in the project. */
    public void updateClip(int index, boolean reset) {
        refresh(reset, 0);
    }

    /** Index of the clip playing at the render time (seconds); 0 for an empty project. */
    public int getClipIndex(float renderTime) {
        ArrayList<ClipEntity> clips = timeline.getClipList();
        int index = 0;
        for (int i = 1; i < clips.size(); i++) {
            if (clips.get(i).gVideoClipStartTime <= renderTime) {
                index = i;
            }
        }
        return index;
    }

    /** The clip at index, null when there is none. */
    public ClipEntity getClip(int index) {
        ArrayList<ClipEntity> clips = timeline.getClipList();
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    /** Render time (seconds) at which the clip starts. */
    public float getClipStartTime(int index) {
        ClipEntity clip = getClip(index);
        return clip == null ? 0f : clip.gVideoClipStartTime;
    }

    /** Set when the user picked a clip, cleared on the next time update; the timeline needs no change for it. */
    public void setClipChanged(boolean clipChanged) {
    }

    public void setRunningState(int state) {
        if (player != null) {
            player.setRunningState(state);
        }
    }

    /** The export size reaches the player with beginOutput; nothing here depends on it. */
    public void setExportSize(int width, int height) {
    }

    /**
     * Sets the export up: the player writes to a new file in the project's output folder, the same
     * path AdLoadingDialog.outputFilePath holds, then the handler gets message 52.
     */
    public void initExport(boolean reset, int updateType) {
        refresh(reset, updateType);
        String dir = mediaDatabase == null || TextUtils.isEmpty(mediaDatabase.outputFilePath)
                ? PathConfig.getOutputDir(3) : mediaDatabase.outputFilePath;
        String path = new File(dir, PathConfig.buildFileName(context, ".mp4", "")).getPath();
        AdLoadingDialog.outputFilePath = path;
        AdLoadingDialog.instance = player;
        if (player != null) {
            player.setOutputPath(path);
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_EXPORT_READY);
        }
    }

    // GIF trim screen
    /** The preview player this manager feeds; null when only the timeline is wanted. */
    public PreviewPlayer getPreview() {
        return player;
    }
}
