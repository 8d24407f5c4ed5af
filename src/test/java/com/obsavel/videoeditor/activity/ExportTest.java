/*
 * Drives the export path under Robolectric. project builds a one-picture project in the files dir.
 * Tests start FullScreenExportActivity, ShareActivity or EditorActivity with the extras their
 * callers pass, then poll the application's recorded starts, because output begins on a worker
 * thread. AppSettings holds the GIF unlock flag and BaiDuAdExport holds the ad-loaded flag; tests
 * that set either one reset it at their end, so other tests see the defaults. One test calls Tools
 * directly with a missing source, and the 1080p test expects an unlock dialog instead of an
 * export.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ads.BaiDuAdExport;
import com.obsavel.videoeditor.config.PathConfig;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;
import org.xvideo.videoeditor.database.VideoEditData;

/** The export path: quality choice, export, output file, share screen and its share targets. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * The one application context every test uses for files, settings, package queries and the
     * record of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A project of one 2 s picture. */
    private MediaDatabase project() throws Exception {
        // Output and temp dirs are both this folder. The picture holds three arbitrary bytes, and
        // the clip's type, path and 2000 ms duration are set directly on a MediaClip rather than
        // through the path-based addClip.
        File dir = new File(app.getFilesDir(), "export");
        dir.mkdirs();
        File picture = new File(dir, "picture.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3});
        out.close();
        MediaDatabase project = new MediaDatabase(dir.getPath(), dir.getPath());
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.path = picture.getPath();
        clip.duration = 2000;
        project.addClip(clip);
        return project;
    }

    @Test
    public void hdExportWritesTheFileAndSharesIt() throws Exception {
        // As the share screen starts it after the HD choice (exportMode2 2).
        Intent intent = new Intent(app, FullScreenExportActivity.class)
                .putExtra("serializableImgData", project())
                .putExtra("glViewWidth", 1280).putExtra("glViewHeight", 720)
                .putExtra("exportvideoquality", 2)
                .putExtra("name", "").putExtra("ordinal", 0).putExtra("shareChannel", 0)
                .putExtra("editor_mode", "editor_mode_pro");
        ActivityController<FullScreenExportActivity> export =
                Robolectric.buildActivity(FullScreenExportActivity.class, intent).setup();
        // Setup followed by the focus change is what the test waits on to produce the output and
        // start the share screen.
        export.windowFocusChanged(true);
        Intent next = null;
        // Polls up to 100 times, each sleeping 10 ms and advancing the looper 100 ms, until a
        // start is recorded. If none appears, next stays null and the following assertion cannot
        // pass.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(10); // the output is started from a worker thread
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The started ShareActivity's "path" extra names the written file, which must exist.
        File output = new File(next.getStringExtra("path"));
        assertTrue(output.isFile());
        // My Studio, as the home page opens it, lists the video.
        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class).setup().get();
        assertEquals(output.getName(), ((ListView) studio.findViewById(R.id.lv_studio_list)).getAdapter().getItem(0));

        // WhatsApp is installed: its share target sends the file.
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsapp.activityInfo.applicationInfo = new ApplicationInfo();
        whatsapp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("video/*"), whatsapp);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        share.findViewById(R.id.to_whatApp).performClick();
        // The send must be ACTION_SEND aimed at that package, with EXTRA_STREAM pointing at the
        // exported file's path.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals(output.getPath(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void gifModeWritesAGif() throws Exception {
        AppSettings.setExportGifUnlocked(app, true); // as the GIF unlock ad's install grants it
        // StatFs queries on dir path 1 report 100000 blocks total, free and available.
        ShadowStatFs.registerStats(PathConfig.getDirPath(1), 100000, 100000, 100000);
        // As the editor's export action opens the share screen.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("serializableImgData", project()).putExtra("tag", 0);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // so the tap is no double tap
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        // The save button shows a dialog whose GIF row starts FullScreenExportActivity; that
        // activity is built from the recorded intent and given focus.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gif_mode).performClick();
        Robolectric.buildActivity(FullScreenExportActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().windowFocusChanged(true);
        Intent result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(10); // the output is started from a worker thread
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            result = shadowOf(app).getNextStartedActivity();
        }
        // The polled start must carry a path ending in .gif, and that file must exist.
        assertTrue(result.getStringExtra("path").endsWith(".gif"));
        assertTrue(new File(result.getStringExtra("path")).isFile());
        // The unlock flag is cleared so later tests start locked.
        AppSettings.setExportGifUnlocked(app, false);
    }

    @Test
    public void gifOverThirtySecondsGoesToTheClipScreenAndBackToTheEditor() throws Exception {
        AppSettings.setExportGifUnlocked(app, true);
        ShadowStatFs.registerStats(PathConfig.getDirPath(1), 100000, 100000, 100000);
        MediaDatabase project = project();
        // A 40000 ms clip makes the project longer than 30 s. GIF mode then starts
        // EditorClipActivity instead of exporting, and its done button must start EditorActivity
        // carrying the same clip path.
        project.getClip(0).duration = 40000;
        Intent intent = new Intent(app, ShareActivity.class).putExtra("serializableImgData", project).putExtra("tag", 0);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS); // no double tap, also of the other tests' taps
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gif_mode).performClick();
        EditorClipActivity clips = Robolectric.buildActivity(EditorClipActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        clips.findViewById(R.id.clip_done_button).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(project.getClip(0).path,
                ((MediaDatabase) editor.getSerializableExtra("serializableImgData")).getClip(0).path);
        AppSettings.setExportGifUnlocked(app, false);
    }

    @Test
    public void toolExportWhoseSourceIsGoneClosesItsProgressDialog() throws Exception {
        // The file is never created, so the request names a source that does not exist, with an
        // output in the cache.
        File source = new File(app.getCacheDir(), "deleted.mp4"); // chosen, then deleted before the export
        SerializeEditData request = Tools.buildEditData(app, 0, new ArrayList<String>(Arrays.asList(source.getPath())),
                new File(app.getCacheDir(), "out.mp4").getPath(), null, 0, 4000, 0, 0, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tools tools = new Tools(activity, 0, null, request, "trim");
        // isReady must be true although the source is absent, so the failure only shows once the
        // job runs.
        assertTrue(tools.isReady);
        tools.startExport(activity);
        // Waits up to 300 polls of 10 ms each, draining the looper, for the worker to finish and
        // close the dialog; the dialog must be closed afterwards.
        for (int i = 0; i < 300 && tools.progressDialog.isShowing(); i++) {
            Thread.sleep(10); // the job runs on a worker thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(tools.progressDialog.isShowing());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void export1080pWithoutVipOpensTheUnlockDialog() throws Exception {
        // A 1080p screen and a project with a 1080p video; an ad to unlock with is at hand; the user is no VIP.
        BaiDuAdExport.getInstance().setIsLoaded(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = new File(app.getCacheDir(), "concert.mp4");
        FileOutputStream out = new FileOutputStream(video);
        // Four bytes stand in for the file's content; the registered metadata makes it read as a
        // 5000 ms video of 1920x1080.
        out.write(new byte[]{0, 0, 0, 24});
        out.close();
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        MediaDatabase project = project();
        // With invalid image data disallowed, decoding these bytes as a bitmap yields no image.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // the video file is no picture
        project.addClip(video.getPath(), "video", true);
        // The editor's export action opens the share screen.
        Intent intent = new Intent(app, EditorActivity.class).putExtra("serializableImgData", project)
                .putExtra("load_type", "image/video").putExtra("is_from_editor_choose", true);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        editor.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // so the tap is no double tap
        shadowOf(editor).clickMenuItem(R.id.action_export);
        shadowOf(Looper.getMainLooper()).idle();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        // Choosing the 1080 row must show an IncentiveAdDialog and start no activity; the ad flag
        // is reset afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_1080HD_mode_pro).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IncentiveAdDialog);
        assertNull(shadowOf(app).getNextStartedActivity());
        BaiDuAdExport.getInstance().setIsLoaded(false);
    }
}
