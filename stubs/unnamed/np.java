// Stand-in for AndroidX's PagerAdapter: the page count and data-set observers, through the
// framework's DataSetObservable.
package unnamed;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class np {
    private final DataSetObservable observable = new DataSetObservable();

    // getCount()
    public abstract int b();

    // registerDataSetObserver(DataSetObserver)
    public void a(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    // unregisterDataSetObserver(DataSetObserver)
    public void b(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    // notifyDataSetChanged()
    public void c() {
        observable.notifyChanged();
    }
}
