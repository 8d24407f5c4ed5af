package com.obsavel.videoeditor.config;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obsavel.videoeditor.bean.ExportNotifyBean;

/**
 * The notification that shows an export running in the background: title, tip and progress while
 * it runs; when the bean names a screen (clsName) a tap opens it and the notification goes away.
 */
public class ExportNotification {

    private static final String CHANNEL_ID = "export";
    private static final int NOTIFICATION_ID = 1001;

    private final Context context;
    private final NotificationManager notificationManager;

    public ExportNotification(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = this.context.getApplicationInfo().loadLabel(this.context.getPackageManager());
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Shows or refreshes the notification from the bean, or removes it when clear is true.
     */
    public void update(ExportNotifyBean bean, boolean clear) {
        if (clear || bean == null) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(bean.title)
                .setContentText(bean.tip)
                .setSubText(bean.speedStr)
                .setContentInfo(bean.exportInfo)
                .setOnlyAlertOnce(true);
        if (bean.clsName == null) {
            builder.setOngoing(true).setProgress(100, bean.progress, false);
        } else {
            Intent intent = new Intent();
            intent.setClassName(context, "com.obsavel.videoeditor." + bean.clsName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
