/*
 * Shows the project's aspect, background and picture duration and writes each change into the
 * MediaDatabase at once. The MODE_IDS and BACKGROUND_IDS arrays map the stored numbers to radio
 * buttons and back, by index. A background choice also sets the global FxConfig fields. The
 * duration bar sets every picture clip that is not an appended one. Back returns the changed
 * project as RESULT_OK.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import hl.productor.fxlib.FxConfig;

/**
 * The editor's video settings (request 18 of EditorActivity): the aspect (videoMode), the background (blur, white,
 * black) and the duration of the picture clips. Back returns the project.
 */
public class EditorSettingsActivity extends BaseActivity {

    /** By videoMode: wide 0, square 1, vertical 2. */
    private static final int[] MODE_IDS = {R.id.rb_settings_wide, R.id.rb_settings_square, R.id.rb_settings_vertical};
    /** By background type: white 1, black 2, blur 3. */
    private static final int[] BACKGROUND_IDS = {0, R.id.rb_settings_white, R.id.rb_settings_black, R.id.rb_settings_blur};

    private MediaDatabase mediaDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_settings);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");

        RadioGroup modeGroup = (RadioGroup) findViewById(R.id.rg_settings_mode);
        // A videoMode outside 0 to 2 leaves no button checked.
        if (mediaDatabase.videoMode >= 0 && mediaDatabase.videoMode < MODE_IDS.length) {
            modeGroup.check(MODE_IDS[mediaDatabase.videoMode]);
        }
        // As in the editor's aspect dialog, vertical is offered only when every clip is upright (clip type 2).
        findViewById(R.id.rb_settings_vertical).setEnabled((Integer) mediaDatabase.getClipType()[0] == 2);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its index in MODE_IDS.
                for (int i = 0; i < MODE_IDS.length; i++) {
                    if (MODE_IDS[i] == checkedId) {
                        mediaDatabase.videoMode = i;
                    }
                }
            }
        });

        RadioGroup backgroundGroup = (RadioGroup) findViewById(R.id.rg_settings_background);
        // Index 0 of BACKGROUND_IDS is only a filler, so type 0 or a value past 3 checks nothing.
        if (mediaDatabase.background_color >= 1 && mediaDatabase.background_color < BACKGROUND_IDS.length) {
            backgroundGroup.check(BACKGROUND_IDS[mediaDatabase.background_color]);
        }
        backgroundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int type = 1; type < BACKGROUND_IDS.length; type++) {
                    if (BACKGROUND_IDS[type] == checkedId) {
                        mediaDatabase.background_color = type;
                        FxConfig.backgroundType = type;
                        FxConfig.backgroundColorId = type;
                        // Blur (3) sets the blur flag; only white (1) gives a white color, so
                        // black and blur both use black.
                        FxConfig.isBlurBackground = type == 3;
                        FxConfig.backgroundColor = type == 1 ? 0xffffffff : 0xff000000;
                    }
                }
            }
        });

        // Tenths of a second, as in the editor's batch duration dialog: 1 to 100 is 0.1 s to 10 s.
        SeekBar durationBar = (SeekBar) findViewById(R.id.seekbar_settings_duration);
        durationBar.setMax(100);
        // Stays off unless a picture clip that is not appended exists; the bar then shows the last
        // such clip's time, e.g. 2500 ms shows 25.
        durationBar.setEnabled(false);
        for (MediaClip clip : mediaDatabase.getClipArray()) {
            if (clip.mediaType == VideoEditData.IMAGE_TYPE && !clip.isAppendClip) {
                durationBar.setEnabled(true);
                durationBar.setProgress(clip.duration / 100);
            }
        }
        durationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (MediaClip clip : mediaDatabase.getClipArray()) {
                    if (clip.mediaType == VideoEditData.IMAGE_TYPE && !clip.isAppendClip) {
                        // Applied on every move while dragging; progress 0 is raised to 1, giving
                        // 100 ms, and 35 gives 3500 ms.
                        clip.duration = Math.max(progress, 1) * 100;
                        clip.durationTmp = 0;
                        mediaDatabase.isUpDurtion = true;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The project goes back with every change made on this screen.
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(RESULT_OK, intent);
        finish();
    }
}
