/*
 * openAt builds the sticker screen's extras for one 8 s image with the playhead at a given second.
 * The first test adds a sticker at 1.5 s and goes back. It expects result code 2 with one sticker
 * from 1500 to 8000 ms whose first move point has an x of 360; the width passed in is 720. The
 * second test adds stickers at 0.5 s and 2 s, seeks to 1 s and deletes, and expects only the 2 s
 * sticker to remain.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obsavel.videoeditor.tool.StickerTimelineView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class ConfigStickerActivityTest {

    @Test
    public void addedStickerComesBackWithItsTimesAndPosition() {
        ConfigStickerActivity activity = Robolectric.buildActivity(ConfigStickerActivity.class, openAt(1.5f)).setup().get();

        activity.findViewById(R.id.conf_sticker_add).performClick();
        // Back returns the result here; no tick is pressed.
        activity.onBackPressed();

        assertEquals(2, shadowOf(activity).getResultCode());
        MediaDatabase result = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertEquals(1, result.getStickerList().size());
        FxStickerEntity sticker = result.getStickerList().get(0);
        // The 1.5 s render time becomes 1500 ms, and the sticker runs to the clip's 8000 ms end.
        assertEquals(1500, sticker.gVideoStartTime);
        assertEquals(8000, sticker.gVideoEndTime);
        assertEquals(360f, sticker.moveDragList.get(0).posX, 0f);
    }

    @Test
    public void deleteRemovesTheStickerUnderThePlayhead() {
        ConfigStickerActivity activity = Robolectric.buildActivity(ConfigStickerActivity.class, openAt(0.5f)).setup()
                .windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        StickerTimelineView timeline = (StickerTimelineView) activity.findViewById(R.id.conf_sticker_timeline_view);

        // One sticker from 0.5 s, one from 2 s; then the playhead goes back to 1 s, where only
        // the first is shown, and delete is tapped.
        activity.findViewById(R.id.conf_sticker_add).performClick();
        timeline.seekTo(2000, true);
        activity.findViewById(R.id.conf_sticker_add).performClick();
        timeline.seekTo(1000, true);
        activity.findViewById(R.id.conf_sticker_delete).performClick();
        activity.onBackPressed();

        MediaDatabase result = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertEquals(1, result.getStickerList().size());
        // The survivor starts at 2000, so the sticker removed was the one from 500 ms.
        assertEquals(2000, result.getStickerList().get(0).gVideoStartTime);
    }

    /** The sticker screen's intent for a project of one 8 s image, with the playhead at renderTime seconds. */
    private static Intent openAt(float renderTime) {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = 8000;
        project.addClip(clip);
        // renderTime is passed as a float of seconds, so 1.5f means 1500 ms on the timeline.
        return new Intent()
                .putExtra("serializableImgData", project)
                .putExtra("editorRenderTime", renderTime)
                .putExtra("editorClipIndex", 0)
                .putExtra("glWidthEditor", 720)
                .putExtra("glHeightEditor", 720);
    }
}
