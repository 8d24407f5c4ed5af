/*
 * The test prepares a device: camera and storage permissions, the camera feature, two cameras,
 * free space on the output path and a saved front-camera size. It then opens CameraActivity by its
 * action, switches camera and toggles recording twice. Between the two toggles it writes 1 KB to
 * the path the recorder was given. ShadowClipRetriever answers duration queries for any file, so
 * the finished clip has a known length. waitUntilReady polls the activity's readiness fields
 * before each step that needs an open camera.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;

import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home page's camera tile opens the camera; a switch to the front camera takes the size saved
 * for it, and a recording started and stopped ends as a scanned clip in the capture folder, shown
 * on the result screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.ShadowClipRetriever.class)
public class CameraActivityTest {

    /** Every recorded clip reads as 3 s long. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowClipRetriever extends ShadowMediaMetadataRetriever {
        @Override
        @Implementation
        protected String extractMetadata(int keyCode) {
            // Every other key, width or rotation for example, returns null, as for a file without
            // that metadata.
            return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? "3000" : null;
        }
    }

    @Test
    public void recordingLeavesAScannedClipInTheCaptureFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Adding the feature makes hasSystemFeature(FEATURE_CAMERA) report true for the app.
        FeatureInfo feature = new FeatureInfo();
        feature.name = PackageManager.FEATURE_CAMERA;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(feature);
        // Ids 0 and 1 get facing 0 (CAMERA_FACING_BACK) and 1 (CAMERA_FACING_FRONT), both with a
        // sensor orientation of 90 degrees, so the later switch is expected to open id 1.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Registers 100000 total, free and available blocks for the directory
        // PathConfig.getDirPath(1) returns.
        ShadowStatFs.registerStats(PathConfig.getDirPath(1), 100000, 100000, 100000);
        // The value uses a multiplication sign between width and height; the recorder asserts
        // below expect 640 and 480 taken from it.
        VideoEditorPrefs.putStringPref(app, "capture_select_video_dpi1", "640×480");

        Intent tile = new Intent(app, CameraActivity.class).setAction("com.obsavel.videoeditor.intent.action.CAMERA");
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, tile).setup();
        CameraActivity camera = controller.get();
        // The focus change is sent through the controller after setup().
        controller.windowFocusChanged(true);
        waitUntilReady(camera);
        assertTrue(camera.cameraReady); // opened on entry, on the preview engine's texture
        // The switch reopens the camera, so readiness is awaited again before the opened id is
        // read.
        camera.findViewById(R.id.bt_switch_shoot).performClick();
        waitUntilReady(camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The first toggle starts recording and configures mediaRecorder, whose size must match
        // the saved 640×480.
        camera.findViewById(R.id.bt_toggle).performClick();
        // mediaRecorder is a private field read by reflection, so renaming it breaks this test at
        // run time, not at compile time.
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "mediaRecorder");
        assertEquals(640, shadowOf(recorder).getVideoWidth());
        assertEquals(480, shadowOf(recorder).getVideoHeight());
        // The camera's encoder writes the clip.
        try (FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
            out.write(new byte[1024]);
        }
        // The second toggle stops recording; idle() then runs any main-looper work posted by the
        // stop before the checks.
        camera.findViewById(R.id.bt_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File[] clips = new File(PathConfig.getCaptureDir()).listFiles();
        // Exactly one file may be in the capture folder: the recording itself.
        assertEquals(1, clips.length);
        // The name must be VideoShow_, exactly 17 digits, then .3gp.
        assertTrue(clips[0].getName().matches("VideoShow_\\d{17}\\.3gp"));
        // The shadow records each path handed to MediaScannerConnection.scanFile.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clips[0].getAbsolutePath()));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clips[0].getAbsolutePath(), next.getStringExtra("path"));
        // The camera screen must also finish after starting the result screen.
        assertTrue(camera.isFinishing());
    }

    /**
     * Polls every 100 ms for at most 50 rounds, about 5 s, until the camera is ready and a preview
     * size is set; on timeout it returns without failing and leaves the caller's asserts to report
     * it.
     */
    private static void waitUntilReady(CameraActivity camera) throws InterruptedException {
        for (int i = 0; i < 50 && !(camera.cameraReady && camera.videoPreviewSize != null); i++) {
            Thread.sleep(100);
        }
        // Runs the tasks queued on the main looper before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
