// Stand-in for AndroidX's AlarmManagerCompat: setExact hands on to the framework's AlarmManager.
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;

public final class cko {
    private cko() {
    }

    // setExact(AlarmManager, type, triggerAtMillis, operation)
    public static void a(AlarmManager manager, int type, long triggerAtMillis, PendingIntent operation) {
        manager.setExact(type, triggerAtMillis, operation);
    }
}
