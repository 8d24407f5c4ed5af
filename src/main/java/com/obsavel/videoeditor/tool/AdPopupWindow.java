package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Pop-up with an ad, offered once after the first text is added. No ad is ever loaded (the ad
 * SDKs are stand-ins that answer "no ad"), so it never shows.
 */
public class AdPopupWindow extends PopupWindow {

    public AdPopupWindow(Context context) {
        super(context);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
    }
}
