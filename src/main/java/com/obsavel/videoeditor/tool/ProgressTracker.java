/*
 * A full-screen PopupWindow whose constructor builds a centred column of an image and a padded
 * white text from resource ids. The column is placed over a translucent black background, and
 * tapping it dismisses the popup. Callers show it with PopupWindow's own show methods.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Full-screen guide popup over a dimmed screen: an illustration and a line of text explaining a button. A touch
 * anywhere closes it.
 */
public class ProgressTracker extends PopupWindow {

    public ProgressTracker(Context context, int imageResId, int textResId) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(imageResId);
        content.addView(image);
        TextView text = new TextView(context);
        text.setText(textResId);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dip2px(context, 16);
        text.setPadding(padding, padding, padding, padding);
        content.addView(text);
        // Because the window matches the parent in both directions, this click on the content
        // catches a tap anywhere inside it.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Alpha 0xB3 dims the screen to about 70% black.
        setBackgroundDrawable(new ColorDrawable(0xB3000000));
        // Focusable, together with the background set above, lets the back key and outside touches
        // close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
