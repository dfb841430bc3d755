// Stand-in for Retrofit 2's retrofit2.Response: hands on to the real one.
package unnamed;

import retrofit2.Response;

public class cxf<T> {
    private final Response<T> response;

    cxf(Response<T> response) {
        this.response = response;
    }

    // code()
    public int a() {
        return response.code();
    }

    // isSuccessful()
    public boolean b() {
        return response.isSuccessful();
    }

    // body()
    public T c() {
        return response.body();
    }
}
