package com.obsavel.videoeditor.control;

import android.content.Context;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

/**
 * The web pages' analytics bridge: a link "umeng:EVENT_ID" is counted as that analytics event;
 * other links are left to the page.
 */
public class UMHybrid {

    private static UMHybrid instance;
    private final Context context;

    private UMHybrid(Context context) {
        this.context = context;
    }

    public static synchronized UMHybrid getInstance(Context context) {
        if (instance == null) {
            instance = new UMHybrid(context.getApplicationContext());
        }
        return instance;
    }

    public void execute(String url, WebView webView) {
        if (url != null && url.startsWith("umeng:")) {
            MobclickAgent.onEvent(context, url.substring("umeng:".length()));
        }
    }
}
