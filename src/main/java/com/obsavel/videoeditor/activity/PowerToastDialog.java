/*
 * Shows a dialog whose text is the application's current power status and its recorded time, with
 * the window allowed to appear over the lock screen.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.BaseDialog;

public class PowerToastDialog extends BaseDialog {


    private Context context;

    public PowerToastDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.power_toast_activity);
        this.context = context;
        TextView textPower1 = (TextView) findViewById(R.id.about_tx3);

        textPower1.setText("状态："+ VideoEditorApplication.getInstance().getPowerStatus()+"。时间："+VideoEditorApplication.getInstance().getPowerStatusTime());
        // These two window flags let the dialog appear above the lock screen and dismiss a
        // non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

}
