// Stand-in for OkHttp 3's okhttp3.OkHttpClient, its Builder (cqr.a) and okhttp3.Call (cqr.Call):
// hands on to them.
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class cqr {
    final OkHttpClient client;

    cqr(OkHttpClient client) {
        this.client = client;
    }

    // newCall(Request)
    public Call a(cqu request) {
        return new Call(client.newCall(request.request));
    }

    // Stand-in for okhttp3.Call
    public static class Call {
        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        // execute()
        public cqw b() throws IOException {
            return new cqw(call.execute());
        }
    }

    // OkHttpClient.Builder
    public static class a {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // connectTimeout
        public a a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        // readTimeout
        public a b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        // writeTimeout
        public a c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        // followRedirects
        public a a(boolean follow) {
            builder.followRedirects(follow);
            return this;
        }

        // followSslRedirects
        public a b(boolean follow) {
            builder.followSslRedirects(follow);
            return this;
        }

        // connectionPool
        public a a(cqd pool) {
            builder.connectionPool(pool.pool);
            return this;
        }

        // sslSocketFactory(SSLSocketFactory, X509TrustManager)
        public a a(SSLSocketFactory factory, X509TrustManager trustManager) {
            builder.sslSocketFactory(factory, trustManager);
            return this;
        }

        // build()
        public cqr a() {
            return new cqr(builder.build());
        }
    }
}
