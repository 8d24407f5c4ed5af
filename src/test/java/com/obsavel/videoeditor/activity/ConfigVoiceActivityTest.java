package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class ConfigVoiceActivityTest {

    @Test
    public void recordedVoiceComesBackInTheVoiceListWithResult6() throws Exception {
        // A device with a mounted storage whose user allows recording.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every file the recorder writes plays for 2 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = 8000;
        project.addClip(clip);
        // The extras EditorActivity passes when it opens the voice-over screen.
        Intent intent = new Intent()
                .putExtra("serializableImgData", project)
                .putExtra("musicset_video", 50)
                .putExtra("musicset_voice", 50)
                .putExtra("editorRenderTime", 0f)
                .putExtra("editorClipIndex", 0)
                .putExtra("glWidthEditor", 720)
                .putExtra("glHeightEditor", 720);
        ActivityController<ConfigVoiceActivity> controller =
                Robolectric.buildActivity(ConfigVoiceActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        ConfigVoiceActivity activity = controller.get();

        View record = activity.findViewById(R.id.conf_add_music);
        record.performClick();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_tick));

        assertEquals(6, shadowOf(activity).getResultCode());
        MediaDatabase result = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertEquals(1, result.getVoiceList().size());
        SoundEntity voice = result.getVoiceList().get(0);
        assertTrue(voice.path.endsWith(".m4a"));
        assertEquals(2000, voice.duration);
    }
}
