// Stand-in for Gson's com.google.gson.JsonDeserializationContext: holds the real one.
package unnamed;

import com.google.gson.JsonDeserializationContext;

public class caf {
    final JsonDeserializationContext context;

    public caf(JsonDeserializationContext context) {
        this.context = context;
    }
}
