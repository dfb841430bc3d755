/*
 * Cancels and re-registers alarms for a user's stored reminders, and posts notifications under
 * increasing ids. Each reminder's alarm is a broadcast to NotificationReceiver whose request code
 * is the reminder id, which is how cancelAllReminders finds the same PendingIntent again.
 * rescheduleReminders first cancels, then refreshes the database and registers one alarm per
 * reminder at its time.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mimetec.stalkertv.receivers.NotificationReceiver;

import java.util.ArrayList;

public class ReminderScheduler
{
    /**
     * Next id to post under; only the synchronized showNotification reads and advances it,
     * starting from 0.
     */
    private static int notificationId;

    public static void cancelAllReminders(Context context, int userHash)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (Reminder reminder : ReminderDatabase.getInstance(context).getReminders(userHash).getValue())
        {
            Intent intent = new Intent(context, NotificationReceiver.class);
            // Matches the broadcast registered with the reminder id as request code; FLAG_NO_CREATE
            // returns null instead of creating one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder.getId(), intent, PendingIntent.FLAG_NO_CREATE);

            if (pendingIntent != null)
            {
                alarmManager.cancel(pendingIntent);
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has shown, not only reminder ones.
        notificationManager.cancelAll();
    }

    public static void rescheduleReminders(Context context, int userHash)
    {
        cancelAllReminders(context, userHash);

        ReminderDatabase.getInstance(context).refresh(userHash);

        ArrayList<Reminder> activeReminders = ReminderDatabase
                .getInstance(context)
                .getReminders(userHash)
                .getValue();

        if (activeReminders != null)
        {
            for (Reminder reminder : activeReminders)
            {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent intent = new Intent(context, NotificationReceiver.class);
                // The extras identify the reminder for the receiver; FLAG_UPDATE_CURRENT replaces
                // the extras of an existing matching intent.
                intent.putExtra("id", reminder.getId());
                intent.putExtra("user_hash", reminder.getUserHash());

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
                AlarmHelper.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, reminder.getTime().getMillis(), pendingIntent);
            }
        }
    }

    public static synchronized int showNotification(Context context, Notification notification, NotificationChannel channel)
    {
        // The value before the increment is returned, so the caller gets the id the notification
        // was posted under: with the counter at 3 it posts as 3, returns 3 and leaves 4.
        int notificationId = ReminderScheduler.notificationId;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android O on; older versions skip creating one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && channel != null)
        {
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(ReminderScheduler.notificationId++, notification);
        return notificationId;
    }
}
