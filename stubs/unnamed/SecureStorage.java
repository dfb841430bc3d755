// Stands for the maker's store of licence data. Only the maker's licence service writes that data, and it
// can't be had, so the store is never complete.
package unnamed;

import android.content.Context;

public class SecureStorage {

    public SecureStorage(Context context, String name) {
    }

    /** Whether both the licence and its signature are stored: never, here. */
    public boolean isComplete() {
        return false;
    }
}
