// Stand-in for OkHttp 3's okhttp3.Response and its ResponseBody (cqw.Body): hands on to them.
package unnamed;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class cqw {
    private final Response response;

    cqw(Response response) {
        this.response = response;
    }

    // code()
    public int b() {
        return response.code();
    }

    // header(name)
    public String a(String name) {
        return response.header(name);
    }

    // isSuccessful()
    public boolean c() {
        return response.isSuccessful();
    }

    // body()
    public Body f() {
        return new Body(response.body());
    }

    public void close() {
        response.close();
    }

    // Stand-in for okhttp3.ResponseBody
    public static class Body {
        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        // string()
        public String e() throws IOException {
            return body.string();
        }
    }
}
