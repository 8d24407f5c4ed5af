/*
 * Reacts to two system broadcasts. On each time-tick broadcast it scans the running services for
 * MyPushIntentService and logs whether it was found. On boot completion it starts that service
 * directly.
 */
package com.obsavel.videoeditor.umengpush;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.tool.LogUtil;

import java.util.Iterator;
import java.util.List;

public class MyBroadcastReceiver extends BroadcastReceiver {

    private boolean serviceRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.d("MyBroadcastReceiver", "onReceive:" + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            // Reset before each scan so a result from an earlier tick cannot carry over when the
            // same receiver instance handles several ticks.
            serviceRunning = false;
            ActivityManager mActivityManager =
                (ActivityManager) context.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service the system will report, so the
            // search is not cut short by a small limit.
            List<RunningServiceInfo> servicesList =
                mActivityManager.getRunningServices(Integer.MAX_VALUE);
            Iterator<RunningServiceInfo> l = servicesList.iterator();
            while (l.hasNext()) {
                RunningServiceInfo si = (RunningServiceInfo) l.next();
                // Matching uses the fully qualified class name, so a service with the same simple
                // name in another package is not counted.
                if (MyPushIntentService.class.getName()
                    .equals(si.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
            LogUtil.d("MyBroadcastReceiver", "isServiceRunning:" + serviceRunning);
            if (serviceRunning == false) {
            }
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // The boot path starts the service without the running check done on time ticks.
            context.startService(new Intent(context, MyPushIntentService.class));
        }
    }

}
