/*
 * Drives the music screen on one 8 s image with three picks, at 2000, 1000 and 1500 ms. For each
 * pick the test moves the timeline, taps add and checks that the music picker was started for a
 * result. It then returns a song from that picker. The first two picks are placed and the third is
 * refused with the no-space toast. Back then returns code 2 with a project holding only the two
 * placed songs.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obsavel.videoeditor.tool.MusicTimelineView;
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
    public void pickedMusicFillsFromThePlayheadToTheNextAndOneInsideTouchingSongsIsRefused() {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = 8000;
        project.addClip(clip);
        // The editor's extras; each pick below moves the playhead itself, so the 2 s render time
        // only sets where the screen opens.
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
        MusicTimelineView timeline = (MusicTimelineView) activity.findViewById(R.id.conf_music_timeline_view);

        // A song at 2 s runs to the end, one at 1 s up to it; the third, at 1.5 s, falls inside
        // both in turn and finds no room after them.
        for (int msec : new int[]{2000, 1000, 1500}) {
            timeline.setTimelineByMsec(msec);
            activity.findViewById(R.id.conf_music_add).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MusicActivityNew.class.getName(), picker.getComponent().getClassName());
            // A new entity is built for each pick, so the placed songs are separate objects
            // sharing one path.
            SoundEntity picked = SoundEntity.createSoundEntity("song", "/sdcard/song.mp3", false, false, "song",
                    0, 0, 30000, 30000, true, 100);
            // RESULT_OK goes to the pending request, with the song under the item key.
            shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("item", picked));
        }
        // Only the latest toast is checked, which is the refusal of the 1500 ms pick.
        assertEquals(activity.getString(R.string.timeline_not_space), ShadowToast.getTextOfLatestToast());
        // Back, not the tick, sends the result here.
        activity.onBackPressed();

        assertEquals(2, shadowOf(activity).getResultCode());
        MediaDatabase result = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertEquals(2, result.getSoundList().size());
        // The list is ordered by start: the 1 s song comes first although it was placed second.
        SoundEntity first = result.getSoundList().get(0);
        SoundEntity second = result.getSoundList().get(1);
        assertEquals("/sdcard/song.mp3", first.path);
        assertEquals(1000, first.gVideoStartTime);
        assertEquals(2000, first.gVideoEndTime);
        assertEquals(2000, second.gVideoStartTime);
        // The song placed first at 2000 ms runs to the 8000 ms end; the later one at 1000 ms stops
        // at that start, 2000.
        assertEquals(8000, second.gVideoEndTime);
    }
}
