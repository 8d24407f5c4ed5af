package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * A tip across the bottom of the screen telling how to make a GIF; a touch closes it and opens the
 * clip chooser for one video to make the GIF from.
 */
public class BottomTipPopup extends PopupWindow {

    public BottomTipPopup(final Activity activity) {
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
                activity.startActivity(new Intent(activity, EditorChooseActivityTab.class)
                        .putExtra("type", "input").putExtra("load_type", "video")
                        .putExtra("bottom_show", "false").putExtra("editortype", "gif"));
            }
        });
        setContentView(text);
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        setOutsideTouchable(true);
    }
}
