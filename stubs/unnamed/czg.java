// Stand-in for RxJava 1's rx.SingleSubscriber: hands on to the real one.
package unnamed;

import rx.SingleSubscriber;

public class czg<T> {
    private final SingleSubscriber<T> subscriber;

    czg(SingleSubscriber<T> subscriber) {
        this.subscriber = subscriber;
    }

    // onSuccess(T)
    public void a(T value) {
        subscriber.onSuccess(value);
    }

    // isUnsubscribed()
    public boolean b() {
        return subscriber.isUnsubscribed();
    }

    // unsubscribe()
    public void E_() {
        subscriber.unsubscribe();
    }
}
