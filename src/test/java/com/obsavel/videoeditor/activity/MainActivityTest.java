/*
 * Checks that the home page shows its main tiles and that the video edit tile opens
 * EditorChooseActivityTab in video editing mode.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homePageTileOpensTheClipPicker() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup before the tiles are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // All four tiles must be present; only the video edit tile is tapped.
        View videoEditTile = activity.findViewById(R.id.cv_video_edit);
        assertNotNull(videoEditTile);
        assertNotNull(activity.findViewById(R.id.cv_super_camera));
        assertNotNull(activity.findViewById(R.id.ll_my_studio));
        assertNotNull(activity.findViewById(R.id.ll_trim));

        videoEditTile.performClick();

        // The tile's click starts the chooser from the activity, so the intent is read from its
        // shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), next.getComponent().getClassName());
        // The chooser learns its mode from the editortype extra, here editor_video.
        assertEquals("editor_video", next.getStringExtra("editortype"));
    }
}
