/*
 * Adds nothing to WebView. Each of the three constructors passes its arguments to the matching
 * WebView constructor, so the view can be built in code or inflated from layout XML, with or
 * without a default style.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the discover and FAQ pages (activity_discover, activity_like_us_and_faq).
 */
public class VsCommunityWebView extends WebView {

    public VsCommunityWebView(Context context) {
        super(context);
    }

    public VsCommunityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VsCommunityWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
