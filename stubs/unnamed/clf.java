// Stand-in for Dagger's dagger.android.AndroidInjection (the real one is in an AAR): asks the
// Application, a clk or cli, for its service or activity injector and injects with it.
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Service;

public final class clf {
    private clf() {
    }

    // inject(Service)
    public static void a(Service service) {
        Application application = service.getApplication();
        if (!(application instanceof clk)) {
            throw new RuntimeException(application.getClass().getCanonicalName()
                    + " does not implement " + clk.class.getCanonicalName());
        }
        clg<Service> injector = ((clk) application).d();
        if (injector == null) {
            throw new NullPointerException(application.getClass() + ".d() returned null");
        }
        injector.a(service);
    }

    // inject(Activity)
    public static void a(Activity activity) {
        Application application = activity.getApplication();
        if (!(application instanceof cli)) {
            throw new RuntimeException(application.getClass().getCanonicalName()
                    + " does not implement " + cli.class.getCanonicalName());
        }
        clg<Activity> injector = ((cli) application).c();
        if (injector == null) {
            throw new NullPointerException(application.getClass() + ".c() returned null");
        }
        injector.a(activity);
    }
}
