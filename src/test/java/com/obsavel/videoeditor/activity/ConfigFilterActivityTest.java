/*
 * Opens the filter screen on a two-image project with clip index 1 selected, taps the fourth
 * filter in the list and confirms with the tick. It then checks that result code 11 carries the
 * project back with that filter on clip 1.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import com.obsavel.videoeditor.config.EditorSetup;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class ConfigFilterActivityTest {

    @Test
    public void pickedFilterComesBackOnTheClipWithResult11() {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        // Two 4 s images make index 1 a valid clip that is not the first one.
        for (int i = 0; i < 2; i++) {
            MediaClip clip = new MediaClip();
            clip.mediaType = VideoEditData.IMAGE_TYPE;
            clip.duration = 4000;
            project.addClip(clip);
        }
        // The extras EditorActivity passes when it opens the filter screen.
        Intent intent = new Intent()
                .putExtra("serializableImgData", project)
                .putExtra("editorRenderTime", 0f)
                .putExtra("editorClipIndex", 1)
                .putExtra("glWidthEditor", 720)
                .putExtra("glHeightEditor", 720);
        ActivityController<ConfigFilterActivity> controller =
                Robolectric.buildActivity(ConfigFilterActivity.class, intent).setup();
        ConfigFilterActivity activity = controller.get();
        // Focus is sent straight to the activity here; idle() then drains the main looper.
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        AdapterView<?> filters = (AdapterView<?>) activity.findViewById(R.id.hlv_fx);
        // A null view with position 3 and id 3 fires the list's item listener as a tap on the
        // fourth entry would.
        filters.performItemClick(null, 3, 3);
        // The tick is delivered straight to onOptionsItemSelected, without an action bar.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_tick));

        assertEquals(11, shadowOf(activity).getResultCode());
        MediaDatabase result = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        // Both the id EditorSetup maps index 3 to and the index itself must survive the serialized
        // round trip.
        assertEquals(EditorSetup.getFxIdByIndex(3), result.getClip(1).fxFilterEntity.filterId);
        assertEquals(3, result.getClip(1).fxFilterEntity.index);
    }
}
