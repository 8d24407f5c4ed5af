/*
 * Builds and shows a custom toast on the application context: a vertical, centered layout with the
 * given icon above the given text on the system toast frame, placed by the given gravity and shown
 * for the given duration.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Toast showing an icon above its text, on the application context.
 */
public class IconToastUtil {

    public static void show(int iconResId, int textResId, int gravity, int duration) {
        Context context = VideoEditorApplication.getInstance();
        // With no application instance there is no context to build views on, so the call returns
        // quietly and nothing is shown.
        if (context == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dip2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(android.R.drawable.toast_frame);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconResId);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setText(textResId);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        // The toast is made with new Toast and setView instead of makeText, so the icon-and-text
        // layout is its whole content.
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);
        // Both offsets are zero, so the gravity alone decides where the toast sits.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
