package unnamed;

import android.content.Context;

/**
 * The app's client of the maker's licence and billing service. That service can't be had here, so
 * the client never connects: every question is answered at once, and always with false.
 */
public class LicenseChecker {
    private static LicenseChecker instance;

    public interface Callback {
        void onResult(boolean result);
    }

    private LicenseChecker() {
    }

    public static synchronized LicenseChecker getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseChecker();
        }
        return instance;
    }

    /** Whether the licence service can be reached. */
    public void addConnectivityListener(Callback callback) {
        callback.onResult(false);
    }

    /** Whether the licence service answers. */
    public void addAvailabilityListener(Callback callback) {
        callback.onResult(isAvailable());
    }

    public boolean isAvailable() {
        return false;
    }

    /** Whether a licence was granted. */
    public void addLicenseCallback(Callback callback) {
        callback.onResult(false);
    }

    /** Whether a premium purchase was made. */
    public void addBillingCallback(Callback callback) {
        callback.onResult(false);
    }

    public boolean isSubscribed() {
        return false;
    }
}
