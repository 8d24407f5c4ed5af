/*
 * Background service that watches for the app leaving the foreground after an ad action and then
 * reacts once. onCreate prepares a dialog and picks a multi-line tip text from
 * AdConfig.incentiveADType. onStartCommand reads whether this is an incentive ad and starts a
 * Timer that polls isAppForeground. On the first poll that finds the app in the background, the
 * work moves to the main thread. There it dismisses the dialog, shows the tip toast and sends an
 * "ad_download_to_gp" broadcast if incentiveAd is set, then stops the service. onDestroy cancels
 * the timer.
 */
package com.obsavel.videoeditor.service;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdsService extends Service {


    /**
     * Created when the service is constructed, on the main thread, so posted Runnables run there
     * rather than on the Timer thread.
     */
    private Handler handler = new Handler();
    private Dialog dialog = null;
    /**
     * Defaults to true and is overwritten from the "isIncentiveAd" extra on every start.
     */
    private boolean incentiveAd = true;
    private View adJumpView;
    private TextView adTitleView;
    /**
     * Stays null when incentiveADType matches none of the keys below, and the toast is then given
     * null.
     */
    private String tipText;
    @Override
    public void onCreate() {
        super.onCreate();
        if (BaseActivity.currentContext != null) {
            // The dialog is built only while an activity context is current; otherwise it stays
            // null and the dismiss step skips it.
            dialog = DialogUtil.createDialog(BaseActivity.currentContext);
        }
        adJumpView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_ad_jump, null);
        adTitleView = adJumpView.findViewById(R.id.native_ad_title);
        // Each key keeps the same first and last lines and swaps only the middle tip line.
        if (AdConfig.incentiveADType.equals("download_remove_water")) {
            tipText = getString(R.string.gp_toast_tips_1) + "\n"
                    + getString(R.string.gp_toast_tips_2) + "\n"
                    + getString(R.string.gp_down_success_dialog_1);
        } else if (AdConfig.incentiveADType.equals("download_pro_material")) {
            tipText = getString(R.string.gp_toast_tips_1) + "\n"
                    + getString(R.string.gp_toast_tips_3) + "\n"
                    + getString(R.string.gp_down_success_dialog_1);
        } else if (AdConfig.incentiveADType.equals("download_export_1080p")) {
            tipText = getString(R.string.gp_toast_tips_1) + "\n"
                    + getString(R.string.gp_toast_tips_4) + "\n"
                    + getString(R.string.gp_down_success_dialog_1);
        } else if (AdConfig.incentiveADType.equals("download_face_pro")) {
            tipText =getString(R.string.gp_toast_tips_1) + "\n"
                    + getString(R.string.gp_toast_tips_6) + "\n"
                    + getString(R.string.gp_down_success_dialog_1);
        } else if (AdConfig.incentiveADType.equals("download_export_mosaic")) {
            tipText = getString(R.string.gp_toast_tips_1) + "\n"
                    + getString(R.string.gp_toast_tips_mosaic) + "\n"
                    + getString(R.string.gp_down_success_dialog_1);
        } else if (AdConfig.incentiveADType.equals("download_export_gif")) {
            tipText = getString(R.string.gp_toast_tips_1) + "\n"
                    + getString(R.string.gp_toast_tips_5) + "\n"
                    + getString(R.string.gp_down_success_dialog_1);
        } else if (AdConfig.incentiveADType.equals("incentive_ad_vipnew_name")) {
            // This key gets just two lines, with the "1." and "3." text removed from them.
            tipText =getString(R.string.gp_toast_tips_1).replace("1.","") + "\n"
                    + getString(R.string.gp_down_success_dialog_1).replace("3.","");
        }

    }

    ActivityManager activityManager;
    private Timer timer;
    /**
     * Runs on the Timer thread. Once the app is no longer foreground or visible, it cancels its
     * own timer so that later ticks do not repeat the work.
     */
    private TimerTask checkTask =new TimerTask() {
        @Override
        public void run() {
            Log.d("test","check back to ground");
            if(!isAppForeground()){
                Timer current = timer;
                if (current != null) current.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("test","create view in service");
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        if(incentiveAd){
                            ToastUtil.showToast(tipText,Gravity.CENTER, 15000, 0, 0);

                            Intent intent = new Intent("ad_download_to_gp");
                            sendBroadcast(intent);
                        }

                        stopSelf();
                    }
                });
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            incentiveAd = intent.getBooleanExtra("isIncentiveAd", true);
        }
        // A TimerTask can be scheduled only once, so only the first start creates the timer. Later
        // starts only refresh incentiveAd.
        if (timer == null) {
            timer = new Timer();
            Log.d("test","start to schedual");

            // The first check comes after 500 ms, then one every 300 ms.
            timer.scheduleAtFixedRate(checkTask, 500, 300);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Finds this app's process by package name among the running processes. It returns true only
     * for FOREGROUND or VISIBLE importance, and false when the list is null or the process is
     * absent.
     */
    private synchronized boolean isAppForeground() {
        if ( activityManager== null){
            activityManager = (ActivityManager) getApplicationContext()  .getSystemService(Context.ACTIVITY_SERVICE);

        }

        List<ActivityManager.RunningAppProcessInfo> tasksInfo =  activityManager.getRunningAppProcesses();
        if (tasksInfo == null) {
            return false;
        }

        // we make sure that app is Foreground!
        for (ActivityManager.RunningAppProcessInfo ti : tasksInfo) {
            if (getApplicationContext().getPackageName().equals(ti.processName)) {
                return ti.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || ti.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here also stops polling when the service is stopped before the app goes to
        // the background.
        timer.cancel();
        timer = null;
        LogUtil.d("ShareActivity", "click to onDestroy view in service");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
