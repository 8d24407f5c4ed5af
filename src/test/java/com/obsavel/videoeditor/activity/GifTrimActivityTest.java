/*
 * Drives the GIF flow under Robolectric from the home page's tip, through the clip chooser and the
 * quality dialog, into GifTrimActivity, then checks the export, the duration limit and the clip
 * tools. A fake media store holds one 40 s video, the shadow retriever answers its metadata, and
 * ShadowKeyFrames makes every seek land on a whole second. gifTrimFromHome builds the trim
 * screen's intent, setRange opens that screen and sets the range in the precise-time dialog, and
 * trim also taps the tick. A test must set the GIF unlock flag before it expects an intent, and
 * locked clears the flag after each test. Output written on worker threads is awaited by sleeping
 * and advancing the main looper in turns.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.config.PathConfig;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Home page's GIF tip → one video → GIF quality → GifTrimActivity (1 to 10 s) → a .gif export. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GifTrimActivityTest.ShadowKeyFrames.class)
public class GifTrimActivityTest {

    /** The video has a key frame each second. */
    @Implements(MediaExtractor.class)
    public static class ShadowKeyFrames extends ShadowMediaExtractor {
        /**
         * Position of the last seek, rounded to a whole second; getSampleTime reports it, so the
         * extractor sees a key frame at each second.
         */
        private long sampleTimeUs;

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Rounds to the nearest second: a seek to 2,400,000 µs gives 2,000,000, and a seek to
            // 2,600,000 µs gives 3,000,000.
            sampleTimeUs = Math.round(timeUs / 1e6) * 1000000L;
        }

        @Implementation
        protected long getSampleTime() {
            // Returns 0 until the first seekTo.
            return sampleTimeUs;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by setRange, so a test can pause and resume the same trim screen later; null until
     * setRange runs.
     */
    private ActivityController<GifTrimActivity> controller;

    /** A 40 s 640x360 video on the device. */
    @Before
    public void deviceWithAVideo() throws Exception {
        // The chooser needs read access to storage to list the media store's videos.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers EditorChooseActivityTabTest's FakeMediaStore under the media store authority,
        // so the insert below and the chooser's query both reach it.
        Robolectric.setupContentProvider(EditorChooseActivityTabTest.FakeMediaStore.class, MediaStore.AUTHORITY);
        // With invalid image data not allowed, decoding the few bytes of this file gives no bitmap
        // instead of a made-up one.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File video = new File(app.getCacheDir(), "beach.mp4");
        // Writes a few bytes so the path exists; width, height and duration come from
        // describeVideo, not from this content.
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[] { 0, 0, 0, 24 });
        out.close();
        // 40000 ms, so a 0 to 35000 range fits the video and only the screen's own limit refuses
        // it.
        describeVideo(video.getPath(), "40000");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "beach.mp4");
        values.put(MediaStore.MediaColumns.DATA, video.getPath());
        // The DATA column carries the file path, and this row is the chooser's first and only
        // item.
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The retriever reads the file as a 640x360 video of that many ms. */
    private static void describeVideo(String path, String durationMs) {
        // Each key is an int turned into a string and parsed back below, so the whole table can be
        // one String[][].
        String[][] metadata = { { "" + MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes" },
                { "" + MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs },
                { "" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640" },
                { "" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360" } };
        for (String[] entry : metadata) {
            // The metadata is keyed by path, so it also applies to a file that is written later at
            // the same path.
            ShadowMediaMetadataRetriever.addMetadata(path, Integer.parseInt(entry[0]), entry[1]);
        }
    }

    @After
    public void locked() {
        // The unlock flag is stored in the app's settings and would otherwise carry over into the
        // next test.
        AppSettings.setExportGifUnlocked(app, false);
    }

    /** MainActivity's GIF entry (REQUEST_CODE 4), a tap on its tip, the video, the medium quality (480). */
    private Intent gifTrimFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("REQUEST_CODE", 4)).setup().get();
        // Runs the posted work that shows the tip popup before the popup is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the popup's content view starts the chooser, which is read from home's started
        // activities below.
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        EditorChooseActivityTab chooser = Robolectric.buildActivity(EditorChooseActivityTab.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.lv_choose_media);
        // Position 0 is the one inserted video.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        chooser.findViewById(R.id.bt_choose_confirm).performClick();
        // Without GIF permission the chooser shows ExportGifAdDialog and starts nothing, so the
        // intent returned below is null, as the first test asserts.
        if (!AppSettings.hasGifModePermission(app)) {
            assertTrue(ShadowDialog.getLatestDialog() instanceof ExportGifAdDialog);
            return shadowOf(chooser).getNextStartedActivity();
        }
        // rb_1 is the medium quality, whose 480 width the export check reads back.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_1).performClick();
        return shadowOf(chooser).getNextStartedActivity();
    }

    /** Sets the range start..end (ms) with the precise-time dialog and taps the tick. */
    private GifTrimActivity trim(Intent intent, int start, int end) {
        GifTrimActivity activity = setRange(intent, start, end);
        // The tick either starts the export screen or shows a toast and stays, as in
        // rangeOverTheLimitIsRefused.
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the screen and sets the range start..end (ms) with the precise-time dialog. */
    private GifTrimActivity setRange(Intent intent, int start, int end) {
        // setup runs create, start and resume; the controller is kept for later lifecycle calls.
        controller = Robolectric.buildActivity(GifTrimActivity.class, intent).setup();
        // Gives the window focus as a real launch does, then idles, before the dialog is opened.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        GifTrimActivity activity = controller.get();
        activity.findViewById(R.id.bt_trim_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<>();
        // The bars are gathered in view-tree order: index 0 is the start, index 1 the end.
        collectSeekBars(dialog.getWindow().getDecorView(), bars);
        // Progress is in milliseconds, so 2000 and 7000 give the 5 s range that the export reads
        // back as 5.0s.
        bars.get(1).setProgress(end);
        bars.get(0).setProgress(start);
        // OK applies the range; the idle that follows runs whatever that posts.
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first walk, so seek bars are listed in the order they appear in the layout.
     */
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
    public void fiveSecondsExportAGifAndNoMp4() throws Exception {
        assertNull(gifTrimFromHome()); // GIF export still locked: the unlock dialog, no trim screen
        AppSettings.setExportGifUnlocked(app, true); // as the GIF unlock ad's install grants it
        // A 2000 to 7000 ms range lies within the screen's 1 to 10 s limit, so the tick starts
        // FullScreenExportActivity.
        Intent export = shadowOf(trim(gifTrimFromHome(), 2000, 7000)).getNextStartedActivity();
        assertEquals(FullScreenExportActivity.class.getName(), export.getComponent().getClassName());

        // Window focus is given here as in setRange, before the loop below waits for the share
        // screen.
        Robolectric.buildActivity(FullScreenExportActivity.class, export).setup().windowFocusChanged(true);
        Intent share = null;
        // Up to 100 rounds, each sleeping 10 ms of real time and advancing the looper by 100 ms,
        // until the export starts its next activity.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(10); // the output is started from a worker thread
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            share = shadowOf(app).getNextStartedActivity();
        }
        // The started intent's path extra names the written output.
        String gif = share.getStringExtra("path");
        assertTrue(gif.endsWith(".gif"));
        assertTrue(new String(Files.readAllBytes(Paths.get(gif)), "UTF-8").contains("480x269 5.0s")); // medium: 480 wide, 2 s to 7 s
        // Strips the 4 characters of ".gif" and checks that no MP4 with the same base name lies
        // beside the GIF.
        assertFalse(new File(gif.substring(0, gif.length() - 4) + ".mp4").exists());
    }

    /** The screen takes 1 to 10 s (set_duration_1 / set_duration_10); a 35 s range stays on the screen. */
    @Test
    public void rangeOverTheLimitIsRefused() {
        AppSettings.setExportGifUnlocked(app, true);
        // 35000 ms is above the 10000 ms maximum, so the tick shows the set_duration_10 toast and
        // starts nothing.
        GifTrimActivity activity = trim(gifTrimFromHome(), 0, 35000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.set_duration_10), ShadowToast.getTextOfLatestToast());
    }

    /** The clip tools on a 2 s to 7 s range: the speed preview takes its first 4 s, the reverse all of it. */
    @Test
    public void speedAndReverseToolsTakeTheTrimmedRange() throws Exception {
        AppSettings.setExportGifUnlocked(app, true);
        // Gives the file system of output folder 1 100000 total, free and available blocks, so a
        // space check there finds room.
        ShadowStatFs.registerStats(PathConfig.getDirPath(1), 100000, 100000, 100000);
        GifTrimActivity activity = setRange(gifTrimFromHome(), 2000, 7000);
        // Applies the range set by setRange, so the clip tools work on 2000 to 7000 ms.
        activity.findViewById(R.id.bt_setting_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the preview plays the new range
        activity.findViewById(R.id.edit_clip_ff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_export_speed_layout_icon_preview).performClick();
        // The speed preview covers the first 4 s of the range: 2000 + 4000 = 6000, hence
        // 2000-6000ms.
        assertTrue(readWhenWritten(activity.sourcePath).contains(" 2000-6000ms "));
        controller.pause().resume(); // back from the viewer that showed the preview

        // Selects reverse, then applies it with the OK button.
        activity.findViewById(R.id.edit_clip_reverse).performClick();
        activity.findViewById(R.id.bt_setting_ok).performClick();
        // The reversed output at sourcePath is described as 5000 ms, the 7000 minus 2000 of the
        // range, before the wait, so the metadata is in place when the screen reads the new file.
        describeVideo(activity.sourcePath, "5000");
        // The reverse request covers the whole range at the source's 640x360 and speed 1.
        assertTrue(readWhenWritten(activity.sourcePath).contains(" 2000-7000ms 640x360 speed 1 reversed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.edit_clip_reverse).isSelected()); // the reversed file is the clip's
    }

    /**
     * Up to 100 rounds of a 10 ms sleep and 100 ms of looper time; if the file never appears,
     * Files.readAllBytes throws.
     */
    private static String readWhenWritten(String path) throws Exception {
        File file = new File(path);
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(10); // the job runs on a worker thread
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
