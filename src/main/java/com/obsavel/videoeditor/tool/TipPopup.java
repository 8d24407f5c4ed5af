/*
 * Builds a tip bubble, a white TextView on a rounded translucent black background, and shows it in
 * a PopupWindow above an anchor. Every public overload ends in the seven-argument showTip. That
 * method measures the text so it can place the bubble above the anchor. The bubble closes on a tap
 * or an outside touch, and can also schedule its own dismissal on the anchor's message queue.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * One-line tip bubble shown above a view. Offsets are in dp from the anchor's left edge and above its top edge;
 * a positive autoHideSeconds closes the bubble by itself after that time, otherwise a touch closes it.
 */
public class TipPopup {

    /**
     * Same as showTip, but with no dismiss listener.
     */
    public static void show(Context context, View anchor, int textResId, int xOffsetDp, int yOffsetDp,
                            int autoHideSeconds) {
        showTip(context, anchor, textResId, xOffsetDp, yOffsetDp, autoHideSeconds, null);
    }

    public static void showTip(Context context, View anchor, int textResId, int xOffsetDp, int yOffsetDp,
                               int autoHideSeconds) {
        showTip(context, anchor, textResId, xOffsetDp, yOffsetDp, autoHideSeconds, null);
    }

    /**
     * Besides the seven-argument showTip, this is the only entry point that takes a dismiss
     * listener.
     */
    public static void showAnchoredTip(Context context, View anchor, int textResId, int xOffsetDp, int yOffsetDp,
                                       int autoHideSeconds, PopupWindow.OnDismissListener dismissListener) {
        showTip(context, anchor, textResId, xOffsetDp, yOffsetDp, autoHideSeconds, dismissListener);
    }

    public static void showTip(Context context, View anchor, int textResId, int xOffsetDp, int yOffsetDp,
                               int autoHideSeconds, PopupWindow.OnDismissListener dismissListener) {
        // An anchor that is not attached has no window token to show a popup against, so nothing
        // is shown.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        int padding = DensityUtils.dip2px(context, 8);
        TextView text = new TextView(context);
        text.setText(textResId);
        text.setTextColor(Color.WHITE);
        text.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        // The corner radius reuses the padding value.
        background.setCornerRadius(padding);
        text.setBackground(background);
        // Measuring with unspecified specs gives the text's natural height before it is shown,
        // which the y placement below subtracts.
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(dismissListener);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] + DensityUtils.dip2px(context, xOffsetDp);
        // Example: an anchor top at 500, a bubble 80 px tall and a yOffset that converts to 16 px
        // give y = 404. A negative result is clamped to 0 when shown.
        int y = location[1] - text.getMeasuredHeight() - DensityUtils.dip2px(context, yOffsetDp);
        popup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, Math.max(0, y));
        // Multiplying by 1000L does the arithmetic in long.
        if (autoHideSeconds > 0) {
            // The runnable is posted on the anchor so it runs on its UI thread. isShowing guards
            // against a bubble that a touch has already closed.
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            }, autoHideSeconds * 1000L);
        }
    }
}
