package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsavel.videoeditor.tool.MusicTimelineView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * The music screen: shows the project's music on its timeline, adds a music picked in
 * MusicActivityNew at the playhead, removes the selected one, and returns the project under
 * result code 2 (request 2 of EditorActivity).
 */
public class ConfigMusicActivity extends BaseActivity {

    private MediaDatabase mediaDatabase;
    private MusicTimelineView timelineView;
    private int playheadMsec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_music);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        playheadMsec = (int) (getIntent().getFloatExtra("editorRenderTime", 0f) * 1000);
        timelineView = (MusicTimelineView) findViewById(R.id.conf_music_timeline_view);
        timelineView.setMediaDatabase(mediaDatabase);
        timelineView.setTimelineByMsec(playheadMsec);
        findViewById(R.id.conf_music_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigMusicActivity.this, MusicActivityNew.class);
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.conf_music_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEntity sound = timelineView.getCurSoundEntity();
                if (sound != null) {
                    timelineView.removeSoundEntity(sound);
                    timelineView.invalidate();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || data == null || !(data.getSerializableExtra("item") instanceof SoundEntity)) {
            return;
        }
        SoundEntity sound = (SoundEntity) data.getSerializableExtra("item");
        int total = mediaDatabase.getTotalDuration();
        if (playheadMsec >= total) {
            return;
        }
        // The music starts at the playhead and plays, looping, to the end of the project.
        sound.gVideoStartTime = playheadMsec;
        sound.gVideoEndTime = total;
        sound.musicset_video = getIntent().getIntExtra("musicset_video", 50);
        mediaDatabase.addSoundEntity(sound);
        timelineView.setCurSoundEntity(sound);
        timelineView.invalidate();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(2, intent);
        finish();
    }
}
