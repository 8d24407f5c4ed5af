/*
 * Wraps an appwall event that EventLoader creates on the first loadAd call, and hands load, show,
 * readiness and destroy to that event. Each failure is reported to the listener as a string code:
 * "2008" for a null context, "2002" when there is no event or loading throws, and "2007" when show
 * is called before the event is ready. The listener is passed to EventLoader only when the event
 * is first created, so it must be set before the first loadAd to reach the event.
 */
package com.norlanex.mdt.sdk.ad.appwallad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adt.util.AdLog;
import com.norlanex.mdt.sdk.ad.Ad;
import com.norlanex.mdt.sdk.shell.EventLoader;

public class AppwallAd implements Ad {
    // appwall ad placement Id
    private String placementId;

    // appwall ad event
    private IAppwallEvent appwallEvent;

    private AppwallAdListener listener;

    /**
     * An empty placementId is only logged and leaves the field null, which loadAd then passes on
     * to EventLoader.
     */
    public AppwallAd(Context context, String placementId){
        if(TextUtils.isEmpty(placementId)){
            Log.d("appwall ad", "empty placementId");
        } else {
            this.placementId = placementId;
        }
    }

    /**
     * appwall ad setAppwallAdListener
     * @param listener  appwall ad listener
     */
    public void setListener(AppwallAdListener listener) {
        // A null listener is ignored, so this cannot clear a listener set earlier.
        if(null != listener) {
            this.listener = new AppwallAdListenerUIWrapper(listener);
        }
    }

    @Override
    public void loadAd(Context context) {
        // execute if context is null
        if(context == null){
            if(listener != null) {
                listener.onADFail("2008");
            }
            return;
        }
        try{
            // obtain AppwallEvent
            if(appwallEvent == null) {
                // The event is created once and reused by every later loadAd, even if a new
                // listener was set in between.
                appwallEvent = EventLoader.loadAppwallEvent(context, placementId, listener);
            }
            AdLog.log(String.format("appwall ad start to load placementId : %s", placementId));
            if(null == appwallEvent) {
                AdLog.log("appwallEvent is null");
                if(null != listener) {
                    listener.onADFail("2002");
                }
            } else {
                appwallEvent.load(context);
            }
        } catch(Throwable t){
            // Any throwable from loading is logged and reported to the listener as 2002.
            AdLog.logError("appwall error", t);
            if(null != listener) {
                listener.onADFail("2002");
            }
        }
    }

    public void show(Context context) {
        // execute if context is null
        if(context == null){
            if(listener != null) {
                listener.onADFail("2008");
            }
            return;
        }
        // Calling show before any loadAd has produced an event reports "2002".
        if(appwallEvent == null) {
            if(listener != null) {
                listener.onADFail("2002");
            }
            return;
        }

        if(appwallEvent.isReady()) {
            AdLog.log("appwall ad show");
            appwallEvent.show(context);
        } else {
            if(listener != null) {
                listener.onADFail("2007");
            }
            AdLog.log("appwall ad not ready");
        }
    }

    public boolean isReady() {
        // This is false while no event exists, so it is safe to call before loadAd.
        return appwallEvent != null && appwallEvent.isReady();
    }

    @Override
    public void destroy(Context context) {
        if(appwallEvent != null) {
            // The field keeps its reference after destroy, so later calls still use this same
            // event.
            appwallEvent.destroy();
        }
        AdLog.log("appwall ad destroy");
    }
}
