package com.obsavel.videoeditor.view.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Keeps the rows of a download list: the screens' add and remove buttons put a row, inflated from
 * the given layout, at the end of the container or take the last one away.
 */
public class DownloadHelper {

    private final ViewGroup container;
    private final int itemLayoutId;

    public DownloadHelper(ViewGroup container, int itemLayoutId) {
        this.container = container;
        this.itemLayoutId = itemLayoutId;
    }

    public void addItem() {
        LayoutInflater.from(container.getContext()).inflate(itemLayoutId, container, true);
    }

    public void removeItem() {
        int count = container.getChildCount();
        if (count > 0) {
            container.removeViewAt(count - 1);
        }
    }

    public void remove() {
        removeItem();
    }
}
