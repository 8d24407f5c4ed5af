/*
 * openWithSoundPicked opens the sound-effect screen on one 8 s image with the playhead at 2 s and
 * taps add. It checks that the sound library was started for a result and registers a 3000 ms
 * media file for the chosen path. It then returns that path with result code 1. confirm presses
 * the tick, requires result code 6 and returns the project sent back. One test sets the volume bar
 * and expects one voice entry of 3 s at 2000 ms with that volume. The other deletes the pick
 * through its confirmation dialog and expects no voice entries.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class ConfigSoundEffectActivityTest {

    private final String path = "/sdcard/sounds/applause.mp3";

    private ConfigSoundEffectActivity openWithSoundPicked() {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = 8000;
        project.addClip(clip);
        // The extras EditorActivity passes when it opens the sound effect screen.
        Intent intent = new Intent()
                .putExtra("serializableImgData", project)
                .putExtra("musicset_video", 50)
                .putExtra("musicset_voice", 50)
                .putExtra("editorRenderTime", 2f)
                .putExtra("editorClipIndex", 0)
                .putExtra("glWidthEditor", 720)
                .putExtra("glHeightEditor", 720);
        ActivityController<ConfigSoundEffectActivity> controller =
                Robolectric.buildActivity(ConfigSoundEffectActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        ConfigSoundEffectActivity activity = controller.get();

        activity.findViewById(R.id.conf_add_music).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MaterialSoundsActivity.class.getName(), picker.getComponent().getClassName());

        // Registered before the result is delivered, so a player opened on this path reports 3000
        // ms; MediaInfo(3000, 0) is a 3000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The test returns code 1 with the path under extra_data.
        shadowOf(activity).receiveResult(picker, 1, new Intent().putExtra("extra_data", path));
        return activity;
    }

    /**
     * The result code is asserted here, so every caller checks it.
     */
    private MediaDatabase confirm(ConfigSoundEffectActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_tick));
        assertEquals(6, shadowOf(activity).getResultCode());
        return (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
    }

    @Test
    public void pickedSoundEffectComesBackInTheVoiceListWithResult6() {
        ConfigSoundEffectActivity activity = openWithSoundPicked();
        ((SeekBar) activity.findViewById(R.id.conf_volume_seek)).setProgress(30);
        // confirm runs after the volume bar change, so the 30 set on it must already be on the
        // sound.
        MediaDatabase result = confirm(activity);
        assertEquals(1, result.getVoiceList().size());
        SoundEntity sound = result.getVoiceList().get(0);
        assertEquals(path, sound.path);
        // Starts at the 2 s playhead and lasts the registered 3000 ms, so it ends at 5000.
        assertEquals(2000, sound.gVideoStartTime);
        assertEquals(3000, sound.gVideoEndTime - sound.gVideoStartTime);
        // The bar's 30 replaces the 50 passed in as musicset_video.
        assertEquals(30, sound.musicset_video);
    }

    @Test
    public void deletedSoundEffectLeavesTheProject() {
        ConfigSoundEffectActivity activity = openWithSoundPicked();
        activity.findViewById(R.id.conf_del_music).performClick();
        // Delete asks for confirmation; OK is tapped on the latest dialog, then idle() lets the
        // removal finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(confirm(activity).getVoiceList().isEmpty());
    }
}
