/*
 * Reaches SettingActivity through the home page's settings button, picks options in its dialogs
 * and reads back what VideoEditorPrefs stored, then checks the URL the help page's WebView loads.
 * choose opens a row's dialog and checks one of its radio buttons; storing the choice is left to
 * the dialog's own listener.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Opened by the home page's settings button, the settings store and show a choice of export quality and square mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void choose(SettingActivity activity, int rowId, int radioId) {
        activity.findViewById(rowId).performClick();
        // The row's click shows its dialog, which is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radioId)).setChecked(true);
    }

    @Test
    public void exportQualityAndSquareModeAreStored() {
        // Posted work runs before the settings button is looked up.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btn_setting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();

        // In the quality dialog rb_2 stores export type 2, and the row's subtitle shows
        // export_mode_hd.
        choose(activity, R.id.ln_setting_editor, R.id.rb_2);
        // 0 is the default passed for an unset value, so 2 can only come from the choice.
        assertEquals(2, VideoEditorPrefs.getExportType(activity, 0));
        assertEquals(activity.getString(R.string.export_mode_hd),
                ((TextView) activity.findViewById(R.id.tv_setting_quality_subtitle)).getText().toString());

        // In the square mode dialog rb_1 stores 1.
        choose(activity, R.id.ln_square_mode, R.id.rb_1);
        assertEquals(1, VideoEditorPrefs.getSquareModeChoose(activity));

        // The video background opens on blur, the stored default.
        activity.findViewById(R.id.ln_setting_video_background).performClick();
        // No choice was made in this dialog, so rb_2 is checked from the stored default.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_2)).isChecked());
    }

    @Test
    public void helpRowLoadsTheHelpPageInTheDeviceLanguage() {
        // Built without an intent, since only the help row is needed.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ln_setting_help).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        SettingHelpActivity page = Robolectric.buildActivity(SettingHelpActivity.class, help).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // The URL ends with lang=en because Robolectric's default locale is English.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("getSettingHelp&lang=en"));
    }
}
