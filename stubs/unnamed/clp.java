// Stand-in for Dagger's dagger.internal.Factory: a Provider (cpt) of new instances.
package unnamed;

public interface clp<T> extends cpt<T> {
}
