// Stand-in for Retrofit 2's retrofit2.Call: executes the OkHttp call that cxg built and converts
// a successful body with the Retrofit converter, giving a real retrofit2.Response.
package unnamed;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class cww<T> {
    private final okhttp3.Call call;
    private final Converter<ResponseBody, T> converter;

    cww(okhttp3.Call call, Converter<ResponseBody, T> converter) {
        this.call = call;
        this.converter = converter;
    }

    // execute()
    public cxf<T> a() throws IOException {
        okhttp3.Response raw = call.execute();
        ResponseBody body = raw.body();
        try {
            if (!raw.isSuccessful()) {
                return new cxf<>(Response.error(ResponseBody.create(body.contentType(), body.bytes()), raw));
            }
            // As Retrofit does, 204 and 205 carry no body to convert.
            T value = raw.code() == 204 || raw.code() == 205 ? null : converter.convert(body);
            return new cxf<>(Response.success(value, raw));
        } finally {
            body.close();
        }
    }

    // request()
    public cqu c() {
        return new cqu(call.request());
    }
}
