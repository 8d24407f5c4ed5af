/*
 * Checks three material flows against a ContentServer started for each test over
 * stubs/contentserver/materials, reached through the videoeditor.vszone.url system property: a
 * theme downloaded from the category list, a music downloaded from the operation page opened by
 * the home poster, and a text style from the store applied in ConfigTextActivity. Server answers
 * and downloads arrive on other threads, so every wait goes through waitFor. waitFor sleeps and
 * advances the main looper in turns until its condition holds, and fails after 10 s.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

import contentserver.ContentServer;

/**
 * Material lists come from the stand-in content server (started here on a free loopback port) and a
 * tap downloads a material onto the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTest {

    /**
     * A new server for each test, stopped in stopServer.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; getBaseUrl then gives the URL the server
        // bound.
        server = ContentServer.start(0, new File("stubs/contentserver/materials"));
        // Points the app's material requests at this test's server before any activity is built.
        System.setProperty("videoeditor.vszone.url", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // The property is cleared before the stop, so no later test keeps the URL of a stopped
        // server.
        System.clearProperty("videoeditor.vszone.url");
        server.stop();
    }

    @Test
    public void themeListDownloadsTheTappedTheme() throws Exception {
        // Category index 0 is the theme list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialCategoryActivity.class)
                .putExtra("categoryIndex", 0);
        MaterialCategoryActivity activity = Robolectric.buildActivity(MaterialCategoryActivity.class, intent)
                .setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_material_list);
        // Waits until the first row is bound, meaning the server's list has arrived and been laid
        // out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // The server lists exactly one theme.
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped theme, id 1001, is unpacked as 1001material/config.json under the material
        // folder; the test ends once that file exists.
        final File config = new File(PathConfig.getMaterialDir() + "1001material/config.json");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return config.exists();
            }
        });
    }

    @Test
    public void operationPageDownloadsTheTappedMusic() throws Exception {
        // The home page shows the server's poster once it has the cache codes; the poster opens the page.
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findViewById stays null until the home page adds the poster.
                return home.findViewById(R.id.rl_material) != null;
            }
        });
        home.findViewById(R.id.rl_material).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        OperationManagerActivity activity = Robolectric.buildActivity(OperationManagerActivity.class, intent)
                .setup().get();
        final ListView musicList = (ListView) activity.findViewById(R.id.lv_music_list_material);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolls to the last row so its views are created; findViewWithTag only finds
                // views of rows that are laid out.
                musicList.setSelection(musicList.getCount() - 1);
                // Tag play4001 belongs to the row of music 4001.
                return musicList.findViewWithTag("play4001") != null;
            }
        });
        RecyclerView themes = (RecyclerView) activity.findViewById(R.id.hl_theme_list_view);
        // The page also lists the server's single theme.
        assertEquals(1, themes.getAdapter().getItemCount());
        // The page's cache is kept under the operation cache code the home page got from the server.
        assertEquals(1, AppSettings.getOperationCacheVersion(activity));

        musicList.findViewWithTag("play4001").performClick();
        // The music is saved under its id as 4001.mp3 in the music folder.
        final File music = new File(PathConfig.getMusicDir() + "4001.mp3");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return music.exists();
            }
        });
        // After the file appears, the row's play view is looked up again by tag and must be
        // visible.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return musicList.findViewWithTag("play4001").getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void textStyleFromTheStoreKeepsTheTextsItalic() throws Exception {
        // Category index 3 is the text style list; its first material is 3001.
        Intent store = new Intent(RuntimeEnvironment.getApplication(), MaterialCategoryActivity.class)
                .putExtra("categoryIndex", 3);
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(MaterialCategoryActivity.class, store)
                .setup().get().findViewById(R.id.rv_material_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The download is done once the manager knows material 3001.
                return MaterialDownloadManager.getMaterialById(3001) != null;
            }
        });

        // An italic text on a 10 s picture, then the store's result: the Neon style applied to it.
        EditorThemeTest.serve(AudioClipService.class);
        // The three sound services go through EditorThemeTest.serve before the text screen opens.
        EditorThemeTest.serve(VoiceClipService.class);
        EditorThemeTest.serve(FxSoundService.class);
        // A project of one 10000 ms picture clip is handed to the text screen.
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = 10000;
        project.addClip(clip);
        // The extras carry the project, a render time of 0 and a 720x720 editor surface.
        Intent intent = new Intent().putExtra("serializableImgData", project).putExtra("editorRenderTime", 0f)
                .putExtra("glWidthEditor", 720).putExtra("glHeightEditor", 720)
                .putExtra("editor_type", "editor_video_activity");
        ConfigTextActivity activity = Robolectric.buildActivity(ConfigTextActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        // One second of looper time lets the screen finish its posted setup before the text is
        // added.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Add text opens an input dialog; its OK then shows the text settings popup.
        activity.findViewById(R.id.ib_add_text_conf_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("Hello");
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        View settings = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The settings popup needs an idle after opening toolbox_setting before the skew button is
        // tapped.
        settings.findViewById(R.id.toolbox_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turns on skew, the italic of the text, before the store's style is applied.
        settings.findViewById(R.id.iv_text_skew).performClick();
        settings.findViewById(R.id.btn_config_text_ok).performClick();
        // Delivers the store's result as the screen would get it: result code 11 with material
        // 3001 in apply_new_material_id.
        activity.onActivityResult(0, 11, new Intent().putExtra("apply_new_material_id", 3001));
        Thread.sleep(100); // the style is applied from a worker thread
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // The tick returns the edited project in the result intent under serializableImgData.
        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        TextEntity text = ((MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData")).getTextList().get(0);
        // Skew stays on after the style is applied, and shadow stays off.
        assertTrue(text.isSkew);
        assertFalse(text.isShadow);
    }

    /** Runs the main looper until the condition holds; the server and the downloads answer on other threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of real time from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails with "timed out" once the deadline has passed and the condition still does not
            // hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Each round sleeps 20 ms of real time for the other threads, then advances the looper
            // 20 ms to run what they posted.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }
}
