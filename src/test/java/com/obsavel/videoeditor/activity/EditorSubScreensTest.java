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
import android.widget.AdapterView;

import com.obsavel.videoeditor.config.PathConfig;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;

/** The editor's effect, music, sticker, transition, GIF and drawing buttons open their screens; an added effect, drawing and transition come back into the editor's project. */
@RunWith(RobolectricTestRunner.class)
public class EditorSubScreensTest {

    private static String write(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Taps the tool at position on the editor's advanced tab and starts the screen it asks for; adds one item when add is not 0. */
    private static Intent open(EditorActivity editor, int position, Class<? extends Activity> screen, int add) {
        AdapterView<?> tools = (AdapterView<?>) editor.findViewById(R.id.ln_editor_advance_cloud_eye);
        tools.performItemClick(null, position, position);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        if (add == 0) {
            return null;
        }
        activity.findViewById(add).performClick();
        activity.onBackPressed();
        shadowOf(editor).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        return started.intent;
    }

    @Test
    public void eachButtonOpensItsScreenAndAnAddedEffectDrawingAndTransitionReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaDatabase project = new MediaDatabase(PathConfig.getOutputDir(3), PathConfig.getTempDir(3));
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
        editor.findViewById(R.id.toolbox_edit_cloud_eye).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        open(editor, 4, ConfigMusicActivity.class, 0);
        open(editor, 5, ConfigStickerActivity.class, 0);
        // Request 10 (clip edit, transition, filter).
        open(editor, 6, ConfigTransActivity.class, R.id.conf_trans_add);
        shadowOf(Looper.getMainLooper()).idle();
        open(editor, 10, ConfigGifActivity.class, 0);
        open(editor, 2, ConfigFxActivity.class, R.id.conf_fx_add);
        shadowOf(Looper.getMainLooper()).idle();
        open(editor, 11, ConfigDrawActivity.class, R.id.conf_draw_add);
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        MediaDatabase edited = (MediaDatabase) shadowOf(editor).getNextStartedActivity()
                .getSerializableExtra("serializableImgData");
        int total = edited.getTotalDuration();
        assertEquals(1, edited.getFxU3DEntityList().size());
        assertEquals(total, edited.getFxU3DEntityList().get(0).gVideoEndTime);
        assertEquals(1, edited.getDrawStickerList().size());
        FxStickerEntity draw = edited.getDrawStickerList().get(0);
        assertEquals(total, draw.gVideoEndTime);
        assertTrue(new File(draw.resName).length() > 0);
        assertEquals(1, edited.getClip(0).fxTransEntityNew.index);
    }
}
