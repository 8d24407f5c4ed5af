package com.norlanex.mdt.sdk.ad.appwallad;

import android.app.Activity;
import android.os.Bundle;

import com.adt.util.AdLog;
import com.norlanex.mdt.sdk.shell.EventLoader;

/**
 * Hosts the appwall screen; all behaviour comes from an event object loaded at runtime, and if
 * loading fails or returns null the activity finishes.
 */
public class AppwallActivity extends Activity {
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        IAppwallActivityEvent appwallActivityEvent = null;
        try {
            appwallActivityEvent = EventLoader.loadAppwallActivityEvent(this);
        } catch (Throwable throwable) {
            AdLog.log(throwable.toString());
        }
        if (appwallActivityEvent == null) {
            AdLog.log("load error finish");
            finish();
        } else {
            appwallActivityEvent.onCreate(this);
        }
    }
}
