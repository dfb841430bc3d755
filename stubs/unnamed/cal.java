// Stand-in for Gson's com.google.gson.JsonSerializationContext: holds the real one.
package unnamed;

import com.google.gson.JsonSerializationContext;

public class cal {
    final JsonSerializationContext context;

    public cal(JsonSerializationContext context) {
        this.context = context;
    }
}
