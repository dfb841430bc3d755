// Stand-in for Dagger's dagger.android.HasActivityInjector (the real one is in an AAR).
package unnamed;

import android.app.Activity;

public interface cli {
    // activityInjector()
    clg<Activity> c();
}
