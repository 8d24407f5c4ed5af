/*
 * Walks EditorActivity through its sub-screens. For each tool, open taps it on the advanced tab,
 * checks the started intent and builds that screen as a real activity. Items are then placed with
 * addAt or an add button, and back feeds the screen's result into the editor through
 * receiveResult. The editor keeps the project across these round trips, so order matters: each
 * screen starts from the project the earlier ones returned. At the end, the intent from the
 * fullscreen button exposes the edited project. Its effects, sounds, stickers, drawing and
 * transition are checked against where they were placed and against the total duration.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.BaseTimelineView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.io.FileOutputStream;

/** The editor's effect, music, sticker, transition, GIF and drawing buttons open their screens; an added drawing and transition, and effects, music and stickers added at two places on their timelines, come back into the editor's project. */
@RunWith(RobolectricTestRunner.class)
public class EditorSubScreensTest {

    /**
     * Writes a small, real 64x48 PNG into the cache and returns its path, so addClip is given a
     * decodable image.
     */
    private static String write(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Taps the tool at position on the editor's advanced tab and starts the screen it asks for, its window focused. */
    private static Activity open(EditorActivity editor, int position, Class<? extends Activity> screen) {
        // The position selects the tool; no item view is passed, so only the position, and an id
        // equal to it, reach the click listener.
        AdapterView<?> tools = (AdapterView<?>) editor.findViewById(R.id.ln_editor_advance_cloud_eye);
        tools.performItemClick(null, position, position);
        // Robolectric records the started activity but does not launch it. The recorded intent is
        // asserted, then used to build the screen by hand, with focus given and the looper drained
        // before it is returned.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, started.intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags the screen's timeline msec later (earlier when negative), slowly, then taps add; the music screen's picker answers with a song. */
    private static void addAt(Activity screen, int timeline, int msec, int add) {
        View view = screen.findViewById(timeline);
        // The drag starts a quarter of the way across the view and moves left by msec *
        // pixelsPerFrame / 1000 pixels. For example, if pixelsPerFrame were 100, 2000 moves the
        // finger 200 pixels left and -1000 moves it 100 pixels right.
        float x = view.getWidth() / 4f;
        float to = x - msec * BaseTimelineView.pixelsPerFrame / 1000f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The sleep puts 5 s of clock time between the down and the move, so the drag reads as
        // slow rather than as a quick swipe.
        SystemClock.sleep(5000);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
        screen.findViewById(add).performClick();
        // A null picker means add placed the item itself. Otherwise the picker's request is
        // answered at once with RESULT_OK and a SoundEntity in the "item" extra.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        if (picker != null) {
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("item",
                    SoundEntity.createSoundEntity("song", "/sdcard/song.mp3", false, false, "song", 0, 0, 30000, 30000, true, 100)));
        }
    }

