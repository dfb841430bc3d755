/*
 * Keeps itself alive for about one second per start: from Android O on, onCreate creates a silent
 * notification channel and moves the service to the foreground, each start command schedules
 * stopSelf after 1000 ms, and onDestroy leaves the foreground and removes that notification.
 */
package com.mimetec.stalkertv.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.mimetec.stalkertv.R;

public class RecentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start posts its own delayed stopSelf on a Handler for the current thread; the first
        // to fire stops the service, so repeated starts within a second do not extend its life.
        new Handler().postDelayed(this::stopSelf, 1000);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // IMPORTANCE_NONE means notifications on this channel are not shown to the user.
        NotificationChannel notificationChannel = new NotificationChannel(
                "recent_service",
                getString(R.string.portal_name_rec),
                NotificationManager.IMPORTANCE_NONE
        );
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = new Notification.Builder(this, "recent_service").build();
        // Id 155270 is separate from the radio service's 155260, so the two foreground
        // notifications do not replace each other.
        startForeground(155270, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the notification posted in createNotificationChannel.
            stopForeground(true);
        }
    }
}
