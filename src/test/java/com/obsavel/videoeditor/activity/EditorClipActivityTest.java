package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class EditorClipActivityTest {

    private static MediaClip video(int duration) {
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.VIDEO_TYPE;
        clip.path = "/none.mp4";
        clip.duration = duration;
        return clip;
    }

    private static MediaDatabase edit(MediaDatabase project, int clipIndex, int trimStart, int trimEnd,
            int splitAt) {
        EditorClipActivity activity = Robolectric.buildActivity(EditorClipActivity.class, new Intent()
                .putExtra("serializableImgData", project)
                .putExtra("editorClipIndex", clipIndex)).setup().get();
        if (splitAt > 0) {
            activity.splitClip(splitAt);
        } else {
            activity.trimClip(trimStart, trimEnd);
        }
        activity.finishWithProject();
        return (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
    }

    @Test
    public void trimAndSplitReturnTheProject() {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        project.addClip(video(10000));
        project.addClip(video(8000));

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
}
