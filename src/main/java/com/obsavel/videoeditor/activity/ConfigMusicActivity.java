/*
 * Adding music is a round trip. The Add button opens MusicActivityNew for request 1, and
 * onActivityResult hands the chosen SoundEntity to the MusicTimelineView, which places it.
 * Deletion also goes through the timeline, and playheadMsec follows the timeline's time changes.
 * The project read from serializableImgData is handed back only on Back.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsavel.videoeditor.tool.MusicTimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * The music screen: shows the project's music on its timeline, adds a music picked in
 * MusicActivityNew at the playhead, removes the selected one, and returns the project under
 * result code 2 (request 2 of EditorActivity).
 */
public class ConfigMusicActivity extends BaseActivity implements MusicTimelineView.OnTimelineListener {

    private MediaDatabase mediaDatabase;
    private MusicTimelineView timelineView;
    private int playheadMsec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_music);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // Converts the editor's time in seconds to whole ms; for example, 1.2 becomes 1200.
        playheadMsec = (int) (getIntent().getFloatExtra("editorRenderTime", 0f) * 1000);
        timelineView = (MusicTimelineView) findViewById(R.id.conf_music_timeline_view);
        timelineView.setMediaDatabase(mediaDatabase);
        timelineView.setTimelineByMsec(playheadMsec);
        timelineView.setOnTimelineListener(this);
        findViewById(R.id.conf_music_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigMusicActivity.this, MusicActivityNew.class);
                // Request 1 is the only one onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.conf_music_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes the timeline's selected music; if none is selected, nothing
                // happens.
                SoundEntity sound = timelineView.getCurSoundEntity();
                if (sound != null) {
                    timelineView.removeSoundEntity(sound);
                    // Redraws right away so the removed music disappears from the timeline.
                    timelineView.invalidate();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancelled pick without data, or an item that isn't a SoundEntity is
        // ignored.
        if (requestCode != 1 || data == null || !(data.getSerializableExtra("item") instanceof SoundEntity)) {
            return;
        }
        SoundEntity sound = (SoundEntity) data.getSerializableExtra("item");
        // musicset_video is copied from this screen's own intent, or set to 50 when the caller
        // gave none.
        sound.musicset_video = getIntent().getIntExtra("musicset_video", 50);
        // The timeline places it at the playhead (after the music there, if any) up to the next
        // music or the end, and refuses it when that leaves no room.
        if (!timelineView.addSoundEntity(sound, null)) {
            // A false return shows the no-space message to the user.
            ToastUtil.show(R.string.timeline_not_space);
        }
        // Redraws whether or not the music was placed.
        timelineView.invalidate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Loading waits for focus so the timeline has its size, and repeats on every focus
            // gain.
            timelineView.loadDatabaseWhenSized(mediaDatabase, playheadMsec);
        }
    }

    @Override
    public void onTimelineAttached(MusicTimelineView view) {
    }

    @Override
    public void onScrollStateChanged(boolean isUp, float seekTime) {
    }

    @Override
    public void onTimeChanged(int msec) {
        // Keeps the ms playhead in step with the timeline.
        playheadMsec = timelineView.timelineToMsec(msec);
    }

    @Override
    public void onSoundSelected(SoundEntity sound) {
    }

    @Override
    public void onSoundHandleMoved(int side, SoundEntity sound) {
    }

    @Override
    public void onSoundResized(int side, SoundEntity sound) {
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        // Result 2 returns the edited project under serializableImgData.
        setResult(2, intent);
        finish();
    }
}
