package com.mimetec.stalkertv.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.DateTime;
import unnamed.Reminder;
import unnamed.ReminderDatabase;
import unnamed.ReminderScheduler;

/**
 * Fires at a reminder's time: shows the stored reminder as a notification that opens the app, and
 * then drops it from the database.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", -1);
        int userHash = intent.getIntExtra("user_hash", 0);
        ReminderDatabase db = ReminderDatabase.getInstance(context);
        ArrayList<Reminder> reminders = db.getReminders(userHash).getValue();

        Reminder reminder = null;
        for (Reminder candidate : reminders) {
            if (candidate.getId() == id) {
                reminder = candidate;
            }
        }
        if (reminder == null) {
            return;
        }

        String channelId = intent.getStringExtra("notif_channel_id");
        if (channelId == null) {
            channelId = "notif_channel";
        }
        String channelName = intent.getStringExtra("notif_channel_name");
        if (channelName == null) {
            channelName = context.getString(R.string.reminders);
        }

        Notification.Builder builder;
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        DateTime time = reminder.getTime();
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class), 0);
        builder.setSmallIcon(R.drawable.ic_stat_clock)
                .setContentTitle(reminder.getTitle())
                .setContentText(String.format(Locale.getDefault(), "%02d:%02d", time.hour(), time.minute()))
                .setContentIntent(open)
                .setAutoCancel(true);

        ReminderScheduler.showNotification(context, builder.build(), channel);
        db.delete(userHash, id);
    }
}
