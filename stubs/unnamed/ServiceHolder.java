// Stands for the maker's SDK service locator. Hands on to nothing: it holds the one SDK object, which is both
// the integrity guard and the licence checks, and which refuses every check.
package unnamed;

import android.app.Application;
import android.content.Context;

import com.mimetec.guard.IntegrityGuard;
import com.mimetec.sooaltsiag.k7r9fenu0m;

public final class ServiceHolder {
    private static final Sdk service = new Sdk();

    private ServiceHolder() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService() {
        return (T) service;
    }

    /** Keeps what the app tells it; the maker's checks can't be had, so none of them passes. */
    static final class Sdk implements IntegrityGuard, k7r9fenu0m {
        private Context context;
        private boolean connected;
        private boolean available;

        @Override
        public void attach(Application application) {
            context = application;
        }

        @Override
        public void connect(Context context) {
            this.context = context;
        }

        @Override
        public void onConnectivityChanged(boolean connected) {
            this.connected = connected;
        }

        @Override
        public void onAvailabilityChanged(boolean available) {
            this.available = available;
        }

        @Override
        public void setAvailable(boolean available) {
            this.available = available;
        }

        @Override
        public boolean isLicenseCheckPassed() {
            return false;
        }

        @Override
        public boolean isSignatureValid(Context context) {
            return false;
        }

        @Override
        public boolean isInstallerValid() {
            return false;
        }

        @Override
        public boolean isSourceDirValid() {
            return false;
        }

        @Override
        public boolean isDataDirValid() {
            return false;
        }

        @Override
        public boolean FFBANIFTNS() {
            return false;
        }

        @Override
        public boolean cLrZEJQLFk(Context context) {
            return false;
        }

        @Override
        public boolean twNaFNCpNM() {
            return false;
        }

        @Override
        public boolean HNSWicrQFE() {
            return false;
        }

        @Override
        public boolean TmUvrkGSNm() {
            return false;
        }
    }
}
