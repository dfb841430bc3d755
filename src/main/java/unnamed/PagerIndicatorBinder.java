/*
 * Binds a scrolling dot indicator to a ViewPager. attachToPager sizes the dots from the adapter,
 * then keeps them in step through an adapter observer and a page-change listener. detachFromPager
 * removes both. The pager must already have an adapter, and attach must run before detach because
 * detach uses the pager and adapter that attach stored.
 */
package unnamed;

import android.database.DataSetObserver;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mimetec.stalkertv.extensions.pageindicator.ScrollingPagerIndicator;

public class PagerIndicatorBinder implements ScrollingPagerIndicator.PagerAttacher<ViewPager> {

    private ViewPager.OnPageChangeListener pageListener;
    private DataSetObserver dataObserver;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    @Override
    public void attachToPager(ScrollingPagerIndicator indicator, ViewPager pager) {
        final PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("Set adapter before call attachToPager() method");
        }
        viewPager = pager;
        pagerAdapter = adapter;

        indicator.setDotCount(adapter.getCount());
        indicator.setCurrentPosition(pager.getCurrentItem());

        // Any content change or invalidation makes the indicator rebuild itself through
        // reattach().
        dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                indicator.reattach();
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        };
        adapter.registerDataSetObserver(dataObserver);

        pageListener = new ViewPager.OnPageChangeListener() {
            // Holds the last scroll state for this listener. It starts true, so a selection that
            // comes before any state change still refreshes the dots.
            boolean idle = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offsets go straight to the indicator, so the dots move during a swipe and not
                // only on selection.
                indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Dots and position are refreshed only when the last state passed to
                // onPageScrollStateChanged() was SCROLL_STATE_IDLE.
                if (idle) {
                    indicator.setDotCount(adapter.getCount());
                    indicator.setCurrentPosition(pager.getCurrentItem());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                idle = state == ViewPager.SCROLL_STATE_IDLE;
            }
        };
        pager.addOnPageChangeListener(pageListener);

    }

    @Override
    public void detachFromPager() {
        // Uses the pager and adapter stored by attachToPager. The observer is removed from the
        // adapter it was registered on, even when the pager holds another one now.
        PagerAdapter adapter = pagerAdapter;
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        viewPager.removeOnPageChangeListener(pageListener);
    }
}
