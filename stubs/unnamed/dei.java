// Stand-in for RxJava 1's rx.schedulers.Schedulers: hands on to it.
package unnamed;

import java.util.concurrent.Executor;

import rx.schedulers.Schedulers;

public final class dei {
    private dei() {
    }

    // io()
    public static cze a() {
        return new cze(Schedulers.io());
    }

    // computation()
    public static cze c() {
        return new cze(Schedulers.computation());
    }

    // from(Executor)
    public static cze a(Executor executor) {
        return new cze(Schedulers.from(executor));
    }
}
