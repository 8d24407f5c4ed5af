/*
 * The project comes in through serializableImgData, is edited in place and goes back only when
 * Back is pressed. GifTimelineView shows the GIF sticker list and reports time changes, seeks,
 * selections and trims. From these callbacks the screen keeps playheadMsec and currentSticker, so
 * Add starts at the playhead and Delete removes the selected sticker straight from the project's
 * list. New stickers name a drawable resource rather than a file.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsavel.videoeditor.tool.GifTimelineView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The GIF sticker screen: shows the project's GIF stickers on their timeline, adds the app's GIF sticker at
 * the playhead in the middle of the picture, removes the selected one, and returns the project
 * under result code 2 (request 2 of EditorActivity).
 */
public class ConfigGifActivity extends BaseActivity implements GifTimelineView.GifTimelineListener {

    private MediaDatabase mediaDatabase;
    private GifTimelineView timelineView;
    private FxStickerEntity currentSticker;
    private int playheadMsec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_gif);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // Seconds from the editor become whole milliseconds; for example, 3.25 becomes 3250.
        playheadMsec = (int) (getIntent().getFloatExtra("editorRenderTime", 0f) * 1000);
        timelineView = (GifTimelineView) findViewById(R.id.conf_gif_timeline_view);
        timelineView.setMediaDatabase(mediaDatabase);
        timelineView.setTimelineByMsec(playheadMsec);
        // Preselects the sticker under the starting time, which may be none.
        currentSticker = timelineView.selectStickerAtSeconds(true, playheadMsec / 1000f);
        timelineView.setOnTimelineListener(this);
        findViewById(R.id.conf_gif_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSticker();
            }
        });
        findViewById(R.id.conf_gif_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSticker != null) {
                    mediaDatabase.getGifStickerList().remove(currentSticker);
                    currentSticker = null;
                    // Also clears the timeline's selection so it no longer points at the removed
                    // sticker.
                    timelineView.setCurStickerEntity(null);
                }
            }
        });
    }

    private void addSticker() {
        int total = mediaDatabase.getTotalDuration();
        // A sticker can't start at or after the end of the project.
        if (playheadMsec >= total) {
            return;
        }
        FxStickerEntity sticker = new FxStickerEntity();
        // The next id and sort are one above the highest in the list, or 0 for an empty list. For
        // example, sorts 1 and 2 give 3.
        for (FxStickerEntity other : mediaDatabase.getGifStickerList()) {
            sticker.id = Math.max(sticker.id, other.id + 1);
            sticker.sort = Math.max(sticker.sort, other.sort + 1);
        }
        // resName is the drawable's entry name, not a file path.
        sticker.resName = getResources().getResourceEntryName(R.drawable.ic_proeditor_gif);
        // It stays from the playhead to the end of the project, in the middle of the picture.
        sticker.gVideoStartTime = playheadMsec;
        sticker.gVideoEndTime = total;
        sticker.startTime = sticker.gVideoStartTime / 1000f;
        sticker.endTime = sticker.gVideoEndTime / 1000f;
        // One move entry covers the whole time span at the picture's centre. For example, width
        // 1080 and height 1920 put it at 540, 960, and missing sizes put it at 0, 0.
        sticker.moveDragList.add(new FxMoveDragEntity(sticker.startTime, sticker.endTime,
                getIntent().getIntExtra("glWidthEditor", 0) / 2f, getIntent().getIntExtra("glHeightEditor", 0) / 2f));
        mediaDatabase.getGifStickerList().add(sticker);
        currentSticker = sticker;
        timelineView.setCurStickerEntity(sticker);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, once the timeline can be sized.
            timelineView.loadDatabaseWhenSized(mediaDatabase, playheadMsec);
        }
    }

    @Override
    public void onTimelineTouched(GifTimelineView view) {
    }

    @Override
    public void onTimeChanged(int timeMs) {
        // Converts the time position to ms; it becomes the start of the next add.
        playheadMsec = timelineView.timelineToMsec(timeMs);
    }

    @Override
    public void onSeekRequested(boolean isMusic, float seconds) {
        // A seek reselects the sticker under the new time, or none.
        currentSticker = timelineView.selectStickerAtSeconds(true, seconds);
    }

    @Override
    public void onStickerSelected(FxStickerEntity sticker) {
        currentSticker = sticker;
    }

    @Override
    public void onStickerTrimChanged(int flag, FxStickerEntity ce) {
    }

    @Override
    public void onStickerTrimFinished(int flag, FxStickerEntity ce) {
        // When a trim ends, the second fields are rebuilt from the ms bounds the timeline set.
        ce.startTime = ce.gVideoStartTime / 1000f;
        ce.endTime = ce.gVideoEndTime / 1000f;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        // Result 2 carries the project back to the caller.
        setResult(2, intent);
        finish();
    }
}
