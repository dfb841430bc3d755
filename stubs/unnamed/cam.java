// Stand-in for Gson's com.google.gson.JsonSerializer: it is a real JsonSerializer whose serialize
// hands on to a(...) and unwraps the cah it returns, so a Gson can register it.
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public interface cam<T> extends JsonSerializer<T> {
    cah a(T src, Type typeOfSrc, cal context);

    @Override
    default JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return a(src, typeOfSrc, new cal(context)).element;
    }
}
