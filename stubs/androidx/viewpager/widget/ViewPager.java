// Stand-in for AndroidX's androidx.viewpager.widget.ViewPager under the members the code calls
// (the served one has other names): a framework View that holds an np adapter and the current
// item, and tells its page listeners (ViewPager.f) of page changes as a non-smooth
// setCurrentItem does.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.np;

public class ViewPager extends View {
    public static final int SCROLL_STATE_IDLE = 0;

    private final List<f> listeners = new ArrayList<>();
    private np adapter;
    private int currentItem;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // OnPageChangeListener
    public interface f {
        // onPageScrolled
        void a(int position, float positionOffset, int positionOffsetPixels);

        // onPageSelected
        void a(int position);

        // onPageScrollStateChanged
        void b(int state);
    }

    public np getAdapter() {
        return adapter;
    }

    public void setAdapter(np adapter) {
        this.adapter = adapter;
        currentItem = 0;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    // Clamped to the adapter's pages; a change is told to the listeners as selected, then
    // scrolled onto.
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.b() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.b() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        for (f listener : new ArrayList<>(listeners)) {
            listener.a(item);
        }
        for (f listener : new ArrayList<>(listeners)) {
            listener.a(item, 0f, 0);
        }
    }

    // addOnPageChangeListener
    public void a(f listener) {
        listeners.add(listener);
    }

    // removeOnPageChangeListener
    public void b(f listener) {
        listeners.remove(listener);
    }
}
