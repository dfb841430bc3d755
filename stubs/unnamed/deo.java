// Stand-in for RxJava 1's rx.subscriptions.CompositeSubscription: hands on to the real one.
package unnamed;

import rx.subscriptions.CompositeSubscription;

public class deo extends czi {
    private final CompositeSubscription composite;

    public deo() {
        this(new CompositeSubscription());
    }

    private deo(CompositeSubscription composite) {
        super(composite);
        this.composite = composite;
    }

    // add(Subscription)
    public void a(czi s) {
        composite.add(s.subscription);
    }

    // clear()
    public void c() {
        composite.clear();
    }
}
