// Stand-in for RxJava 1's rx.Observable: wraps a real Observable and hands every operator on to it.
package unnamed;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func3;
import rx.observables.BlockingObservable;

public class czb<T> {
    final Observable<T> observable;

    public czb(Observable<T> observable) {
        this.observable = observable;
    }

    // empty()
    public static <T> czb<T> a() {
        return new czb<>(Observable.empty());
    }

    // just(T)
    public static <T> czb<T> a(T value) {
        return new czb<>(Observable.just(value));
    }

    // from(Iterable)
    public static <T> czb<T> a(Iterable<? extends T> items) {
        return new czb<>(Observable.from(items));
    }

    // fromCallable(Callable)
    public static <T> czb<T> a(Callable<? extends T> callable) {
        return new czb<>(Observable.fromCallable(callable));
    }

    // interval(long, TimeUnit)
    public static czb<Long> a(long period, TimeUnit unit) {
        return new czb<>(Observable.interval(period, unit));
    }

    // create(Action1<Emitter<T>>, BackpressureMode)
    public static <T> czb<T> a(czp<cyz<T>> source, cyz.a mode) {
        return new czb<>(Observable.create(emitter -> source.a(new cyz<>(emitter)), mode.mode()));
    }

    // zip(o1, o2, o3, Func3)
    public static <T1, T2, T3, R> czb<R> a(czb<? extends T1> o1, czb<? extends T2> o2, czb<? extends T3> o3,
                                           Func3<? super T1, ? super T2, ? super T3, ? extends R> zipper) {
        return new czb<>(Observable.zip(o1.observable, o2.observable, o3.observable, zipper));
    }

    // observeOn(Scheduler)
    public czb<T> a(cze scheduler) {
        return new czb<>(observable.observeOn(scheduler.scheduler));
    }

    // subscribeOn(Scheduler)
    public czb<T> b(cze scheduler) {
        return new czb<>(observable.subscribeOn(scheduler.scheduler));
    }

    // filter(Func1<T, Boolean>)
    public czb<T> b(czt<? super T, Boolean> predicate) {
        return new czb<>(observable.filter(predicate::a));
    }

    // startWith(T)
    public czb<T> b(T value) {
        return new czb<>(observable.startWith(value));
    }

    // doOnNext(Action1)
    public czb<T> a(czp<? super T> action) {
        return new czb<>(observable.doOnNext(action::a));
    }

    // flatMap(Func1<T, Observable<R>>)
    public <R> czb<R> a(czt<? super T, ? extends czb<? extends R>> mapper) {
        return new czb<>(observable.flatMap(value -> mapper.a(value).observable));
    }

    // map(Func1)
    public <R> czb<R> e(czt<? super T, ? extends R> mapper) {
        return new czb<>(observable.map(mapper::a));
    }

    // onErrorResumeNext(Func1<Throwable, Observable<T>>); the function's czb is taken raw, as
    // callers give it, so that the result keeps its type argument
    @SuppressWarnings({"unchecked", "rawtypes"})
    public czb<T> f(czt<Throwable, ? extends czb> resume) {
        return new czb<>(observable.onErrorResumeNext(error -> (Observable<T>) resume.a(error).observable));
    }

    // distinctUntilChanged()
    public czb<T> d() {
        return new czb<>(observable.distinctUntilChanged());
    }

    // toList()
    public czb<List<T>> h() {
        return new czb<>(observable.toList());
    }

    // toBlocking()
    public Blocking<T> g() {
        return new Blocking<>(observable.toBlocking());
    }

    // subscribe(Action1, Action1<Throwable>)
    public czi a(czp<? super T> onNext, czp<Throwable> onError) {
        return new czi(observable.subscribe(onNext::a, onError::a));
    }

    // subscribe(Action1, Action1<Throwable>, Action0)
    public czi a(czp<? super T> onNext, czp<Throwable> onError, Action0 onCompleted) {
        return new czi(observable.subscribe(onNext::a, onError::a, onCompleted));
    }

    // Stand-in for rx.observables.BlockingObservable
    public static class Blocking<T> {
        private final BlockingObservable<T> blocking;

        Blocking(BlockingObservable<T> blocking) {
            this.blocking = blocking;
        }

        // first()
        public T a() {
            return blocking.first();
        }
    }
}
