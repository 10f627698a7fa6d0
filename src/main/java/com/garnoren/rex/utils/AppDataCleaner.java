/*
 * Wipes the app's user data. When the network is up it first asks the backend to log out through
 * AccountsService. On either outcome of that call it clears the session, the shared preferences,
 * every Realm object and the Realm files, reinitializes Realm, and then empties the app's media,
 * document and download folders. The listener given to the constructor is told only once that
 * local wipe finishes, so on the online path it fires from the logout callback rather than during
 * clearAll.
 */
package com.garnoren.rex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.RealmInitializer;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.service.accounts.AccountsService;

import java.io.File;

import io.realm.Realm;
import retrofit2.Response;

public class AppDataCleaner {

    /**
     * Tag for Log output, also handed to AppUtils.logApiError through getLogTag.
     */
    private static final String logTag = "AppDataCleaner";

    private final Context context;
    /**
     * Called at the end of each clearLocalData run.
     */
    private final AppDataCleaner.CompletionListener listener;

    public AppDataCleaner(final Context context, final AppDataCleaner.CompletionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Connectivity only decides whether the backend logout is attempted; both paths end in
     * clearLocalData, so local data is removed whatever the backend replies.
     */
    public void clearAll() {
        if (AppUtils.isNetworkAvailable(this.context)) {
            //Logout from backend and remove all data
            requestRemoteClear();
        } else {
            //Remove all local data
            clearLocalData();
        }
    }

    private void clearLocalData() {
        //Remove access token
        SessionManager.logout(AppDataCleaner.this.context);

        //Clear shared preferences
        AppPreferences.clearAllPrefs(AppDataCleaner.this.context);

        //Empty realm tables
        try (Realm realm = Realm.getDefaultInstance()) {
            // Deletes all objects inside one transaction; the try-with-resources closes this
            // instance before the files are compacted and deleted below.
            realm.executeTransaction(new Realm.Transaction() {

                @Override
                public void execute(final Realm myRealm) {
                    myRealm.deleteAll();
                }
            });
        } catch (final Exception e) {
            // Exceptions with a null or empty message are swallowed without logging; either way
            // the method goes on to the next step.
            if (!TextUtils.isEmpty(e.getMessage())) {
                AppUtils.logException(e);
                Log.e(AppDataCleaner.logTag, e.getMessage());
            }
        }

        //Clean up the realm files of the default configuration
        try {
            // Compacts and then deletes the files of the default configuration; any failure here
            // is ignored so the rest of the wipe still runs, including the reinitialization below.
            if (Realm.getDefaultConfiguration() != null) {
                Realm.compactRealm(Realm.getDefaultConfiguration());
                Realm.deleteRealm(Realm.getDefaultConfiguration());
            }
        } catch (final Exception e) {
            //Ignore error
        }

        //Reinitialize the realm
        RealmInitializer.initRealm(AppDataCleaner.this.context);

        //Delete storage directories
        deleteStorageDirectories();

        // Reached after every step above; the Realm and storage steps catch their own exceptions,
        // so their failures do not stop the listener from being called.
        this.listener.onCompleted();
    }

    private void requestRemoteClear() {
        // The success and error callbacks both call clearLocalData, so a failed backend logout is
        // only logged and the local wipe still happens.
        AccountsService.logout(this.context, new ApiCallback<Void>() {

            @Override
            public void onSuccess(final Response<Void> response) {
                clearLocalData();
            }

            @Override
            public void onError(final SentireApiException e, final Response<Void> response) {
                AppUtils.logApiError(AppDataCleaner.getLogTag(), response, e);
                clearLocalData();
            }
        });
    }

    /**
     * Empties six folders but keeps each folder itself. Any exception, including a null result
     * from File.list, ends the whole method and leaves the later folders untouched.
     */
    private void deleteStorageDirectories() {
        try {
            //Pictures
            File dir = StorageUtils.getPicturesDir(this.context);
            if (dir.exists()) {
                final String[] children = dir.list();
                for (String child : children) {
                    deleteRecursively(new File(dir, child));
                }
            }

            //Movies
            dir = StorageUtils.getMoviesDir(this.context);
            if (dir.exists()) {
                final String[] children = dir.list();
                for (String child : children) {
                    deleteRecursively(new File(dir, child));
                }
            }

            //Music
            dir = StorageUtils.getMusicDir(this.context);
            if (dir.exists()) {
                final String[] children = dir.list();
                for (String child : children) {
                    deleteRecursively(new File(dir, child));
                }
            }

            //Documents
            dir = StorageUtils.getDocumentsDir(this.context);
            if (dir.exists()) {
                final String[] children = dir.list();
                for (String child : children) {
                    deleteRecursively(new File(dir, child));
                }
            }

            // Downloads cache
            dir = StorageUtils.getDownloadsCacheDir(this.context);
            // These two getters are null-checked because getDownloadsCacheDir returns null when it
            // cannot create its folders; calling it also creates them when they are missing.
            if (dir != null && dir.exists()) {
                final String[] children = dir.list();
                for (String child : children) {
                    // An entry named lib directly inside the cache folder is left in place by this
                    // pass.
                    if (!child.equals("lib")) {
                        deleteRecursively(new File(dir, child));
                    }
                }
            }

            // Downloads
            dir = StorageUtils.getDownloadsDir(this.context);
            if (dir != null && dir.exists()) {
                final String[] children = dir.list();
                for (String child : children) {
                    deleteRecursively(new File(dir, child));
                }
            }

        } catch (final Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                AppUtils.logException(e);
                Log.e(AppDataCleaner.logTag, e.getMessage());
            }
        }
    }


    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory. Returns false if any delete in the tree failed; a null entry counts as success.
     */
    private static boolean deleteRecursively(final File entry) {
        boolean success = true;
        if (entry != null) {
            if (entry.isDirectory()) {
                for (String child : entry.list()) {
                    // The recursive call sits before && so it always runs; with success first, one
                    // failure would short-circuit and skip deleting the remaining children.
                    success = deleteRecursively(new File(entry, child)) && success;
                }
                success = entry.delete() && success;
            } else {
                // Try deleting file, with safety catch for security exception
                try {
                    // If SecurityException is thrown here, it is logged and success keeps its
                    // earlier value.
                    success = entry.delete();
                } catch (final SecurityException e) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        AppUtils.logException(e);
                        Log.e(AppDataCleaner.logTag, e.getMessage());
                    }
                }
            }
        }
        return success;
    }

    /**
     * Used by the logout error callback to tag its log entry.
     */
    static String getLogTag() {
        return AppDataCleaner.logTag;
    }

    /**
     * Signals the end of a wipe; it takes no arguments, so callers learn nothing about which steps
     * failed.
     */
    public interface CompletionListener {
        void onCompleted();
    }
}
