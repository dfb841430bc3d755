// Stand-in for RxJava 1's rx.functions.Action1; czb, czf and cyx hand it on to RxJava as an Action1.
package unnamed;

public interface czp<T> {
    void a(T t);
}
