// Stand-in for RxJava 1's rx.Emitter and its BackpressureMode: hands on to the real emitter.
package unnamed;

import rx.Emitter;

public class cyz<T> {
    private final Emitter<T> emitter;

    cyz(Emitter<T> emitter) {
        this.emitter = emitter;
    }

    // onNext(T)
    public void a_(T value) {
        emitter.onNext(value);
    }

    // setCancellation(Cancellable)
    public void a(rx.functions.Cancellable cancellable) {
        emitter.setCancellation(cancellable);
    }

    // onCompleted()
    public void F_() {
        emitter.onCompleted();
    }

    // Emitter.BackpressureMode
    public enum a {
        LATEST;

        Emitter.BackpressureMode mode() {
            return Emitter.BackpressureMode.valueOf(name());
        }
    }
}
