/*
 * Builds its whole content in code, with no layout resource: one centred TextView on a white
 * background that shows two lines. The theme passed in only styles the window around it.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.tool.DensityUtils;
import com.obsavel.videoeditor.util.AdStatusUtil;

/**
 * The settings' About row: the app's name and version. A touch outside closes it.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context, int theme) {
        super(context, theme);
        TextView text = new TextView(context);
        // 24 dp converted to pixels for this screen's density, then used on all four sides.
        int padding = DensityUtils.dip2px(context, 24);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(0xffffffff);
        text.setTextColor(0xff333333);
        // The name comes from the app's string resource and the version from AdStatusUtil, joined
        // by a line break.
        text.setText(context.getString(R.string.app_name) + "\n" + AdStatusUtil.getVersionName(context));
        setContentView(text);
        setCanceledOnTouchOutside(true);
    }
}
