/*
 * Shows a blank screen that registers itself with the application, then on each resume starts a
 * worker thread that waits about one second and closes the activity. Each lifecycle step and the
 * thread's progress are logged both through LogUtil and to the "UAD.txt" file through FileLogger.
 * MobclickAgent onResume and onPause calls are paired around the visible period.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileLogger;

public class UADActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.log("UADActivity", "Thread test start.....onCreate");
        FileLogger.getInstance().write("UAD.txt","Thread test start.....onCreate");
        VideoEditorApplication.registerActivity(this, "UADActivity");
        setContentView(R.layout.activity_uad);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        LogUtil.log("UADActivity", "Thread test start.....onResume");
        FileLogger.getInstance().write("UAD.txt","Thread test start.....onResume");
        // A new thread starts on every resume, so two resumes within a second start two threads
        // that each call finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("UmengReportReceiver", "Thread test start.....");
                FileLogger.getInstance().write("UAD.txt","Thread test start.....");
                try {
                    Thread.sleep(1000);
                    // Inside run, this is the anonymous Runnable, not the activity.
                    LogUtil.log("UmengReportReceiver", "Thread test this....." + this);
                    FileLogger.getInstance().write("UAD.txt","Thread test this....." + this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.log("UmengReportReceiver", "Thread test end.....");
                FileLogger.getInstance().write("UAD.txt","Thread test end.....");
                finish();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.log("UADActivity", "Thread test start.....onPause");
        FileLogger.getInstance().write("UAD.txt","Thread test start.....onPause");
        MobclickAgent.onPause(this);
    }
}
