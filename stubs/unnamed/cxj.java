// Stand-in for Retrofit 2's retrofit2.converter.gson.GsonConverterFactory: holds the real factory.
package unnamed;

import retrofit2.converter.gson.GsonConverterFactory;

public class cxj {
    final GsonConverterFactory factory;

    private cxj(GsonConverterFactory factory) {
        this.factory = factory;
    }

    // create()
    public static cxj a() {
        return new cxj(GsonConverterFactory.create());
    }
}
