/*
 * The walk shared by the placement handles below (ExportAdHandle, ShareAdHandle, ...): the
 * placement's networks in their default order from AdConfig and the index of the next one to ask.
 * Each initAd call asks the network at the index to load, on the main thread, and moves the index
 * on; a network that answers no ad calls initAd again, so the networks are asked in turn, once,
 * until one has an ad or the list ends. onUpdateAd starts a new pass from the first network, for
 * after an ad has been used.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;

public abstract class AdChannelHandle {

    protected Context mContext;
    private int mAdListIndex = 0;

    protected AdChannelHandle() {
        mContext = VideoEditorApplication.getInstance();
    }

    /** The placement's networks, in the order they are asked. */
    protected abstract String[] getAdChannel();

    /** Asks the named network to load; an empty id makes it use its built-in one. */
    protected abstract void loadAd(String channelName, String adId);

    public void initAd() {
        final String[] channels = getAdChannel();
        if (mAdListIndex >= channels.length) {
            return;
        }
        final String channelName = channels[mAdListIndex];
        LogUtil.d(getClass().getSimpleName(), "ad channel " + mAdListIndex + " = " + channelName);
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAdListIndex++;
                loadAd(channelName, "");
            }
        });
    }

    public void onUpdateAd() {
        mAdListIndex = 0;
        initAd();
    }
}
