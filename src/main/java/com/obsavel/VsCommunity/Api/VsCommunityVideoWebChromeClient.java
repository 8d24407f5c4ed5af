/*
 * Swaps the page for the WebView's full-screen video view and back again. onShowCustomView keeps
 * the view and the WebView's callback, hides nonVideoLayout and adds the view to videoLayout.
 * onHideCustomView undoes those steps and tells the WebView, and onBackPressed goes through it.
 * The shared state is videoView, which is set while a video view is shown and null otherwise.
 */
package com.obsavel.VsCommunity.Api;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Plays a page's HTML5 video full screen: the page's video view goes into videoLayout in place of
 * nonVideoLayout, and the callback hears each switch. Back leaves the full screen first.
 */
public abstract class VsCommunityVideoWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final VsCommunityWebView webView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VsCommunityVideoWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                                           VsCommunityWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        // MATCH_PARENT on both sides makes the video view fill videoLayout.
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide with no video view shown does nothing, so the WebView and onBackPressed can both
        // call this without a second removal.
        if (videoView == null) {
            return;
        }
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        videoView = null;
        if (videoViewCallback != null) {
            // Tells the WebView that its video view has been dismissed, and only after the view is
            // already out of the layout.
            videoViewCallback.onCustomViewHidden();
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The WebView shows this view while a video loads; it is the view passed to the
        // constructor.
        return loadingView;
    }

    /** Leaves the full-screen video; false when none was playing. */
    public boolean onBackPressed() {
        if (videoView == null) {
            return false;
        }
        onHideCustomView();
        return true;
    }
}
