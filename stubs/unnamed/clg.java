// Stand-in for Dagger's dagger.android.AndroidInjector (the real one is in an AAR).
package unnamed;

public interface clg<T> {
    // inject(T)
    void a(T instance);
}
