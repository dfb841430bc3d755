// Stand-in for AndroidX's ColorUtils: setAlphaComponent, through the framework's Color.
package unnamed;

import android.graphics.Color;

public final class gc {
    private gc() {
    }

    // setAlphaComponent(color, alpha)
    public static int b(int color, int alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
