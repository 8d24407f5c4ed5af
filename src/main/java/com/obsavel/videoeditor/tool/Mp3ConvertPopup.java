/*
 * Builds a full-width popup of two tappable text rows. One starts EditorChooseActivityTab with
 * extras that ask for video input in mp3 mode, and the other starts MyNewMp3Activity. Each row
 * dismisses the popup before starting its intent. The popup takes focus and closes on an outside
 * touch, over a translucent black background.
 */
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MyNewMp3Activity;
import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * The home page's "Video to MP3" choice across the bottom of the screen: pick a video to convert (the clip
 * picker in "mp3" mode) or open the converted files.
 */
public class Mp3ConvertPopup extends PopupWindow {

    public Mp3ConvertPopup(final Activity activity) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        // All extras are strings for the picker to read; bottom_show is passed as the text
        // "false", not as a boolean.
        Intent choose = new Intent(activity, EditorChooseActivityTab.class);
        choose.putExtra("type", "input");
        choose.putExtra("load_type", "video");
        choose.putExtra("bottom_show", "false");
        choose.putExtra("editortype", "mp3");
        rows.addView(row(activity, R.string.main_mp3, choose));
        rows.addView(row(activity, R.string.my_mp3, new Intent(activity, MyNewMp3Activity.class)));
        setContentView(rows);
        // A background is set so that outside touches and back can dismiss the popup on platform
        // levels where PopupWindow needs one for that.
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Makes one row per intent. The click listener keeps the intent and starts the same one on
     * every tap.
     */
    private TextView row(final Activity activity, int textResId, final Intent intent) {
        int padding = DensityUtils.dip2px(activity, 16);
        TextView text = new TextView(activity);
        text.setText(textResId);
        text.setTextColor(Color.WHITE);
        text.setPadding(padding, padding, padding, padding);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.startActivity(intent);
            }
        });
        return text;
    }
}
