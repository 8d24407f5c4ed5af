/*
 * Tests the clip editing screen by calling its methods directly instead of tapping. open builds
 * the screen on a project and a clip index; the test then trims, splits, copies, sets a photo
 * duration or starts an export. result calls finishWithProject and reads the project back from the
 * result intent. Edits are chained by passing each returned project into the next open, so every
 * later step sees the earlier changes.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorClipActivityTest {

    /**
     * Builds a clip with only its type, path and duration set; the fixed path is shared by every
     * clip made here.
     */
    private static MediaClip clip(int mediaType, int duration) {
        MediaClip clip = new MediaClip();
        clip.mediaType = mediaType;
        clip.path = "/none.mp4";
        clip.duration = duration;
        return clip;
    }

    private static MediaClip video(int duration) {
        return clip(VideoEditData.VIDEO_TYPE, duration);
    }

    /** Opens the screen as EditorActivity does (request 10). */
    private static EditorClipActivity open(MediaDatabase project, int clipIndex) {
        return Robolectric.buildActivity(EditorClipActivity.class, new Intent()
                .putExtra("serializableImgData", project)
                .putExtra("editorClipIndex", clipIndex)).setup().get();
    }

    private static MediaDatabase result(EditorClipActivity activity) {
        activity.finishWithProject();
        return (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
    }

    /**
     * A positive splitAt splits the clip at that time and ignores the trim bounds; zero or less
     * trims to trimStart..trimEnd instead.
     */
    private static MediaDatabase edit(MediaDatabase project, int clipIndex, int trimStart, int trimEnd,
            int splitAt) {
        EditorClipActivity activity = open(project, clipIndex);
        if (splitAt > 0) {
            activity.splitClip(splitAt);
        } else {
            activity.trimClip(trimStart, trimEnd);
        }
        return result(activity);
    }

    /** Waits for the export job (a thread) and runs what it posts. */
    private static void finishExport() {
        // Runs 20 rounds of a 100 ms SystemClock sleep followed by idling the main looper, which
        // gives the export thread time to finish and lets its posted callback run.
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void trimAndSplitReturnTheProject() {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        project.addClip(video(10000));
        project.addClip(video(8000));

        // Clip 0 keeps 1000..6000 ms of its 10000; clip 1, 8000 ms long, is split at 3000 into
        // 0..3000 and 3000..8000, which gives three clips.
        project = edit(project, 0, 1000, 6000, 0);
        project = edit(project, 1, 0, 0, 3000);

        assertEquals(3, project.getClipArray().size());
        assertEquals(1000, project.getClip(0).startTime);
        assertEquals(6000, project.getClip(0).endTime);
        assertEquals(0, project.getClip(1).startTime);
        assertEquals(3000, project.getClip(1).endTime);
        assertEquals(3000, project.getClip(2).startTime);
        assertEquals(8000, project.getClip(2).endTime);
    }

    @Test
    public void photoDurationSetsOnlyTheChosenPhoto() {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        project.addClip(clip(VideoEditData.IMAGE_TYPE, 4000));
        project.addClip(video(10000));
        project.addClip(clip(VideoEditData.IMAGE_TYPE, 4000));

        EditorClipActivity activity = open(project, 0);
        // Clip 0 is a photo, so its duration becomes 2500; clip 1 is a video and keeps 10000, and
        // clip 2 is never opened and keeps 4000.
        activity.setPhotoDuration(2500);
        project = result(activity);
        activity = open(project, 1);
        activity.setPhotoDuration(2500);
        project = result(activity);

        assertEquals(2500, project.getClip(0).duration);
        assertEquals(10000, project.getClip(1).duration);
        assertEquals(4000, project.getClip(2).duration);
    }

    @Test
    public void copyGoesRightAfterTheClipAndIsSelected() {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        project.addClip(video(10000));
        project.addClip(video(8000));
        project.addClip(video(6000));

        EditorClipActivity activity = open(project, 1);
        // The copy of clip 1 is inserted at index 2 and becomes the selected clip, so the trim
        // that follows changes only the copy.
        activity.copyClip();
        activity.trimClip(1000, 2000);
        project = result(activity);

        assertEquals(4, project.getClipArray().size());
        for (int i = 0; i < 4; i++) {
            // Every clip's index field must match its position after the insert renumbers the
            // list.
            assertEquals(i, project.getClip(i).index);
        }
        assertEquals(8000, project.getClip(2).duration);
        // The original clip 1 was never trimmed and keeps endTime 0, while the copy keeps its 8000
        // duration with endTime 2000; the old third clip moves to index 3.
        assertEquals(0, project.getClip(1).endTime);
        assertEquals(2000, project.getClip(2).endTime);
        assertEquals(6000, project.getClip(3).duration);
    }

    /** Speed (Tools message 0) and then reverse (message 5): each finished file becomes the clip's. */
    @Test
    public void exportedFilesReplaceTheClipFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 0, 0, 0, 24 });
        out.close();
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = video(10000);
        clip.path = file.getPath();
        clip.video_w_real = 640;
        clip.video_h_real = 360;
        project.addClip(clip);

        EditorClipActivity activity = open(project, 0);
        activity.exportSpeed(2);
        finishExport();
        // finishWithProject is called mid-test to read the path after the speed export, and the
        // same activity then goes on to the reverse export.
        String spedPath = result(activity).getClip(0).path;
        activity.exportReverse();
        finishExport();
        clip = result(activity).getClip(0);

        // This is the test's own project object, which still holds the single clip.
        assertEquals(1, project.getClipArray().size());
        assertNotEquals(file.getPath(), spedPath);
        assertNotEquals(spedPath, clip.path);
        assertTrue(new File(clip.path).isFile());
        // The speed export is expected to leave ffVideoRate at 3, and the reverse export to set
        // isVideoReverse.
        assertEquals(3, clip.ffVideoRate);
        assertTrue(clip.isVideoReverse);
    }
}
