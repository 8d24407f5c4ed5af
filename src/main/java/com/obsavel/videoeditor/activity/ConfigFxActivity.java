/*
 * FxTimelineView gets the project, keeps the selected effect and removes entities itself. This
 * screen builds new FxEntity objects in addFx and keeps the second-based fields in line after
 * handle drags. playheadMsec follows the timeline's scroll and is the start of any new effect. The
 * edited project goes back to the caller only through Back.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.tool.BaseTimelineView;
import com.obsavel.videoeditor.tool.FxTimelineView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The effects screen: shows the project's effects on their timeline, adds the engine's vignette
 * effect at the playhead, removes the selected one, and returns the project under result code 2
 * (request 2 of EditorActivity).
 */
public class ConfigFxActivity extends BaseActivity implements FxTimelineView.OnTimelineListener {

    /** EditorSetup's id of the vignette effect (icon fx_vignette). */
    private static final int VIGNETTE_FX_ID = 16;

    private MediaDatabase mediaDatabase;
    private FxTimelineView timelineView;
    private int playheadMsec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_fx);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        playheadMsec = (int) (getIntent().getFloatExtra("editorRenderTime", 0f) * 1000);
        timelineView = (FxTimelineView) findViewById(R.id.conf_fx_timeline_view);
        timelineView.setMediaDatabase(mediaDatabase);
        timelineView.setTimelineByMsec(playheadMsec);
        // Selects the effect under the starting playhead, if any.
        timelineView.selectEntityAtCursor(true);
        timelineView.setOnTimelineListener(this);
        findViewById(R.id.conf_fx_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFx();
            }
        });
        findViewById(R.id.conf_fx_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete acts on the timeline's selected effect; with none selected nothing
                // changes.
                FxEntity fx = timelineView.getCurFxU3DEntity();
                if (fx != null) {
                    timelineView.removeEntity(fx);
                }
            }
        });
    }

    private void addFx() {
        // An effect already at the playhead is selected rather than covered by a second one.
        FxEntity current = timelineView.getEntityAtTime(playheadMsec);
        if (current != null) {
            timelineView.setCurFxU3DEntity(current);
            return;
        }
        // It lasts from the playhead to the next effect, or to the end of the project.
        int end = mediaDatabase.getTotalDuration();
        // Only effects that start after the playhead can shorten the new one. For example,
        // playhead 2000, total 10000 and others starting at 500 and 6000 give an end of 6000.
        for (FxEntity other : mediaDatabase.getFxU3DEntityList()) {
            if (other.gVideoStartTime > playheadMsec) {
                end = Math.min(end, other.gVideoStartTime);
            }
        }
        // If the gap is below the timeline's minimum clip length, nothing is added.
        if (end - playheadMsec < BaseTimelineView.clipMinMsec) {
            return;
        }
        FxEntity fx = new FxEntity();
        fx.fxId = VIGNETTE_FX_ID;
        fx.gVideoStartTime = playheadMsec;
        fx.gVideoEndTime = end;
        // duration is end minus start in ms, and startTime and endTime hold the same bounds in
        // seconds.
        fx.duration = end - playheadMsec;
        fx.startTime = fx.gVideoStartTime / 1000f;
        fx.endTime = fx.gVideoEndTime / 1000f;
        // fxCount is raised first and its new value becomes the id, while sort takes fxSort before
        // it is raised. For example, fxCount 3 and fxSort 3 give id 4 and sort 3, and leave both
        // counters at 4.
        fx.id = ++mediaDatabase.fxCount;
        fx.sort = mediaDatabase.fxSort++;
        // The effect goes into the project's list through the project itself and is then selected
        // on the timeline.
        mediaDatabase.addFxU3DEntity(fx);
        timelineView.setCurFxU3DEntity(fx);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            timelineView.loadDatabaseWhenSized(mediaDatabase, playheadMsec);
        }
    }

    @Override
    public void onTimelineChanged(float time) {
        // Keeps the start of the next add in step with the scroll.
        playheadMsec = timelineView.timelineToMsec(time);
    }

    @Override
    public void onSeekRequested(boolean isseek, float time) {
    }

    @Override
    public void onEntitySelected(FxEntity entity) {
    }

    @Override
    public void onHandleDragged(int leftOrright, FxEntity entity) {
    }

    @Override
    public void onHandleReleased(int leftOrright, FxEntity entity) {
        // After a handle drag the timeline has set the ms bounds. duration and the second values
        // are recomputed from them.
        entity.duration = entity.gVideoEndTime - entity.gVideoStartTime;
        entity.startTime = entity.gVideoStartTime / 1000f;
        entity.endTime = entity.gVideoEndTime / 1000f;
    }

    @Override
    public void onTimelineScrolled(FxTimelineView view) {
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(2, intent);
        finish();
    }
}
