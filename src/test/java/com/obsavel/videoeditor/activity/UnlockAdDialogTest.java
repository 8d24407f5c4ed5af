/*
 * Checks two unlock dialogs in Robolectric. Each dialog is shown, its ly_ad_view container must be
 * GONE, and clicking img_close must dismiss it.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With no ad loaded (the ad stand-ins answer none) the unlock dialogs hide their ad card; the cross closes them. */
@RunWith(RobolectricTestRunner.class)
public class UnlockAdDialogTest {

    /**
     * show() comes first because the assertions read the dialog's views and its showing state. A
     * dialog whose ad container stays visible fails before the close click is tried.
     */
    private static void showsNoAdAndCloses(Dialog dialog) {
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.ly_ad_view).getVisibility());
        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void proMaterialDialogsWithoutAd() {
        // setup() takes the plain Activity through create, start and resume, so both dialogs get a
        // live window context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        showsNoAdAndCloses(new ExcitationAdDialog(activity, R.style.fade_dialog_style));
        showsNoAdAndCloses(new MaterialAdDialog2(activity, R.style.fade_dialog_style));
    }
}
