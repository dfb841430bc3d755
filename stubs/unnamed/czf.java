// Stand-in for RxJava 1's rx.Single and its OnSubscribe (czf.a): wraps a real Single and hands on
// to it.
package unnamed;

import rx.Single;
import rx.functions.Func3;

public class czf<T> {
    final Single<T> single;

    public czf(Single<T> single) {
        this.single = single;
    }

    // Single.OnSubscribe
    public interface a<T> {
        void a(czg<? super T> subscriber);
    }

    // create(OnSubscribe)
    public static <T> czf<T> a(czf.a<T> onSubscribe) {
        return new czf<>(Single.create(subscriber -> onSubscribe.a(new czg<>(subscriber))));
    }

    // just(T)
    public static <T> czf<T> a(T value) {
        return new czf<>(Single.just(value));
    }

    // zip(s1, s2, s3, Func3)
    public static <T1, T2, T3, R> czf<R> a(czf<? extends T1> s1, czf<? extends T2> s2, czf<? extends T3> s3,
                                           Func3<? super T1, ? super T2, ? super T3, ? extends R> zipper) {
        return new czf<>(Single.zip(s1.single, s2.single, s3.single, zipper));
    }

    // subscribe(Action1 onSuccess, Action1<Throwable> onError)
    public czi a(czp<? super T> onSuccess, czp<Throwable> onError) {
        return new czi(single.subscribe(onSuccess::a, onError::a));
    }
}
