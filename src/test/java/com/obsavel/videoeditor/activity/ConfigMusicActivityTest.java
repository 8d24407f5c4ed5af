package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class ConfigMusicActivityTest {

    @Test
    public void pickedMusicComesBackInTheSoundListFromThePlayheadAndASecondWithoutRoomIsRefused() {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = 8000;
        project.addClip(clip);
        Intent intent = new Intent()
                .putExtra("serializableImgData", project)
                .putExtra("load_type", "image")
                .putExtra("musicset_video", 50)
                .putExtra("musicset_voice", 50)
                .putExtra("editorRenderTime", 2f)
                .putExtra("editorClipIndex", 0)
                .putExtra("glWidthEditor", 720)
                .putExtra("glHeightEditor", 720);
        ConfigMusicActivity activity = Robolectric.buildActivity(ConfigMusicActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        // The second music, at the same playhead, finds no room after the first.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.conf_music_add).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MusicActivityNew.class.getName(), picker.getComponent().getClassName());
            SoundEntity picked = SoundEntity.createSoundEntity("song", "/sdcard/song.mp3", false, false, "song",
                    0, 0, 30000, 30000, true, 100);
            shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("item", picked));
        }
        assertEquals(activity.getString(R.string.timeline_not_space), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();

        assertEquals(2, shadowOf(activity).getResultCode());
        MediaDatabase result = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertEquals(1, result.getSoundList().size());
        SoundEntity sound = result.getSoundList().get(0);
        assertEquals("/sdcard/song.mp3", sound.path);
        assertEquals(2000, sound.gVideoStartTime);
        assertEquals(8000, sound.gVideoEndTime);
    }
}
