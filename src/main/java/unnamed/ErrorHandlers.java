package unnamed;

import android.util.Log;

/**
 * The error ends of the app's subscriptions: a failed stream is logged and the screen goes on.
 */
public class ErrorHandlers {

    public static void onError(Throwable error) {
        Log.e("StalkerTV", "stream failed", error);
    }

    public static void report(Throwable error) {
        onError(error);
    }
}
