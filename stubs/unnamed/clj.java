// Stand-in for Dagger's dagger.android.HasBroadcastReceiverInjector (the real one is in an AAR).
package unnamed;

import android.content.BroadcastReceiver;

public interface clj {
    // broadcastReceiverInjector()
    clg<BroadcastReceiver> b();
}
