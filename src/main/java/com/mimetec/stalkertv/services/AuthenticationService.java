/*
 * Exposes an AccountAuthenticator to the system; each onBind call builds a new authenticator for
 * this service and returns its binder.
 */
package com.mimetec.stalkertv.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AccountAuthenticator;

public class AuthenticationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
