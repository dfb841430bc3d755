// Stand-in for Gson's com.google.gson.JsonElement: wraps a real one and hands on to it.
package unnamed;

import com.google.gson.JsonElement;

public class cah {
    final JsonElement element;

    public cah(JsonElement element) {
        this.element = element;
    }

    // getAsJsonObject()
    public caj k() {
        return new caj(element.getAsJsonObject());
    }

    // getAsString()
    public String b() {
        return element.getAsString();
    }

    // getAsInt()
    public int e() {
        return element.getAsInt();
    }
}
