// Stand-in for Dagger's dagger.android.HasServiceInjector (the real one is in an AAR).
package unnamed;

import android.app.Service;

public interface clk {
    // serviceInjector()
    clg<Service> d();
}
