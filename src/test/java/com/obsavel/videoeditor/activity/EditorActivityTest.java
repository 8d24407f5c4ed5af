/*
 * Exercises the editor screen in two ways. A project of two generated pictures and one sound is
 * opened as the home page would open it, the music volume is changed, and the project passed on to
 * the full-screen preview is checked. A shared file of an unsupported type is also sent to the
 * editor, which must finish during creation.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.obsavel.videoeditor.config.PathConfig;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.io.FileOutputStream;

/** The editor opens a project of two pictures with music; the volume the user sets is kept in the project. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * Writes a 64 by 48 PNG into the cache directory under the given name and returns its path;
     * the music file is made the same way, so it also holds PNG bytes.
     */
    private static String write(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void volumeChangeIsKeptInTheProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaDatabase project = new MediaDatabase(PathConfig.getOutputDir(3), PathConfig.getTempDir(3));
        // Each addClip call is expected to return 0 for a picture it accepts.
        assertEquals(0, project.addClip(write("first.png"), "image", true));
        assertEquals(0, project.addClip(write("second.png"), "image", true));
        project.addSoundEntity(SoundEntity.createSoundEntity("music", write("music.mp3"), false, false, "",
                0, 0, 8000, 8000, true, 50));

        // As the home page starts it.
        Intent intent = new Intent(app, EditorActivity.class);
        intent.putExtra("load_type", "image");
        intent.putExtra("editor_type", "editor_video");
        intent.putExtra("serializableImgData", project);
        intent.putExtra("is_from_editor_choose", true);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Focus is given and the looper idled before any tap, so work the editor posts while
        // starting has already run.
        editor.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.toolbox_preset_music_cloud_eye).performClick();
        // Tapping the music tool must show the volume row before its seek bar is used.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.conf_ln_seek_volume).getVisibility());
        ((SeekBar) editor.findViewById(R.id.conf_volume_seek)).setProgress(30);
        shadowOf(Looper.getMainLooper()).idle();

        // The project handed to the full-screen preview carries the new video volume.
        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        MediaDatabase edited = (MediaDatabase) shadowOf(editor).getNextStartedActivity()
                .getSerializableExtra("serializableImgData");
        assertEquals(2, edited.getClipArray().size());
        // The progress of 30 set on the seek bar must land in musicset_video of the first sound.
        assertEquals(30, edited.getSoundList().get(0).musicset_video);
    }

    @Test
    public void videoOfAnUnsupportedFormatSharedByAnotherAppClosesTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.avi");
        // The file is created empty; only its .avi name and location are set up.
        new FileOutputStream(video).close();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        // Only create() runs, so the editor must decide to finish inside onCreate.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).create().get();
        assertTrue(editor.isFinishing());
    }
}
