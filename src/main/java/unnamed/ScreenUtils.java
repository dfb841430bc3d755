/*
 * Reports the display's width and height in pixels.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * The display's size in pixels.
     */
    public static Point getScreenSize() {
        // System resources give the whole display's metrics without an Activity or Context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
