// Stand-in for OkHttp 3's okhttp3.RequestBody: holds the real body.
package unnamed;

import okhttp3.RequestBody;

public class cqv {
    final RequestBody body;

    cqv(RequestBody body) {
        this.body = body;
    }
}
