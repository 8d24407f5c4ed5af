package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class GifTrimActivityTest {

    /** Opens the trim screen on a 40 s video, sets the range start..end with the precise-time dialog and taps the tick. */
    private GifTrimActivity trim(int start, int end) {
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = new MediaClip();
        clip.path = RuntimeEnvironment.getApplication().getFilesDir() + "/clip.mp4";
        clip.mediaType = VideoEditData.VIDEO_TYPE;
        clip.duration = 40000;
        clip.video_w_real = 640;
        clip.video_h_real = 360;
        project.addClip(clip);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifTrimActivity.class)
                .putExtra("serializableImgData", project)
                .putExtra("glWidthEditor", 640)
                .putExtra("glHeightEditor", 360)
                .putExtra("gif_photo_activity", "gif_photo_activity");
        ActivityController<GifTrimActivity> controller = Robolectric.buildActivity(GifTrimActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        GifTrimActivity activity = controller.get();
        activity.findViewById(R.id.bt_trim_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<>();
        collectSeekBars(dialog.getWindow().getDecorView(), bars);
        bars.get(1).setProgress(end);
        bars.get(0).setProgress(start);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void collectSeekBars(View view, List<SeekBar> bars) {
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSeekBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    @Test
    public void fiveSecondRangeGoesOnToTheExport() {
        GifTrimActivity activity = trim(0, 5000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenExportActivity.class.getName(), next.getComponent().getClassName());
        MediaClip clip = ((MediaDatabase) next.getSerializableExtra("serializableImgData")).getClip(0);
        assertEquals(0, clip.startTime);
        assertEquals(5000, clip.endTime);
        assertEquals("gif_photo_activity", next.getStringExtra("gif_photo_activity"));
    }

    /** The screen takes 1 to 10 s (set_duration_1 / set_duration_10); a 35 s range stays on the screen. */
    @Test
    public void rangeOverThirtySecondsIsRefused() {
        GifTrimActivity activity = trim(0, 35000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.set_duration_10), ShadowToast.getTextOfLatestToast());
    }
}
