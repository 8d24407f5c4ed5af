/*
 * Tests of the mosaic screen's lock and of its result. open builds the editor's extras for a
 * project and drives the activity through setup and window focus, idling the main looper around
 * each step. openWithMosaicAdded opens a single 4 s image and taps the add button. The tick leaves
 * the screen open unless AppSettings marks the mosaic export unlocked. Once unlocked, result code
 * 19 returns the project with hasMosaic set and one effect spanning the clip. The last test feeds
 * that result into a new screen, deletes the box and checks that nothing remains.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.tool.DisplaySize;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class ConfigMosaicActivityTest {

    private ConfigMosaicActivity openWithMosaicAdded() {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = 4000;
        project.addClip(clip);
        ConfigMosaicActivity activity = open(project);
        // Tapping add places one mosaic box; idle() lets its posted work finish.
        activity.findViewById(R.id.conf_add_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ConfigMosaicActivity open(MediaDatabase project) {
        // The extras EditorActivity passes when it opens the mosaic screen.
        Intent intent = new Intent()
                .putExtra("serializableImgData", project)
                .putExtra("editorRenderTime", 0f)
                .putExtra("editorClipIndex", 0)
                .putExtra("glWidthEditor", 720)
                .putExtra("glHeightEditor", 720);
        ActivityController<ConfigMosaicActivity> controller =
                Robolectric.buildActivity(ConfigMosaicActivity.class, intent).setup();
        // The looper is idled after setup and again after focus, so work posted in each phase runs
        // before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        ConfigMosaicActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the project from the result intent; this needs a result to have been set, or
     * getResultIntent() is null.
     */
    private MediaDatabase result(ConfigMosaicActivity activity) {
        return (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
    }

    @Test
    public void mosaicStaysLockedWithoutVipOrUnlock() {
        ConfigMosaicActivity activity = openWithMosaicAdded();
        // With no unlock stored, the tick must not finish the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_tick));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unlockedMosaicComesBackWithResult19() {
        // Stored before the screen opens, so it is in place when the tick is pressed.
        AppSettings.setExportMosaicUnlocked(RuntimeEnvironment.getApplication(), true);
        ConfigMosaicActivity activity = openWithMosaicAdded();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_tick));

        assertTrue(activity.isFinishing());
        assertEquals(19, shadowOf(activity).getResultCode());
        MediaDatabase result = result(activity);
        assertTrue(result.hasMosaic);
        // The project records the width the mosaic was placed at, which must equal
        // DisplaySize.defaultWidth within 0.01.
        assertEquals(DisplaySize.defaultWidth, result.mosaicCurrentWidth, 0.01f);
        // The box covers the whole 4 s video, the range the timeline shows.
        assertEquals(1, result.getFxU3DEntityList().size());
        FxEntity mosaic = result.getFxU3DEntityList().get(0);
        assertEquals(0, mosaic.gVideoStartTime);
        assertEquals(4000, mosaic.gVideoEndTime);
    }

    @Test
    public void reopenedMosaicDeletedLeavesNoRange() {
        AppSettings.setExportMosaicUnlocked(RuntimeEnvironment.getApplication(), true);
        ConfigMosaicActivity first = openWithMosaicAdded();
        first.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_tick));

        // The first screen's result, mosaic included, opens a second screen, as the editor would
        // on a later visit.
        ConfigMosaicActivity activity = open(result(first));
        // 300 ms of looper time lets delayed posts made while opening run before delete is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Delete is tapped with the playhead at 0, inside the saved 0 to 4000 ms box.
        activity.findViewById(R.id.conf_del_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_tick));

        // Deleting must both clear hasMosaic and empty the effect list.
        assertFalse(result(activity).hasMosaic);
        assertTrue(result(activity).getFxU3DEntityList().isEmpty());
    }
}
