// Stand-in for RxJava 1's rx.Completable: wraps a real Completable and hands on to it.
package unnamed;

import rx.Completable;
import rx.functions.Action0;

public class cyx {
    final Completable completable;

    public cyx(Completable completable) {
        this.completable = completable;
    }

    // fromAction(Action0)
    public static cyx a(Action0 action) {
        return new cyx(Completable.fromAction(action));
    }

    // subscribeOn(Scheduler)
    public cyx b(cze scheduler) {
        return new cyx(completable.subscribeOn(scheduler.scheduler));
    }

    // observeOn(Scheduler)
    public cyx a(cze scheduler) {
        return new cyx(completable.observeOn(scheduler.scheduler));
    }

    // subscribe(Action0 onCompleted, Action1<Throwable> onError)
    public czi a(Action0 onCompleted, czp<Throwable> onError) {
        return new czi(completable.subscribe(onCompleted, onError::a));
    }

    // subscribe with only an error action: completion needs no action
    public czi b(czp<Throwable> onError) {
        return new czi(completable.subscribe(() -> { }, onError::a));
    }
}
