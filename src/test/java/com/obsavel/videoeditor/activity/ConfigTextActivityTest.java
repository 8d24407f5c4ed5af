/*
 * Drives the text screen through Robolectric as a user would: it opens the screen on a 10 s
 * picture project, checks that an empty text is refused, adds a bold text at the start and a
 * coloured text after moving the timeline to 5 s, then confirms and reads the project back from
 * the result intent. The helpers share the activity field, so they can only run after the test has
 * built the screen. Each step idles the main looper so that posted work finishes before the next
 * click.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

@RunWith(RobolectricTestRunner.class)
public class ConfigTextActivityTest {

    /**
     * Assigned by the test before any helper runs; openAddDialog and addText both read it.
     */
    private ConfigTextActivity activity;

    @Test
    public void textsAddedAtTwoTimesGoBackToTheEditor() throws Exception {
        // A 10 s picture, opened with the extras the editor's text button sends (request 2).
        MediaDatabase project = new MediaDatabase("out", "tmp");
        MediaClip clip = new MediaClip();
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.duration = 10000;
        project.addClip(clip);
        Intent intent = new Intent().putExtra("serializableImgData", project)
                .putExtra("editorRenderTime", 0f).putExtra("editorClipIndex", 0)
                .putExtra("glWidthEditor", 720).putExtra("glHeightEditor", 720)
                .putExtra("editor_type", "editor_video_activity");
        activity = Robolectric.buildActivity(ConfigTextActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        idle();

        // An empty text is refused.
        Dialog dialog = openAddDialog();
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        // Confirming with no text shows the editor_text_info2 toast and leaves the dialog open, so
        // the test dismisses it by hand.
        assertEquals(activity.getString(R.string.editor_text_info2), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // "Hello" at 0 s in bold, "World" at 5 s in a colour, each set in the text's settings pop-up.
        View settings = addText("Hello");
        // The pop-up view is the one captured in addText, so its buttons are clicked directly
        // without looking it up again.
        settings.findViewById(R.id.toolbox_setting).performClick();
        idle();
        settings.findViewById(R.id.iv_text_bold).performClick();
        settings.findViewById(R.id.btn_config_text_ok).performClick();
        ((TextTimelineView) activity.findViewById(R.id.timeline_view_conf_text)).seekTo(5000, true);
        idle();
        settings = addText("World");
        ColorPickerSeekBar colors = (ColorPickerSeekBar) settings.findViewById(R.id.cpsb_color_picker_seekbar);
        colors.setProgress(colors.getMax() / 3);
        // Polls at most 100 times at 10 ms, about one second, until the stored picker progress
        // equals the value just set; if it never matches, the loop still ends and the colour
        // assertion below fails instead.
        for (int i = 0; i < 100 && AppSettings.getColorPickerProgress(activity) != colors.getMax() / 3; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        idle();

        shadowOf(activity).clickMenuItem(R.id.action_next_tick);
        // The screen is expected to finish with result code 8 and the edited project under
        // serializableImgData.
        assertEquals(8, shadowOf(activity).getResultCode());
        List<TextEntity> texts = ((MediaDatabase) shadowOf(activity).getResultIntent()
                .getSerializableExtra("serializableImgData")).getTextList();
        assertEquals(2, texts.size());
        assertEquals("Hello", texts.get(0).title);
        assertTrue(texts.get(0).isBold);
        assertEquals(0, texts.get(0).gVideoStartTime);
        // Each text spans 2 s from where it was added: a start of 0 gives an end of 2000, and a
        // start of 5000 gives 7000.
        assertEquals(2000, texts.get(0).gVideoEndTime);
        assertEquals("World", texts.get(1).title);
        assertEquals(5000, texts.get(1).gVideoStartTime);
        assertEquals(7000, texts.get(1).gVideoEndTime);
        // Only checks that the colour moved away from -1, not which colour the picker chose.
        assertNotEquals(-1, texts.get(1).color);
    }

    /**
     * getLatestDialog returns the most recently shown dialog, so this relies on the add button
     * showing its dialog during the click.
     */
    private Dialog openAddDialog() {
        activity.findViewById(R.id.ib_add_text_conf_text).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Adds the text through the add dialog; returns the settings pop-up that opens after it. */
    private View addText(String title) {
        Dialog dialog = openAddDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(title);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        // The pop-up is captured before idling; the looper then runs so that whatever the confirm
        // posted has settled before the caller uses it.
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        idle();
        return popup;
    }

    private static void idle() {
        // idleFor advances the main looper's clock by one second and runs each task that falls due
        // in that time, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
