// Stand-in for Gson's com.google.gson.reflect.TypeToken: an anonymous subclass captures its type
// argument, which Gson's TypeToken.get canonicalizes.
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class cbp<T> {
    private final Type type;

    protected cbp() {
        Type captured = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        this.type = TypeToken.get(captured).getType();
    }

    // getType()
    public Type b() {
        return type;
    }
}
