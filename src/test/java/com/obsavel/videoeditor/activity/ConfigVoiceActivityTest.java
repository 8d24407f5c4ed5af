/*
 * Checks what the voice-over screen hands back after a recording. Each test opens the screen on an
 * 8 s picture project, records through two taps on the record button, and then keeps, deletes or
 * pitch-changes that voice before confirming. openWithVoiceRecorded sets up the device state the
 * recorder needs and returns the screen with one voice recorded; confirm presses the tick and
 * returns the project from the result intent. The media-player duration set there is static
 * Robolectric state, and it gives every recording its length.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class ConfigVoiceActivityTest {

    private ConfigVoiceActivity openWithVoiceRecorded() throws Exception {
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
        // The looper is idled both before and after window focus is given, so the work posted in
        // each stage runs before the record button is used.
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        ConfigVoiceActivity activity = controller.get();

        // The first tap starts recording and the second stops it; the real 1.5 s sleep between
        // them does not set the length, which comes from the 2000 ms media info.
        View record = activity.findViewById(R.id.conf_add_music);
        record.performClick();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private MediaDatabase confirm(ConfigVoiceActivity activity) {
        // The tick goes straight to onOptionsItemSelected through a RoboMenuItem rather than
        // through an inflated menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_tick));
        // Every confirm in these tests is expected to finish with result code 6.
        assertEquals(6, shadowOf(activity).getResultCode());
        return (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
    }

    @Test
    public void recordedVoiceComesBackInTheVoiceListWithResult6() throws Exception {
        MediaDatabase result = confirm(openWithVoiceRecorded());
        assertEquals(1, result.getVoiceList().size());
        SoundEntity voice = result.getVoiceList().get(0);
        assertTrue(voice.path.endsWith(".m4a"));
        // 2000 is the duration from the media info provider, not the time spent recording.
        assertEquals(2000, voice.duration);
    }

    @Test
    public void deletedVoiceLeavesTheProject() throws Exception {
        ConfigVoiceActivity activity = openWithVoiceRecorded();
        activity.findViewById(R.id.conf_del_music).performClick();
        // The delete button asks first; OK in that dialog removes the voice, and idling runs what
        // the confirmation posts.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(confirm(activity).getVoiceList().isEmpty());
    }

    @Test
    public void changedVoiceTakesThePlaceOfTheRecording() throws Exception {
        ConfigVoiceActivity activity = openWithVoiceRecorded();
        // Robolectric's recorder writes no file; a device's does.
        MediaDatabase project = (MediaDatabase) activity.getIntent().getSerializableExtra("serializableImgData");
        // The assertion also shows that no file existed at that path before.
        assertTrue(new File(project.getVoiceList().get(0).path).createNewFile());
        activity.findViewById(R.id.conf_change_voice).performClick();
        // One second of looper time lets the tone pop-up open before its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView tones = (RecyclerView) popup.findViewById(R.id.rv_list);
        // The third tone, "child", then OK: the engine changes the pitch and reports back.
        tones.getChildAt(2).performClick();
        popup.findViewById(R.id.btn_config_ok).performClick();
        // The test waits 1.5 s in real time before idling, which gives the pitch change time to
        // report back.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        MediaDatabase result = confirm(activity);
        assertEquals(1, result.getVoiceList().size());
        SoundEntity voice = result.getVoiceList().get(0);
        assertTrue(voice.isVoiceChanged);
        assertEquals("child", voice.name);
        assertTrue(voice.path.endsWith("_voice_change_2000.aac"));
        // The engine stand-in writes the request it was handed, the tone's pitch with it.
        assertTrue(new String(Files.readAllBytes(new File(voice.path).toPath()), "UTF-8").trim().endsWith("audio only pitch 1.8"));
        assertEquals(0, voice.gVideoStartTime);
    }
}
