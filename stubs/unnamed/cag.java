// Stand-in for Gson's com.google.gson.JsonDeserializer: it is a real JsonDeserializer whose
// deserialize hands the element on to a(...) wrapped as cah/caf, so a Gson can register it.
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public interface cag<T> extends JsonDeserializer<T> {
    T a(cah json, Type typeOfT, caf context) throws JsonParseException;

    @Override
    default T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return a(new cah(json), typeOfT, new caf(context));
    }
}
