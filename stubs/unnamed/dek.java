// Stand-in for RxJava 1's rx.subjects.PublishSubject: hands on to the real subject, and is itself a
// czb.
package unnamed;

import rx.subjects.PublishSubject;

public class dek<T> extends czb<T> {
    private final PublishSubject<T> subject;

    private dek(PublishSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    // create()
    public static <T> dek<T> i() {
        return new dek<>(PublishSubject.create());
    }

    // onNext(T)
    public void a_(T value) {
        subject.onNext(value);
    }
}
