package unnamed;

import android.view.View;

/**
 * View chores that keep a view's layout while its look changes.
 */
public class ViewStyler {
    /**
     * Sets the background resource but keeps the view's own padding, which a drawable with
     * padding would otherwise replace.
     */
    public static void setBackgroundResource(View view, int resId) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }
}