    /** Leaves the screen with back and hands its result to the editor. */
    private static void back(EditorActivity editor, Activity screen) {
        // The screen's own intent stands in as the request intent, alongside the result code and
        // data that its back press set. The idle lets the editor finish handling the result before
        // the next screen is opened.
        screen.onBackPressed();
        shadowOf(editor).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachButtonOpensItsScreenAndAddedItemsReturnWhereTheyWerePlaced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaDatabase project = new MediaDatabase(PathConfig.getOutputDir(3), PathConfig.getTempDir(3));
        // Each picture must be added with return value 0 for the project to be set up as the later
        // checks expect.
        assertEquals(0, project.addClip(write("first.png"), "image", true));
        assertEquals(0, project.addClip(write("second.png"), "image", true));

        Intent intent = new Intent(app, EditorActivity.class);
        intent.putExtra("load_type", "image");
        intent.putExtra("editor_type", "editor_video");
        intent.putExtra("serializableImgData", project);
        intent.putExtra("is_from_editor_choose", true);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        editor.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The edit toolbox button brings up the advanced tab, whose list open taps by position.
        editor.findViewById(R.id.toolbox_edit_cloud_eye).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Request 10 (clip edit, transition, filter).
        Activity trans = open(editor, 6, ConfigTransActivity.class);
        trans.findViewById(R.id.conf_trans_add).performClick();
        back(editor, trans);
        // Each item is added 2 s in, then (music and effect) 1 s in or (sticker) 3 s in.
        Activity music = open(editor, 4, ConfigMusicActivity.class);
        addAt(music, R.id.conf_music_timeline_view, 2000, R.id.conf_music_add);
        addAt(music, R.id.conf_music_timeline_view, -1000, R.id.conf_music_add);
        back(editor, music);
        Activity sticker = open(editor, 5, ConfigStickerActivity.class);
        addAt(sticker, R.id.conf_sticker_timeline_view, 2000, R.id.conf_sticker_add);
        addAt(sticker, R.id.conf_sticker_timeline_view, 1000, R.id.conf_sticker_add);
        back(editor, sticker);
        // The GIF screen is only opened, never closed or given a result; later calls to open still
        // read the editor's next recorded start.
        open(editor, 10, ConfigGifActivity.class);
        Activity fx = open(editor, 2, ConfigFxActivity.class);
        addAt(fx, R.id.conf_fx_timeline_view, 2000, R.id.conf_fx_add);
        addAt(fx, R.id.conf_fx_timeline_view, -1000, R.id.conf_fx_add);
        // A third add where an effect already is selects that one.
        fx.findViewById(R.id.conf_fx_add).performClick();
        back(editor, fx);
        Activity drawing = open(editor, 11, ConfigDrawActivity.class);
        drawing.findViewById(R.id.conf_draw_add).performClick();
        back(editor, drawing);

        // The fullscreen button serialises the current project into the intent it starts, and that
        // is where the edited project is read back.
        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        MediaDatabase edited = (MediaDatabase) shadowOf(editor).getNextStartedActivity()
                .getSerializableExtra("serializableImgData");
        // Lists come back ordered by start time, not by the order of adding. The effect and music
        // placed second, at 1 s, are first and end at 2000, where the earlier-placed item at 2 s
        // begins. That later item runs to the total duration.
        int total = edited.getTotalDuration();
        assertEquals(2, edited.getFxU3DEntityList().size());
        assertEquals(1000, edited.getFxU3DEntityList().get(0).gVideoStartTime);
        assertEquals(2000, edited.getFxU3DEntityList().get(0).gVideoEndTime);
        assertEquals(2000, edited.getFxU3DEntityList().get(1).gVideoStartTime);
        assertEquals(total, edited.getFxU3DEntityList().get(1).gVideoEndTime);
        assertEquals(2, edited.getSoundList().size());
        assertEquals(1000, edited.getSoundList().get(0).gVideoStartTime);
        assertEquals(2000, edited.getSoundList().get(0).gVideoEndTime);
        assertEquals(2000, edited.getSoundList().get(1).gVideoStartTime);
        assertEquals(total, edited.getSoundList().get(1).gVideoEndTime);
        assertEquals(2, edited.getStickerList().size());
        // Stickers are checked only by start time, 2000 then 3000, matching the 2 s and the
        // further 1 s drag.
        assertEquals(2000, edited.getStickerList().get(0).gVideoStartTime);
        assertEquals(3000, edited.getStickerList().get(1).gVideoStartTime);
        // The one drawing must end at the project's total duration, and its resName must name a
        // non-empty file, so the drawn image was written to disk.
        assertEquals(1, edited.getDrawStickerList().size());
        FxStickerEntity draw = edited.getDrawStickerList().get(0);
        assertEquals(total, draw.gVideoEndTime);
        assertTrue(new File(draw.resName).length() > 0);
        // After the transition screen's add, the first clip's new transition entity must carry
        // index 1.
        assertEquals(1, edited.getClip(0).fxTransEntityNew.index);
    }
}
