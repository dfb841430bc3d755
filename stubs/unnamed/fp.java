// Stand-in for AndroidX's NotificationManagerCompat: hands on to the framework's
// NotificationManager.
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class fp {
    private final NotificationManager manager;

    private fp(NotificationManager manager) {
        this.manager = manager;
    }

    // from(Context)
    public static fp a(Context context) {
        return new fp((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    // notify(int, Notification)
    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }

    // cancel(int)
    public void a(int id) {
        manager.cancel(id);
    }
}
