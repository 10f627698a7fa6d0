/*
 * Base for the app's fragments. onCreate reads arguments and collects broadcast filters from
 * subclass hooks. onCreateView inflates the subclass layout, binds views, can open a Realm, and
 * fills the session's cached Account. One receiver is registered for every filter in onResume and
 * unregistered in onPause, sending connectivity to onConnected or onDisconnected and other actions
 * to onBroadcastReceived. A usesRealm subclass keeps the Realm from onCreateView to onDestroyView.
 */
package com.garnoren.rex.ui.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.ListUtils;
import com.garnoren.rex.utils.SnackbarHelper;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

import retrofit2.Response;

/**
 * Base Fragment
 */

public abstract class BaseFragment extends Fragment {

    protected static String TAG = "BaseFragment";

    /**
     * Taken from restored state, else getArguments(), else an empty bundle, so it is non-null
     * after onCreate.
     */
    private Bundle args;

    protected Realm realm;

    /**
     * Filled once in onCreate. The global list holds the connectivity filter by default, so
     * onPause normally has a registration to remove.
     */
    private final List<IntentFilter> localFilters = ListUtils.<IntentFilter>newList();
    private final List<IntentFilter> globalFilters = ListUtils.<IntentFilter>newList();


    /**
     * Created with the fragment and reused across resumes. It calls the hooks directly, without
     * posting to another thread.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                    onConnectivityChanged();

                } else {
                    onBroadcastReceived(intent.getAction(), intent.getExtras());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored state takes priority over the fragment arguments.
        args = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        if (args == null) {
            args = new Bundle();
        }

        // Runs once per fragment instance, so the filters persist while the view is destroyed and
        // recreated.
        addLocalFilters(localFilters);
        addGlobalFilters(globalFilters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutResId(), container, false);

        ButterKnife.bind(this, view);

        // Same Account-cache logic as BaseActivity.onCreate. A failure leaves realm null, which
        // onResume and onDestroyView check.
        if (usesRealm()) {

            try {
                realm = Realm.getDefaultInstance();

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

            if (SessionManager.isLoggedIn() && SessionManager.getAccount() == null) {
                // Short-lived instance closed by try-with-resources, so the Account is copied out.
                // Failures here are logged, not swallowed.
                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.refresh();
                    Account account = realm.where(Account.class).equalTo("id", SessionManager.getAccountId()).findFirst();

                    if (RealmObject.isValid(account) && RealmObject.isLoaded(account)) {
                        SessionManager.setAccount(realm.copyFromRealm(account));
                    }

                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        }

        return view;
    }

    protected abstract int getLayoutResId();

    protected void addLocalFilters(List<IntentFilter> filters) {

    }

    /**
     * The default subscribes to connectivity changes; an override that skips super loses
     * onConnected and onDisconnected.
     */
    protected void addGlobalFilters(List<IntentFilter> filters) {

        filters.add(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Delivery point for each registered action other than connectivity; extras may be null.
     */
    protected void onBroadcastReceived(String action, Bundle extras) {

    }

    /**
     * Return true to keep a Realm in realm between onCreateView and onDestroyView.
     */
    protected boolean usesRealm() {
        return false;
    }

    protected void onConnected() {

    }

    protected void onDisconnected() {

    }

    /**
     * Re-reads the network state with the fragment's context rather than using the broadcast
     * extras.
     */
    private void onConnectivityChanged() {

        if (AppUtils.isNetworkConnected(getContext())) {
            onConnected();

        } else {
            onDisconnected();
        }
    }

    protected static void logApiError(String message, Response<?> response, @NonNull SentireApiException exception) {
        AppUtils.logApiError(message, response, exception);
    }

    @Override
    public void onResume() {
        super.onResume();

        // realm is null when Realm.getDefaultInstance() threw in onCreateView.
        if (usesRealm() && realm != null) {

            if (!realm.isClosed()) {
                realm.refresh();
            }
        }

        // Skipped without a host context; each local filter adds another registration of the same
        // receiver.
        if (getContext() != null) {
            for (IntentFilter filter : localFilters) {
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(connectivityReceiver, filter);
            }
        }

        // Global filters are registered on the host activity, and onPause unregisters through that
        // same activity.
        if (getActivity() != null) {
            for (IntentFilter filter : globalFilters) {
                getActivity().registerReceiver(connectivityReceiver, filter);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // One unregister call removes every filter of the receiver at once. Failures, such as a
        // receiver that was never registered, are only logged.
        try {
            if (getContext() != null && !localFilters.isEmpty()) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(connectivityReceiver);
            }

            if (getActivity() != null && !globalFilters.isEmpty()) {
                getActivity().unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            Log.w(TAG, "unregisterReceiver failed");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closed together with the view, which matches onCreateView opening it; a recreated view
        // opens a new instance. An IllegalStateException from removeAllChangeListeners() is logged and close still runs.
        if (usesRealm() && realm != null) {
            try {
                realm.removeAllChangeListeners();

            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }

            realm.close();
        }
    }

    /**
     * Does nothing while the fragment has no view. Otherwise it looks for the anchor only inside
     * this fragment's view.
     */
    protected void showInfoSnackbar(@StringRes int messageResId, int duration) {

        if (getView() != null) {

            View anchor = getView().findViewById(R.id.coordinatorLayout);
            SnackbarHelper.showSuccess((anchor == null) ? getView().findViewById(android.R.id.content) : anchor, messageResId, duration);
        }
    }
}
