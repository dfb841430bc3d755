// Stand-in for Gson's com.google.gson.Gson: hands on to a real Gson.
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class cab {
    private final Gson gson;

    public cab() {
        this.gson = new Gson();
    }

    // new GsonBuilder().registerTypeAdapter(type, adapter)... .create(); cag and cam are real
    // JsonDeserializer and JsonSerializer, so a ChannelDeserializer or ChannelSerializer goes here.
    public cab(Type type, Object... adapters) {
        GsonBuilder builder = new GsonBuilder();
        for (Object adapter : adapters) {
            builder.registerTypeAdapter(type, adapter);
        }
        this.gson = builder.create();
    }

    // fromJson(String, Type)
    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }

    // fromJson(String, Class)
    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    // toJson(Object)
    public String a(Object src) {
        return gson.toJson(src);
    }
}
