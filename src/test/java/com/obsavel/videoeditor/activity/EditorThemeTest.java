/*
 * Exercises the editor's theme list. tapTheme first runs one second of looper time, then taps an
 * entry and keeps draining the looper while the latest dialog shows, because the theme is loaded
 * on a worker thread. serve registers the three sound services the playing preview binds, and the
 * shadow media player is given a duration for every source. The single test applies Fade and reads
 * the project back through the fullscreen button. It then applies Elegant, checks that export
 * opens a dialog and starts no activity, and taps Elegant again to set its start title. The editor
 * keeps the applied theme between steps, so the taps must run in this order.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The built-in themes from the theme list: Fade brings its theme music; Elegant (with start and end titles) applies, stays locked for export, and a second tap on it edits its start title. */
@RunWith(RobolectricTestRunner.class)
public class EditorThemeTest {

    /**
     * Writes a small, real PNG to the cache and returns its path for addClip.
     */
    private static String write(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void tapTheme(EditorActivity editor, int position) throws Exception {
        // One second of looper time runs before the tap, so delayed tasks left from the previous
        // step fire first.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        AdapterView<?> themes = (AdapterView<?>) editor.findViewById(R.id.ln_editor_theme_cloud_eye);
        // getView builds the entry's view, so the click carries a real view along with the
        // position.
        themes.performItemClick(themes.getAdapter().getView(position, null, themes), position, position);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Polls at most 200 times, 10 ms of real time each with the looper drained, so about 2 s
        // at most. It stops at once when no dialog exists or the latest one is no longer showing.
        for (int i = 0; i < 200 && loading != null && loading.isShowing(); i++) {
            Thread.sleep(10); // the theme is loaded on a worker thread
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The sound services the playing preview binds. */
    static void serve(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(type).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, type), new ComponentName(app, type), binder);
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null when
     * there is none. The titles dialog's field is reached this way rather than by id.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
            if (edit != null) {
                return edit;
            }
        }
        return null;
    }

    @Test
    public void fadeBringsItsMusicAndElegantAppliesLockedForExport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        serve(AudioClipService.class);
        serve(VoiceClipService.class);
        serve(FxSoundService.class);
        // Every data source reports a 3200 ms duration and no preparation delay, so the theme
        // music can be prepared by the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3200, 0)); // plays the theme music
        MediaDatabase project = new MediaDatabase(PathConfig.getOutputDir(3), PathConfig.getTempDir(3));
        project.addClip(write("first.png"), "image", true);
        project.addClip(write("second.png"), "image", true);
        Intent intent = new Intent(app, EditorActivity.class).putExtra("load_type", "image/video")
                .putExtra("serializableImgData", project).putExtra("is_from_editor_choose", true);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        editor.onWindowFocusChanged(true);

        // Fade (third entry, after more and none) brings the theme music the app installed.
        tapTheme(editor, 2);
        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        MediaDatabase faded = (MediaDatabase) shadowOf(editor).getNextStartedActivity().getSerializableExtra("serializableImgData");
        // Theme id 1, plus a first sound at the music dir's file with isTheme set, shows that
        // Fade's music was added as theme music.
        assertEquals(1, faded.getFxThemeU3DEntity().fxThemeId);
        assertEquals(PathConfig.getMusicDir() + "music_new_york_love.aac", faded.getSoundList().get(0).path);
        assertTrue(faded.getSoundList().get(0).isTheme);

        // Elegant is the theme list's fifth entry (after more, none, fade, fluctuate), shipped with the app.
        tapTheme(editor, 4);
        // Two more seconds of looper time let Elegant finish applying. Export must then show a
        // dialog containing the share row and start no activity, which is how the lock is
        // observed.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        shadowOf(editor).clickMenuItem(R.id.action_export);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_facebook));
        assertNull(shadowOf(editor).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // The second tap on the applied theme opens the titles dialog. That dialog stays showing,
        // so tapTheme's wait runs its full count before returning it as the latest dialog.
        tapTheme(editor, 4);
        Dialog titles = ShadowDialog.getLatestDialog();
        // The first EditText in the dialog gets the start title, and OK applies it.
        findEdit(titles.getWindow().getDecorView()).setText("Our trip");
        titles.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        MediaDatabase edited = (MediaDatabase) shadowOf(editor).getNextStartedActivity().getSerializableExtra("serializableImgData");
        // Id 60011, the typed title, three theme effect entries and a first-clip transition path
        // under the material dir's 60011 folder show that Elegant is applied together with its
        // transitions.
        assertEquals(60011, edited.getFxThemeU3DEntity().fxThemeId);
        assertEquals("Our trip", edited.themeTitle);
        assertEquals(3, edited.getFxThemeU3DEntity().u3dThemeEffectArr.size());
        assertEquals(PathConfig.getMaterialDir() + "60011material/trans/", edited.getClip(0).fxTransEntityNew.effectPath);
    }
}
