/*
 * Opens each single-video tool the way the clip picker does, for a 10 s 640x360 file that the
 * shadow retriever describes, and checks the request its export writes. The tools are
 * TrimQuickActivity, TrimMultiSelectClipActivity, and TrimActivity in compress, mp3 and reverse
 * modes. open calls the player surface's callbacks so the player starts, finishExport gives the
 * export thread about 3 s while idling the main looper, and read returns the written text, which
 * holds the source path, the ranges, the size and the mode. Flows through a share screen use
 * saveOnShareScreen or reverseAndTap.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.view.TrimToolSeekBar;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The single-video tools export the chosen range of a video the picker hands them. */
@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    private Application app;
    /**
     * Path of the test video, shared by open and the expectations.
     */
    private String video;

    @Before
    public void aTenSecondVideo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "holiday.mp4");
        // A few bytes so the path exists; its size and duration come from the metadata below.
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 0, 0, 0, 24 });
        out.close();
        video = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // 10000 ms, so the trim bar's fractions map to times: 0.25 is 2500 ms.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // Gives output folder 1 free blocks, so an export's space check finds room.
        ShadowStatFs.registerStats(PathConfig.getDirPath(1), 100000, 100000, 100000);
    }

    /** Starts the tool as the clip picker does and lets its player open the video. */
    private <T extends Activity> T open(Class<T> tool, String editorType) {
        // A one-item playlist with index 0 selected, as the picker sends it.
        ArrayList<String> playlist = new ArrayList<String>();
        playlist.add(video);
        Intent intent = new Intent(app, tool);
        intent.putExtra("editor_type", editorType);
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", playlist);
        intent.putExtra("name", "holiday.mp4");
        intent.putExtra("path", video);
        T activity = Robolectric.buildActivity(tool, intent).setup().get();
        // Both player surface ids are tried; only a visible surface gets its callbacks called.
        for (int id : new int[] { R.id.player_surface_def, R.id.player_surface_vlc }) {
            SurfaceView surface = (SurfaceView) activity.findViewById(id);
            if (surface != null && surface.getVisibility() == View.VISIBLE) {
                SurfaceHolder holder = surface.getHolder();
                // The fake surface holder never calls its callbacks itself, so surfaceCreated is
                // called here; without it the tool's player gets no surface.
                for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the export job (a thread) and runs what it posts. */
    private static void finishExport() {
        // 30 rounds of 100 ms real sleep, each followed by an idle, so results the export thread
        // posts are run.
        for (int i = 0; i < 30; i++) {
            SystemClock.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the transcoder wrote (the stand-in writes the request it got). */
    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    /** Taps save on the share screen the tool opened and returns what the export wrote. */
    private String saveOnShareScreen() throws IOException {
        // The tool starts the share screen from the app, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS); // no double tap, also of the other tests' taps
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        finishExport();
        // The output path travels in the intent's trim_bundle bundle.
        return read(intent.getBundleExtra("trim_bundle").getString("outputPath"));
    }

    /** Drags a finger on the trim bar from one point to another (fractions of the bar between its 12 dp thumbs). */
    private static void drag(View bar, float from, float to) {
        // Thumb width in pixels: 12 dp times the screen density.
        float thumb = 12 * bar.getResources().getDisplayMetrics().density;
        // Track length between the two thumbs; a fraction f of the video is at thumb + length * f.
        float length = bar.getWidth() - 2 * thumb;
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++) {
            // The press lands half a thumb outside the track, inside the thumb being dragged: with
            // density 1 and a width of 324, thumb 12 and length 300, from 1 presses at 318 and to
            // 0.25 moves and lifts at 87; from 0 presses at 6.
            float x = i == 0 ? thumb + length * from + (from == 0 ? -thumb / 2 : thumb / 2) : thumb + length * to;
            // Each event has down and event time 0 and y 1.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x, 1, 0));
        }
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

    /** The range 0 to endMs, set in the duration dialog (its start snaps to the key frame at 0). */
    private static void chooseRangeEndingAt(TrimQuickActivity trim, int endMs) {
        // Opens the duration dialog.
        trim.findViewById(R.id.bt_duration_selection).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<SeekBar>();
        collectSeekBars(dialog.getWindow().getDecorView(), bars);
        // Only the end bar (index 1) is set; the start stays at 0.
        bars.get(1).setProgress(endMs);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
    }

    @Test
    public void trimmingARangeWritesItAndOpensTheResult() throws IOException {
        // Trim way 0 keeps the chosen range.
        VideoEditorPrefs.setTrimVideoWay(app, 0);
        TrimQuickActivity trim = open(TrimQuickActivity.class, "trim");
        // The range is 0 to 4000 ms.
        chooseRangeEndingAt(trim, 4000);

        trim.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_export));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        finishExport();

        // The progress maximum equals the written length in ms: 4000 for a kept 0-4000 range.
        assertEquals(4000, progress.getMax());
        Intent result = shadowOf(trim).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        // The request names the video and the range 0-4000ms.
        assertTrue(read(result.getStringExtra("path")).startsWith("stand-in transcode " + video + " 0-4000ms 0x0 "));
    }

    @Test
    public void deletingTheRangeWritesTheRest() throws IOException {
        // Trim way 1 deletes the chosen range and keeps the rest.
        VideoEditorPrefs.setTrimVideoWay(app, 1);
        TrimQuickActivity trim = open(TrimQuickActivity.class, "trim");
        chooseRangeEndingAt(trim, 4000);

        trim.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_export));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        finishExport();

        // 10000 - 4000 = 6000 ms is left after deleting 0-4000.
        assertEquals(6000, progress.getMax());
        Intent result = shadowOf(trim).getNextStartedActivity();
        // The kept parts are written as the empty 0-0ms before the range and 4000-10000ms after
        // it.
        assertTrue(read(result.getStringExtra("path")).contains(" 0-0ms,4000-10000ms "));
    }

    /** "Open with" → two ranges chosen on the multi-trim screen → preview → save: the ranges joined. */
    @Test
    public void multiTrimJoinsTheChosenRanges() throws IOException {
        TrimMultiSelectClipActivity select = open(TrimMultiSelectClipActivity.class, "multi_trim");
        // The screen's root layout: child 0 is the trim bar, child 2 adds the current range, child
        // 3 goes to the preview.
        ViewGroup root = (ViewGroup) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
        TrimToolSeekBar bar = (TrimToolSeekBar) root.getChildAt(0);
        // Drags the right thumb from the end to 0.25, giving 0 to 2500 ms.
        drag(bar, 1, 0.25f);
        root.getChildAt(2).performClick(); // Add: 0 - 2.5 s
        // The right thumb goes back to the end, then the left thumb moves to 0.75, giving 7500 to
        // 10000 ms.
        drag(bar, 0.25f, 1);
        drag(bar, 0, 0.75f);
        root.getChildAt(2).performClick(); // Add: 7.5 - 10 s
        // Opens the preview, whose export then starts the share screen.
        root.getChildAt(3).performClick();
        Intent preview = shadowOf(select).getNextStartedActivity();
        Robolectric.buildActivity(TrimMultiClipPreviewActivity.class, preview).setup().get()
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_trim_multi_export));

        // Both added ranges are joined in the order they were added.
        assertTrue(saveOnShareScreen().contains(" 0-2500ms,7500-10000ms "));
    }

    @Test
    public void compressingWritesTheChosenSize() throws IOException {
        TrimActivity compress = open(TrimActivity.class, "compress");
        // Export opens the compress dialog, and checking 240p there starts the share screen.
        compress.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_export));
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.compress_radio_group)).check(0); // 240p

        // The written request has the full 0-10000ms range at 424x240.
        assertTrue(saveOnShareScreen().contains(" 0-10000ms 424x240 "));
    }

    @Test
    public void mp3WritesTheAudioFile() throws IOException {
        TrimActivity mp3 = open(TrimActivity.class, "mp3");
        mp3.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_export));
        // The MP3 export shows a toast when complete and opens no share screen.
        finishExport();

        assertEquals(app.getString(R.string.export_output_complete), ShadowToast.getTextOfLatestToast());
        // Named after the video, the MP3 goes into the audio output folder.
        File[] written = new File(PathConfig.getAudioOutputDir(3)).listFiles();
        // Exactly one file is in audio output folder 3.
        assertEquals(1, written.length);
        assertTrue(written[0].getName().startsWith("holiday") && written[0].getName().endsWith(".mp3"));
        // The request ends with the audio only mode.
        assertTrue(read(written[0].getPath()).endsWith(" audio only\n"));
    }

    /** Back from another app, the tool opens one player again: its video surface keeps one callback. */
    @Test
    public void comingBackToAToolOpensOnePlayer() {
        ArrayList<String> playlist = new ArrayList<String>();
        playlist.add(video);
        // Built with a controller, not through open, so the lifecycle can be driven step by step.
        ActivityController<TrimActivity> controller = Robolectric.buildActivity(TrimActivity.class,
                new Intent(app, TrimActivity.class).putExtra("editor_type", "compress").putExtra("path", video)
                        .putStringArrayListExtra("playlist", playlist)).setup();
        SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.player_surface_def);
        // The one callback registered at creation.
        SurfaceHolder.Callback callback = shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next();
        callback.surfaceCreated(surface.getHolder());
        // Leaves and returns as when another app comes in front: the surface is destroyed between
        // stop and restart.
        controller.pause().stop();
        callback.surfaceDestroyed(surface.getHolder());
        controller.restart().start().resume();

        // A second registration on return would leave two callbacks.
        assertEquals(1, shadowOf(surface).getFakeSurfaceHolder().getCallbacks().size());
    }

    /** Reverses the whole video, taps shareButtonId on the tool's share screen and waits for the export screen. */
    private Intent reverseAndTap(int shareButtonId) {
        TrimActivity reverse = open(TrimActivity.class, "video_reverse");
        // The reverse export opens the share screen directly.
        reverse.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_export));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // so the tap is no double tap
        share.findViewById(shareButtonId).performClick();
        // Either share button starts FullScreenExportToolsActivity.
        Intent export = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenExportToolsActivity.class.getName(), export.getComponent().getClassName());
        Robolectric.buildActivity(FullScreenExportToolsActivity.class, export).setup();
        finishExport();
        // The activity started once the export finishes.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void reversingWritesTheFileAndOpensTheResult() throws IOException {
        Intent result = reverseAndTap(R.id.btn_save_to_my_studio);

        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        // The whole 0-10000ms range, at speed 1, reversed.
        assertTrue(read(result.getStringExtra("path")).contains(" 0-10000ms 0x0 speed 1 reversed"));
    }

    @Test
    public void reversingForInstagramSendsTheFileThere() {
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.share.ShareHandlerActivity";
        instagram.activityInfo.applicationInfo = new ApplicationInfo();
        instagram.activityInfo.applicationInfo.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("video/*"), instagram);
        Intent result = reverseAndTap(R.id.to_instagram);
        // The button leads to ShareBackgroundActivity, which sends the file.
        assertEquals(ShareBackgroundActivity.class.getName(), result.getComponent().getClassName());
        Robolectric.buildActivity(ShareBackgroundActivity.class, result).setup();

        // The send intent goes to the registered package.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getComponent().getPackageName());
        File output = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The streamed URI's path is the export's output, and that file exists.
        assertEquals(result.getStringExtra("path"), output.getPath());
        assertTrue(output.isFile());
    }
}
