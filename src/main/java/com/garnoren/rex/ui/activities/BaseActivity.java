/*
 * Base for the app's screens. onCreate reads launch arguments, can open a Realm, and caches the
 * logged-in Account into SessionManager. It then styles the window, inflates the layout from
 * getLayoutResId, binds views and collects broadcast filters from subclass hooks. A
 * ConnectivityReceiver is created in onResume and unregistered in onPause, and it posts
 * connectivity broadcasts to onConnected or onDisconnected and other actions to
 * onBroadcastReceived on the UI thread. The finish helpers set a result on this activity, or on
 * its parent when one exists, before finishing without animation.
 */
package com.garnoren.rex.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.ListUtils;
import com.garnoren.rex.utils.PlaceholderUtils;
import com.garnoren.rex.utils.SnackbarHelper;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

import retrofit2.Response;

/**
 * BaseActivity
 */

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Assigned only when usesRealm returns true, and stays null if Realm.getDefaultInstance threw,
     * so every use checks it first.
     */
    protected Realm realm;

    /**
     * Optional binding: when the layout has no such id the field stays null and onCreate skips
     * setting the placeholder image.
     */
    @Nullable
    @BindView(R.id.backgroundImageView)
    public ImageView backgroundImageView;

    /**
     * Replaced by a new instance on every onResume, and set to null in onPause once unregistering
     * succeeds.
     */
    private BroadcastReceiver connectivityReceiver;

    /**
     * The connectivity filter is registered in every onResume, whatever the subclass filter lists
     * hold.
     */
    private IntentFilter connectivityFilter;

    /**
     * Source for the get*Arg helpers; after onCreate it is never null, because a missing bundle is
     * replaced by an empty one.
     */
    private Bundle args;

    /**
     * Filled once in onCreate by the subclass hooks. Local filters go through
     * LocalBroadcastManager and global ones through the system, and both deliver to the same
     * receiver.
     */
    private final List<IntentFilter> localFilters = ListUtils.<IntentFilter>newList();
    private final List<IntentFilter> globalFilters = ListUtils.<IntentFilter>newList();


    /**
     * Returns null when the key is absent; the stored type is not checked here, so the caller's
     * target type must match what was put in.
     */
    protected <T extends Parcelable> T getParcelableArg(String key) {
        return args.getParcelable(key);
    }

    protected String getStringArg(String key, String defaultValue) {
        return args.getString(key, defaultValue);
    }

    protected long getLongArg(String key, long defaultValue) {
        return args.getLong(key, defaultValue);
    }

    protected boolean getBooleanArg(String key, boolean defaultValue) {
        return args.getBoolean(key, defaultValue);
    }

    /**
     * Sets RESULT_OK with an empty Intent. When getParent() is non-null the result goes to the
     * parent, otherwise to this activity.
     */
    protected void finishOk() {

        Intent intent = new Intent();

        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Same result routing as finishOk, with the given extras copied into the result Intent.
     */
    protected void finishWithExtras(Bundle extras) {

        Intent intent = new Intent();
        intent.putExtras(extras);

        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Same result routing as finishOk, with the Uri set as the result Intent's data.
     */
    protected void finishWithData(Uri data) {

        Intent intent = new Intent();
        intent.setData(data);

        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Same routing with RESULT_CANCELED, so the caller still receives a non-null Intent.
     */
    protected void finishCanceled() {

        Intent intent = new Intent();

        if (getParent() == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            getParent().setResult(RESULT_CANCELED, intent);
        }

        finish();
    }

    protected boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs on the UI thread from ConnectivityReceiver. It re-reads the current network state, not
     * the broadcast extras, to choose onConnected or onDisconnected.
     */
    private void onConnectivityChanged() {

        if (AppUtils.isNetworkConnected(this)) {
            onConnected();

        } else {
            onDisconnected();
        }
    }

    /**
     * If a network is present, the request failure gets the generic internet message; with no
     * network at all, it gets the internet-access message.
     */
    protected void showConnectivityError() {

        if (AppUtils.isNetworkConnected(this)) {
            showErrorSnackbar(R.string.label_error_internet_message, Snackbar.LENGTH_SHORT);

        } else {
            showErrorSnackbar(R.string.label_error_internet_access_message, Snackbar.LENGTH_SHORT);
        }
    }

    protected static void logApiError(String message, Response<?> response, @NonNull SentireApiException exception) {
        AppUtils.logApiError(message, response, exception);
    }

    protected void showErrorSnackbar(@StringRes int messageResId, int duration) {

        // Anchors the snackbar on the layout's coordinatorLayout when present, and otherwise on
        // the window's content view.
        View anchor = findViewById(R.id.coordinatorLayout);
        SnackbarHelper.showError((anchor == null) ? findViewById(android.R.id.content) : anchor, messageResId, duration);
    }

    protected void showInfoSnackbar(@StringRes int messageResId, int duration) {

        View anchor = findViewById(R.id.coordinatorLayout);
        SnackbarHelper.showSuccess((anchor == null) ? findViewById(android.R.id.content) : anchor, messageResId, duration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Disable default page transition animation
        overridePendingTransition(0, 0);

        // Restored state wins over the launch Intent. After a configuration change, for example,
        // the saved bundle is read even though the Intent still holds its original extras.
        args = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        if (args == null) {
            args = new Bundle();
        }

        // A usesRealm subclass keeps this instance until onDestroy; other screens open a
        // short-lived one only to fill the cached Account.
        if (usesRealm()) {

            try {
                realm = Realm.getDefaultInstance();

                // Fills the session's Account cache when logged in but not yet cached.
                // copyFromRealm detaches the object so it stays usable after the Realm is closed.
                if (SessionManager.isLoggedIn() && SessionManager.getAccount() == null) {
                    Account account = realm.where(Account.class).equalTo("id", SessionManager.getAccountId()).findFirst();

                    if (RealmObject.isValid(account) && RealmObject.isLoaded(account)) {
                        SessionManager.setAccount(realm.copyFromRealm(account));
                    }
                }

            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else {

            // try-with-resources closes this instance on exit, which is why the Account is copied
            // out. refresh first pulls in writes committed since its last version. Failures are
            // swallowed and the cache stays empty.
            if (SessionManager.isLoggedIn() && SessionManager.getAccount() == null) {
                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.refresh();
                    Account account = realm.where(Account.class).equalTo("id", SessionManager.getAccountId()).findFirst();

                    if (RealmObject.isValid(account) && RealmObject.isLoaded(account)) {
                        SessionManager.setAccount(realm.copyFromRealm(account));
                    }

                } catch (Exception ignored) {
                }
            }
        }

        // Set the status bar color
        // Set a color for the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Subclasses pick the color through getStatusBarColorRes; below API 21 the call is
            // skipped.
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), getStatusBarColorRes()));
        }

        // Set the secure flag to disallow viewing this activity in the recent apps screen
        // and preventing screenshots
        if (isSecure()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Set layout for the created activity
        setContentView(getLayoutResId());

        // Bind views
        ButterKnife.bind(this);

        getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Built here but registered only in onResume.
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // The hooks run after views are bound and before onResume registers their filters, so
        // filters added later are not used.
        addLocalFilters(localFilters);
        addGlobalFilters(globalFilters);

        if (backgroundImageView != null) {
            backgroundImageView.setImageResource(PlaceholderUtils.getPlaceholderResId());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh receiver on each resume pairs with onPause, which unregisters and drops the
        // previous one.
        connectivityReceiver = new ConnectivityReceiver();

        // Brings the long-lived Realm up to the latest version; skipped when opening failed or it
        // was already closed.
        if (usesRealm() && realm != null && !realm.isClosed()) {
            realm.refresh();
        }

        // Registered for connectivity every time, which is why onPause unregisters it from the
        // system without checking the lists.
        registerReceiver(connectivityReceiver, connectivityFilter);

        // Each local filter adds another LocalBroadcastManager registration of the same receiver.
        for (IntentFilter filter : localFilters) {
            LocalBroadcastManager.getInstance(this).registerReceiver(connectivityReceiver, filter);
        }

        for (IntentFilter filter : globalFilters) {
            registerReceiver(connectivityReceiver, filter);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void finish() {

        // Called after super.finish() so that the closing transition is the one overridden.
        super.finish();

        // Disable default page transition animation
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {

        // Local unregistering runs only when local filters were added. The system unregister
        // removes the connectivity and all global-filter registrations together, since they share
        // one receiver. A failure is only logged, and super.onPause still runs.
        try {

            if (!localFilters.isEmpty()) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);
            }

            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;

        } catch (Exception e) {
            Log.w(TAG, "unregisterReceiver failed");
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // The Realm instance is closed before super.onDestroy. An IllegalStateException from removeAllChangeListeners()
        // is logged and close still runs.
        if (usesRealm() && realm != null) {
            try {
                realm.removeAllChangeListeners();

            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }

            realm.close();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Layout passed to setContentView in onCreate before ButterKnife binds the views.
     */
    protected abstract int getLayoutResId();

    /**
     * Called once from onCreate; actions added here arrive through LocalBroadcastManager while the
     * activity is resumed.
     */
    protected void addLocalFilters(List<IntentFilter> filters) {

    }

    /**
     * Called once from onCreate; filters added here are registered with the system in onResume.
     * Connectivity is already covered without adding it.
     */
    protected void addGlobalFilters(List<IntentFilter> filters) {

    }

    /**
     * Gets every registered action other than connectivity, on the UI thread; extras may be null.
     */
    protected void onBroadcastReceived(String action, Bundle extras) {

    }

    ;

    /**
     * Return true to keep a Realm in the realm field from onCreate to onDestroy.
     */
    protected boolean usesRealm() {
        return false;
    }

    /**
     * When true, onCreate sets FLAG_SECURE on the window.
     */
    protected boolean isSecure() {
        return false;
    }

    ;

    /**
     * Resource applied to the status bar in onCreate on API 21 and above.
     */
    @ColorRes
    protected int getStatusBarColorRes() {

        return R.color.colorPrimary;
    }

    /**
     * Called on the UI thread after a connectivity broadcast, when a network is reported
     * connected.
     */
    protected void onConnected() {

    }

    protected void onDisconnected() {

    }


    /**
     * Base Broadcast Connectivity Receiver.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * Both branches post to the UI thread with runOnUiThread; the intent parameter is final so
         * the second Runnable can read it.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent != null) {

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                    BaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            onConnectivityChanged();
                        }
                    });

                } else {

                    BaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            onBroadcastReceived(intent.getAction(), intent.getExtras());
                        }
                    });
                }
            }
        }
    }
}
