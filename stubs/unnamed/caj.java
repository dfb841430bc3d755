// Stand-in for Gson's com.google.gson.JsonObject: wraps a real one and hands on to it.
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class caj extends cah {
    private final JsonObject object;

    public caj() {
        this(new JsonObject());
    }

    caj(JsonObject object) {
        super(object);
        this.object = object;
    }

    // get(String): null when the member is absent
    public cah a(String name) {
        JsonElement member = object.get(name);
        return member == null ? null : new cah(member);
    }

    // addProperty(String, String)
    public void a(String name, String value) {
        object.addProperty(name, value);
    }

    // addProperty(String, Number)
    public void a(String name, Number value) {
        object.addProperty(name, value);
    }
}
