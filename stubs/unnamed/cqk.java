// Stand-in for OkHttp 3's okhttp3.FormBody and its Builder (cqk.a): hands on to them.
package unnamed;

import okhttp3.FormBody;

public class cqk extends cqv {
    cqk(FormBody body) {
        super(body);
    }

    // FormBody.Builder
    public static class a {
        private final FormBody.Builder builder = new FormBody.Builder();

        // add(name, value)
        public a a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        // build()
        public cqk a() {
            return new cqk(builder.build());
        }
    }
}
