package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsavel.videoeditor.config.EditorSetup;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The transition screen: sets or removes the transition between the clip at the playhead and the
 * next one (the one before when the playhead is on the last clip), and returns the project
 * (request 10 of EditorActivity).
 */
public class ConfigTransActivity extends BaseActivity {

    /** Analytics event names of the transitions, by transition index. */
    public static String[] transEventNames = {};

    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_trans);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        int clipIndex = Math.min(getIntent().getIntExtra("editorClipIndex", 0), mediaDatabase.getClipArray().size() - 2);
        if (clipIndex >= 0) {
            currentClip = mediaDatabase.getClipArray().get(clipIndex);
        }
        findViewById(R.id.conf_trans_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentClip != null) {
                    // Position 1 is the dissolve; it lasts one second.
                    FxTransEntityNew trans = new FxTransEntityNew();
                    trans.index = 1;
                    trans.transId = EditorSetup.getTransitionFxId(1);
                    trans.duration = 1.0f;
                    currentClip.fxTransEntityNew = trans;
                }
            }
        });
        findViewById(R.id.conf_trans_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentClip != null) {
                    currentClip.fxTransEntityNew = new FxTransEntityNew();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(RESULT_OK, intent);
        finish();
    }
}
