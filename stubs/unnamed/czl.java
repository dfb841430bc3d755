// Stand-in for RxAndroid 1's rx.android.schedulers.AndroidSchedulers (not served): a() is the main
// thread, an RxJava Schedulers.from over an executor that posts to a Handler on the main looper.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import rx.schedulers.Schedulers;

public final class czl {
    private static final cze MAIN = new cze(Schedulers.from(
            task -> new Handler(Looper.getMainLooper()).post(task)));

    private czl() {
    }

    // mainThread()
    public static cze a() {
        return MAIN;
    }
}
