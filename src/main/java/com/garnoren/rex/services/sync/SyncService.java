/*
 * Gives the sync framework one process-wide SentireSyncAdapter, created in onCreate after Firebase
 * is initialised; onBind relies on onCreate having built it.
 */
package com.garnoren.rex.services.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.FirebaseApp;

public class SyncService extends Service {

    private static SentireSyncAdapter syncAdapter = null;
    private static final Object syncLock = new Object();
    
    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());
        // The lock and the null check keep a single adapter if onCreate runs more than once.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SentireSyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
