/*
 * Hosts the account authenticator for the system: it is built once in onCreate, and onBind hands
 * its binder to the clients that bind.
 */
package com.garnoren.rex.services.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private SentireAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();

        authenticator = new SentireAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
