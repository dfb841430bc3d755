// Stand-in for AndroidX's ContextCompat: hands on to the framework's Context calls.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ft {
    private ft() {
    }

    // getColor(Context, int)
    public static int c(Context context, int id) {
        return context.getColor(id);
    }

    // getDrawable(Context, int): resource 0 (no icon) gives null
    public static Drawable a(Context context, int id) {
        return id == 0 ? null : context.getDrawable(id);
    }
}
