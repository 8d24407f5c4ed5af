/*
 * Wraps a native ad in a PopupWindow. The constructor builds a padded vertical column of three
 * white text rows and registers the column with the ad, passing the rows as its clickable views.
 * It then places the column in a full-width window on a dark translucent background.
 * showAtLocation only forwards to that window.
 */
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad shown over the home screen: its title, text and action; a touch outside closes it.
 */
public class NativeAdPopup {

    private final PopupWindow popupWindow;

    public NativeAdPopup(Activity activity, NativeAd nativeAd) {
        int padding = DensityUtils.dip2px(activity, 16);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        List<View> clickableViews = new ArrayList<>();
        // Rows are added in this fixed order, so they read title, body, then call-to-action from
        // top to bottom, and each one also joins the ad's clickable views.
        for (String text : new String[] { nativeAd.getAdTitle(), nativeAd.getAdBody(), nativeAd.getAdCallToAction() }) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            layout.addView(textView);
            clickableViews.add(textView);
        }
        // The layout registered here is the same view object the window hosts on the next line.
        nativeAd.registerViewForInteraction(layout, clickableViews);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 0xCC is the alpha, about 80% opaque black. The background, outside-touchable and
        // focusable together let a touch outside close the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    /**
     * The parent must be attached to a window, since PopupWindow needs its token.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }
}
