/*
 * Told by the power (charging screen) ad loaders when their ad has loaded, when it is clicked and,
 * in debug mode, when the load status and time stored in VideoEditorApplication have changed.
 */
package com.obsavel.videoeditor.listener;

public interface PowerAdListener {

    void onAdLoaded();

    void onAdClick();

    void onDebugInfoChanged();
}
