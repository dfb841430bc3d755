// Stand-in for javax.inject.Provider as Dagger's generated code names it.
package unnamed;

public interface cpt<T> {
    // get()
    T b();
}
