// Stands for the maker's integrity guard (com.mimetec.guard). It hands on to nothing: the maker's checks
// can't be had, so every integrity, licence, signature and installer answer refuses.
package com.mimetec.guard;

import android.app.Application;
import android.content.Context;

public interface IntegrityGuard {
    void attach(Application application);

    void connect(Context context);

    void onConnectivityChanged(boolean connected);

    void onAvailabilityChanged(boolean available);

    void setAvailable(boolean available);

    boolean isLicenseCheckPassed();

    boolean isSignatureValid(Context context);

    boolean isInstallerValid();

    boolean isSourceDirValid();

    boolean isDataDirValid();
}
