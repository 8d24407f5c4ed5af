package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A choice in the settings' export quality and square mode dialogs is stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void choose(SettingActivity activity, int rowId, int radioId) {
        activity.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radioId)).setChecked(true);
    }

    @Test
    public void exportQualityAndSquareModeAreStored() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        choose(activity, R.id.ln_setting_editor, R.id.rb_2);
        assertEquals(2, VideoEditorPrefs.getExportType(activity, 0));
        assertEquals(activity.getString(R.string.export_mode_hd),
                ((TextView) activity.findViewById(R.id.tv_setting_quality_subtitle)).getText().toString());

        choose(activity, R.id.ln_square_mode, R.id.rb_1);
        assertEquals(1, VideoEditorPrefs.getSquareModeChoose(activity));
    }
}
