/*
 * Drives EditorPreviewActivity under Robolectric in its two roles: as the editor's full-screen
 * preview, where back must hand the project back with result code 15, and as the receiver of a
 * picture shared from another app, where the edit action must start EditorActivity with a project
 * holding that picture. Both tests go through open, which builds and sets up the activity, drains
 * the main looper, gives the window focus and then runs one more second of looper time. The
 * sharing test first registers the three sound services with serve so that binding to them
 * succeeds.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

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
public class EditorPreviewActivityTest {

    /**
     * The first idle runs the tasks posted during setup; the timed idle after the focus change
     * also runs any delayed tasks that fall due within that second.
     */
    private static EditorPreviewActivity open(Intent intent) {
        ActivityController<EditorPreviewActivity> controller =
                Robolectric.buildActivity(EditorPreviewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return controller.get();
    }

    @Test
    public void backReturnsTheProjectWithResult15() {
        // The two constructor strings are plain directory names; one 4 s image clip is enough,
        // since the returned project is only checked by its clip count.
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = 4000;
        project.addClip(clip);
        // The extras EditorActivity passes when it opens the full-screen preview.
        EditorPreviewActivity activity = open(new Intent()
                .putExtra("editorRenderTime", 0f)
                .putExtra("editorClipIndex", 0)
                .putExtra("serializableImgData", project)
                .putExtra("glWidthEditor", 720)
                .putExtra("glHeightEditor", 720)
                .putExtra("isPlaying", false));

        activity.onBackPressed();

        // The result code must be 15, and the returned extra must hold exactly the one clip put
        // in.
        assertEquals(15, shadowOf(activity).getResultCode());
        MediaDatabase result = (MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertEquals(1, result.getClipArray().size());
    }

    /** The music, voice and effect sound services the playing preview binds. */
    private static void serve(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        // onBind(null) on the set-up service yields the binder that the shadow application then
        // returns to any bindService call whose intent matches new Intent(app, type).
        IBinder binder = Robolectric.setupService(type).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, type), new ComponentName(app, type), binder);
    }

    @Test
    public void pictureSharedByAnotherAppOpensInTheEditor() throws Exception {
        serve(AudioClipService.class);
        serve(VoiceClipService.class);
        serve(FxSoundService.class);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 640x480 PNG is written into the app cache and reached through a file Uri, so
            // the shared stream points at a decodable picture.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorPreviewActivity activity = open(new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));

        // The menu handler is called directly with a RoboMenuItem carrying R.id.action_edit; the
        // recorded intent must target EditorActivity, and its project's first clip path must equal
        // the shared file's path.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(picture.getPath(), project.getClip(0).path);
    }
}
