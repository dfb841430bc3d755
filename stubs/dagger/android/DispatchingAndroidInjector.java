// Stand-in for Dagger's dagger.android.DispatchingAndroidInjector (the real one is in an AAR):
// hands each instance on to the injector bound for its exact class.
package dagger.android;

import java.util.Map;

import unnamed.clg;

public final class DispatchingAndroidInjector<T> implements clg<T> {
    private final Map<Class<?>, clg<?>> injectors;

    public DispatchingAndroidInjector(Map<Class<?>, clg<?>> injectors) {
        this.injectors = injectors;
    }

    // inject(T)
    @SuppressWarnings("unchecked")
    @Override
    public void a(T instance) {
        clg<T> injector = (clg<T>) injectors.get(instance.getClass());
        if (injector == null) {
            throw new IllegalArgumentException("No injector bound for " + instance.getClass().getCanonicalName());
        }
        injector.a(instance);
    }
}
