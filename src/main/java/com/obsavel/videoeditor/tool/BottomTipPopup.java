package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * A tip across the bottom of the screen telling how to make a GIF; a touch closes it.
 */
public class BottomTipPopup extends PopupWindow {

    public BottomTipPopup(Activity activity) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = DensityUtils.dip2px(activity, 16);
        TextView text = new TextView(activity);
        text.setText(R.string.home_gif_trim_tip);
        text.setTextColor(Color.WHITE);
        text.setPadding(padding, padding, padding, padding);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(text);
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        setOutsideTouchable(true);
    }
}
