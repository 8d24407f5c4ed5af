/*
 * Single-method callback through which a finished load hands its List of EditorDataListener items
 * to the implementer.
 */
package com.obsavel.videoeditor.ads.callback;

import java.util.List;

import org.xvideo.videoeditor.data.EditorDataListener;

public interface ListLoadCallback {
    void onListLoaded(List<EditorDataListener> list);
}
