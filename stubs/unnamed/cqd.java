// Stand-in for OkHttp 3's okhttp3.ConnectionPool: holds the real pool.
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

public class cqd {
    final ConnectionPool pool;

    public cqd(int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
        this.pool = new ConnectionPool(maxIdleConnections, keepAliveDuration, timeUnit);
    }
}
