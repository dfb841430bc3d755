// Stands for the maker's store of licence data. Hands on to the named SharedPreferences file; only the maker's
// licence service writes that data, and it can't be had, so the store is never complete.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SecureStorage {
    private final SharedPreferences preferences;

    public SecureStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Whether both the licence and its signature are stored. */
    public boolean isComplete() {
        return preferences.contains("license") && preferences.contains("license_signature");
    }
}
