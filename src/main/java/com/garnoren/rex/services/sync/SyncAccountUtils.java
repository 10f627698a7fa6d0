/*
 * Makes sure the app's fixed sync account exists and asks the system to sync it right away;
 * requestSync does nothing when findOrCreateAccount yields null.
 */
package com.garnoren.rex.services.sync;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class SyncAccountUtils {

    /**
     * Tries to add the account and, when that fails, looks for it among the existing accounts. It
     * returns null if there is no account manager or no match. Without the GET_ACCOUNTS permission
     * it returns the local Account unchecked.
     */
    private static Account findOrCreateAccount(Context context) {
        Account account = new Account("Sentire", "com.garnoren");
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        if (accountManager == null) {
            return null;
        }
        try {
            // The account is added with no password and empty user data; false means it was not
            // added, for instance because it already exists.
            if (accountManager.addAccountExplicitly(account, null, new Bundle())) {
                return account;
            } else {

                // Without GET_ACCOUNTS the account is returned without looking it up.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    return account;
                }

                // Account equality compares name and type.
                for (Account acc : accountManager.getAccounts()) {
                    if (acc.equals(account)) {
                        return acc;
                    }
                }
                return null;
            }
        } catch (Exception e) {
            // The same lookup as the false branch, so an exception while adding still finds an
            // existing account; the exception is logged only when nothing matches.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                return account;
            }

            for (Account acc : accountManager.getAccounts()) {
                if (acc.equals(account)) {
                    return acc;
                }
            }

            Log.e("SyncAccount", e.getMessage());
            return null;
        }
    }

    public static void requestSync(Context context) {
        Account account = findOrCreateAccount(context);
        if (account != null) {
            ContentResolver.setSyncAutomatically(account, "com.garnoren.rex", true);
            ContentResolver.setIsSyncable(account, "com.garnoren.rex", 1);

            Bundle bundle = new Bundle();
            // The manual and expedited extras ask for the sync to run now rather than on the
            // system's own schedule.
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, "com.garnoren.rex", bundle);
        }
    }
}
