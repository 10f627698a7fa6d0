/*
 * Puts the stored account back into the in-memory session after the device boots or this package
 * is replaced, but only when the session reports a login and holds no account object. It looks up
 * the Account row in the default Realm by the session's account id and gives the session a
 * detached copy.
 */
package com.garnoren.rex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.entities.Account;

import io.realm.Realm;
import io.realm.RealmObject;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {

            // restore the stored account into the session after a reboot or an app update
            if (SessionManager.isLoggedIn() && SessionManager.getAccount() == null) {
                // The Realm closes when this block ends, so only the unmanaged copy made by
                // copyFromRealm may be kept past it.
                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.refresh();
                    final Account account = realm.where(Account.class).equalTo("id",
                            SessionManager.getAccountId()).findFirst();
                    if (RealmObject.isValid(account) && RealmObject.isLoaded(account)) SessionManager.setAccount(realm.copyFromRealm(account));
                }
            }
        }
    }
}
