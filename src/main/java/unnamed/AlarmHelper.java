package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import androidx.core.app.AlarmManagerCompat;

/**
 * Sets a reminder's alarm at its exact time.
 */
public class AlarmHelper {

    public static void setAlarm(AlarmManager manager, int type, long triggerAtMillis, PendingIntent operation) {
        AlarmManagerCompat.setExact(manager, type, triggerAtMillis, operation);
    }
}
