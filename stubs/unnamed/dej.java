// Stand-in for RxJava 1's rx.subjects.BehaviorSubject (null values allowed): hands on to the real
// subject, and is itself a czb so the Observable operators work on it.
package unnamed;

import rx.subjects.BehaviorSubject;

public class dej<T> extends czb<T> {
    private final BehaviorSubject<T> subject;

    private dej(BehaviorSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    // create()
    public static <T> dej<T> i() {
        return new dej<>(BehaviorSubject.create());
    }

    // create(T defaultValue)
    public static <T> dej<T> c(T defaultValue) {
        return new dej<>(BehaviorSubject.create(defaultValue));
    }

    // onNext(T)
    public void a_(T value) {
        subject.onNext(value);
    }

    // getValue()
    public T j() {
        return subject.getValue();
    }

    // asObservable()
    public czb<T> b() {
        return new czb<>(subject.asObservable());
    }
}
