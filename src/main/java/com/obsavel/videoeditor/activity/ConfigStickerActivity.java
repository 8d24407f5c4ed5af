/*
 * The project arrives in serializableImgData, is changed in place and is returned only by Back.
 * StickerTimelineView shows the sticker list and reports time changes, selections, trims and
 * scrolls. From these the screen keeps playheadMsec as the start for Add, and currentSticker as
 * the target for Delete, which removes it from the project's sticker list. A new sticker refers to
 * a drawable by its entry name and sits at the centre of the output picture.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsavel.videoeditor.tool.StickerTimelineView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The sticker screen: shows the project's stickers on their timeline, adds the app's sticker at
 * the playhead in the middle of the picture, removes the selected one, and returns the project
 * under result code 2 (request 2 of EditorActivity).
 */
public class ConfigStickerActivity extends BaseActivity implements StickerTimelineView.OnTimelineListener {

    private MediaDatabase mediaDatabase;
    private StickerTimelineView timelineView;
    private FxStickerEntity currentSticker;
    private int playheadMsec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_sticker);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // The editor's time in seconds becomes whole ms; for example, 0.5 becomes 500.
        playheadMsec = (int) (getIntent().getFloatExtra("editorRenderTime", 0f) * 1000);
        timelineView = (StickerTimelineView) findViewById(R.id.conf_sticker_timeline_view);
        timelineView.setMediaDatabase(mediaDatabase);
        timelineView.setTimelineByMsec(playheadMsec);
        // Preselects the sticker under the starting time; this may be null.
        currentSticker = timelineView.selectStickerAt(true, playheadMsec / 1000f);
        timelineView.setOnTimelineListener(this);
        findViewById(R.id.conf_sticker_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSticker();
            }
        });
        findViewById(R.id.conf_sticker_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete does nothing with no sticker selected, and afterwards also clears the
                // timeline's selection.
                if (currentSticker != null) {
                    mediaDatabase.getStickerList().remove(currentSticker);
                    currentSticker = null;
                    timelineView.clearCurrentSticker();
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
        // id and sort become one above the largest in the list, or stay 0 when the list is empty.
        // For example, ids 2 and 5 give 6.
        for (FxStickerEntity other : mediaDatabase.getStickerList()) {
            sticker.id = Math.max(sticker.id, other.id + 1);
            sticker.sort = Math.max(sticker.sort, other.sort + 1);
        }
        // resName is the drawable's entry name, not a path.
        sticker.resName = getResources().getResourceEntryName(R.drawable.ic_proeditor_sticker);
        // It stays from the playhead to the end of the project, in the middle of the picture.
        sticker.gVideoStartTime = playheadMsec;
        sticker.gVideoEndTime = total;
        sticker.startTime = sticker.gVideoStartTime / 1000f;
        sticker.endTime = sticker.gVideoEndTime / 1000f;
        // A single move entry spans the sticker's whole time at the centre. For example, 720 x
        // 1280 gives 360, 640, and a missing size gives 0 on that axis.
        sticker.moveDragList.add(new FxMoveDragEntity(sticker.startTime, sticker.endTime,
                getIntent().getIntExtra("glWidthEditor", 0) / 2f, getIntent().getIntExtra("glHeightEditor", 0) / 2f));
        mediaDatabase.getStickerList().add(sticker);
        currentSticker = sticker;
        timelineView.setCurStickerEntity(sticker);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs after the layout has a size, and again each time focus returns.
            timelineView.loadDatabaseWhenSized(mediaDatabase, playheadMsec);
        }
    }

    @Override
    public void onTimeChanged(int time) {
        // Converts the timeline's position to ms, which becomes the start of the next sticker.
        playheadMsec = timelineView.timelineToMsec(time);
    }

    @Override
    public void onStickerMoved(int side, FxStickerEntity sticker) {
    }

    @Override
    public void onTouchStarted(StickerTimelineView view) {
    }

    @Override
    public void onStickerSelected(FxStickerEntity sticker) {
        currentSticker = sticker;
    }

    @Override
    public void onStickerTrimmed(int side, FxStickerEntity sticker) {
        // The timeline has set the ms bounds; the second values are recomputed from them.
        sticker.startTime = sticker.gVideoStartTime / 1000f;
        sticker.endTime = sticker.gVideoEndTime / 1000f;
    }

    @Override
    public void onTimelineScrolled(boolean selected, float seconds) {
        // Scrolling reselects the sticker under the new time, or none.
        currentSticker = timelineView.selectStickerAt(true, seconds);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        // Result 2 hands the edited project back.
        setResult(2, intent);
        finish();
    }
}
