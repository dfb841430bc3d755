// Stand-in for the app's error logger: hands on to android.util.Log.
package unnamed;

import android.util.Log;

public final class vt {
    private vt() {
    }

    public static void a(Throwable throwable) {
        Log.e("vt", String.valueOf(throwable.getMessage()), throwable);
    }
}
