package com.obsavel.videoeditor.presenter.ad;

import android.os.Handler;

import com.obsavel.videoeditor.ads.callback.ListLoadCallback;

import org.xvideo.videoeditor.data.EditorDataListener;

import java.util.ArrayList;

/**
 * Loads the ads shown among the home page's items and hands them to the page. The ad networks are
 * stand-ins that answer "no ad", so the list handed over is empty.
 */
public class AdPresenter {

    private final ListLoadCallback callback;

    public AdPresenter(ListLoadCallback callback) {
        this.callback = callback;
    }

    public void loadAds(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onListLoaded(new ArrayList<EditorDataListener>());
            }
        });
    }
}
