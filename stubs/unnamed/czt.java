// Stand-in for RxJava 1's rx.functions.Func1; czb hands it on to RxJava as a Func1.
package unnamed;

public interface czt<T, R> {
    R a(T t);
}
