// Stand-in for RxJava 1's rx.Subscription: hands on to the real one.
package unnamed;

import rx.Subscription;

public class czi {
    final Subscription subscription;

    public czi(Subscription subscription) {
        this.subscription = subscription;
    }

    // unsubscribe()
    public void E_() {
        subscription.unsubscribe();
    }
}
