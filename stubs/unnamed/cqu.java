// Stand-in for OkHttp 3's okhttp3.Request and its Builder (cqu.a): hands on to them.
package unnamed;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class cqu {
    final Request request;

    cqu(Request request) {
        this.request = request;
    }

    // url()
    public HttpUrl a() {
        return request.url();
    }

    // Request.Builder
    public static class a {
        private final Request.Builder builder = new Request.Builder();

        // url(String)
        public a a(String url) {
            builder.url(url);
            return this;
        }

        // header(name, value)
        public a b(String name, String value) {
            builder.header(name, value);
            return this;
        }

        // post(RequestBody)
        public a a(cqv body) {
            builder.post(body.body);
            return this;
        }

        // delete()
        public a b() {
            builder.delete();
            return this;
        }

        // delete(RequestBody)
        public a b(cqv body) {
            builder.delete(body.body);
            return this;
        }

        // put(RequestBody)
        public a c(cqv body) {
            builder.put(body.body);
            return this;
        }

        // build()
        public cqu c() {
            return new cqu(builder.build());
        }
    }
}
