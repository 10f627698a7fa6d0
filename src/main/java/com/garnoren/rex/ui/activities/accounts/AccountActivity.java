/*
 * Shows one account's profile as a two-column grid holding the account and its upcoming events,
 * read from Realm and refreshed from the server. onCreate checks the account id and sets up the
 * grid and scroll paging. setUpList then opens the Realm queries that feed the adapter and the
 * account change listener. loadAccount and loadStatuses fetch from the server and write their
 * results into Realm, where the screen reads them. The paging state (pageOffset, loadingMore,
 * hasMorePages) is shared by the scroll listener, onRefresh, onStop and the events callbacks, and
 * for other users' accounts the follow button keeps a local Follower row in step with follow and
 * unfollow requests.
 */
package com.garnoren.rex.ui.activities.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.entities.Follower;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.followers.FollowerApi;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.api.service.events.EventsService;
import com.garnoren.rex.permissions.Permissions;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.activities.accounts.adapters.AccountsAdapter;
import com.garnoren.rex.ui.views.ExtendedButton;
import com.garnoren.rex.utils.AppUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collection;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Response;

public class AccountActivity
        extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, ApiCallback<Account> {
    /**
     * Log tag passed to Log.e and logApiError throughout the class, including inside the nested
     * request callbacks.
     */
    private static final String TAG2 = AccountActivity.class.getSimpleName();

    @BindView(R.id.recyclerView) public RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout) public SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.accountActionsRelativeLayout) public RelativeLayout accountActionsRelativeLayout;
    @BindView(R.id.accountSettingsButton) public ExtendedButton accountSettingsButton;
    @BindView(R.id.backTextView)public TextView backTextView;
    @BindView(R.id.followButton) public Button followButton;

    /**
     * Account row from an async Realm query; accountListener shows its name or triggers a server
     * fetch, and onDestroy removes that listener.
     */
    private Account account;
    private RealmChangeListener<Account> accountListener;
    /**
     * Upcoming events of this account from Realm, handed to the adapter; pages that loadStatuses
     * writes into Realm reach the list through this query.
     */
    private RealmResults<Event> statuses;
    private long accountId;
    private AccountsAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Each in-flight request is held in a field so that loadAccount, loadStatuses and onStop can
     * cancel it.
     */
    private ApiCall<Account> accountCall;
    private ApiCall<ArrayList<Event>> statusesCall;
    /**
     * Holds the request started by follow(); followCall holds the one started by unfollow().
     */
    private ApiCall<Follower> followStatusCall;
    private ApiCall<Void> followCall;

    /**
     * Offset of the next events page: 0 for the first page, otherwise the number of events the
     * adapter shows, e.g. 10 after one full page of 10.
     */
    private int pageOffset = 0;
    /**
     * True while an events page is being requested, so scrolling does not start another; set
     * before each loadStatuses and cleared in its callbacks or in onStop.
     */
    private boolean loadingMore = false;
    /**
     * Becomes false after an empty page or a 403, and only onRefresh sets it back to true.
     */
    private boolean hasMorePages = true;

    /**
     * The account id goes into the extras and also into the action string, so intents for
     * different accounts do not compare equal under Intent.filterEquals.
     */
    public static Intent newIntent(Context context, long accountId) {
        Bundle args = new Bundle();
        args.putLong("arg_account_id", accountId);
        Intent i = new Intent(context, AccountActivity.class);
        i.setAction(String.valueOf(accountId));
        i.putExtras(args);
        return i;
    }

    public static void start(Context context, long accountId) {
        context.startActivity(newIntent(context, accountId));
    }

    @Override protected int getLayoutResId() {
        return R.layout.activity_account;
    }

    @Override protected boolean usesRealm() { return true; }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the default when the extra is absent, and the check below rejects it, so the
        // screen cannot run without an account id.
        accountId = getLongArg("arg_account_id", -1);

        if (accountId == -1) {
            throw new IllegalArgumentException("No account id found.");
        }
        backTextView.setVisibility(View.VISIBLE);
        // Two columns; returning true from supportsPredictiveItemAnimations lets RecyclerView
        // animate items that are added or removed.
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL,
                false) {
            @Override public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        // The lookup runs during layout, which comes after setUpList has assigned adapter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // View types 0, 2 and 3 take up the whole row.
                if (type == 0) {
                    return 2;
                } else if (type == 2) {
                    return 2;
                } else if (type == 3) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Skips while a page is already in flight or after paging has ended.
                if (hasMorePages && !loadingMore) {
                    int pastVisibleItems = layoutManager.getChildCount();
                    int visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();

                    // Requests a page once the child count plus the first visible position reaches
                    // the item count; e.g. 6 children starting at position 14 of 20 gives 20 >=
                    // 20.
                    if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                        loadingMore = true;
                        //set the page offset to be the last / size of whatever list
                        pageOffset = adapter.getEventCount();
                        loadStatuses();
                    }
                }
            }
        });

        // On the signed-in user's own account the follow actions are hidden and the settings
        // button is shown; on any other account it is the reverse.
        if (accountId == SessionManager.getAccountId()) {
            this.accountActionsRelativeLayout.setVisibility(View.GONE);
            this.accountSettingsButton.setVisibility(View.VISIBLE);
        } else {
            this.accountActionsRelativeLayout.setVisibility(View.VISIBLE);
            this.accountSettingsButton.setVisibility(View.GONE);
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        setUpList();
        // Set before the first page request so the scroll listener, which RecyclerView also calls
        // after layout, does not ask for the same page again.
        loadingMore = true;

        // Both requests run side by side; their results land in Realm and reach the screen through
        // the queries opened in setUpList.
        loadAccount();
        loadStatuses();
    }

    @Override public void onRequestPermissionsResult(
            int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
        Permissions.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }

    @Override protected void onConnected() {
    }

    @Override protected void onDisconnected() {
    }

    @Override protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every outstanding request is cancelled when the screen stops, so none of their callbacks run
     * after that; a cancelled page no longer holds off paging.
     */
    @Override protected void onStop() {
        super.onStop();

        if (accountCall != null) {
            accountCall.cancel();
        }

        if (followStatusCall != null) {
            followStatusCall.cancel();
        }

        if (followCall!=null) {
            followCall.cancel();
        }

        if(statusesCall!=null){
            statusesCall.cancel();
            // The cancelled page's callbacks never run, so scrolling may ask for it again.
            loadingMore = false;
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The id is saved under the same key as the intent extra, and onRestoreInstanceState reads it
     * back from there.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("arg_account_id", accountId);
        super.onSaveInstanceState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("arg_account_id")) {
            accountId = savedInstanceState.getLong("arg_account_id");
        }
    }

    @OnClick public void onBackImageButtonClick(View view) {
        finish();
    }

    /**
     * The action depends on the local Follower row that links this account to the signed-in one.
     * The label flips at once, and the failure callbacks put it back, except when unfollow gets a
     * 404.
     */
    @OnClick public void onFollowButtonClick(View view) {
        Follower follower = realm.where(Follower.class)
                .equalTo("accountId", accountId)
                .equalTo("followerAccountId", SessionManager.getAccountId())
                .findFirst();

        if (RealmObject.isValid(follower)){
            followButton.setText(R.string.label_follow);
            unfollow();
        } else {
            followButton.setText(R.string.label_unfollow);
            follow();
        }
    }

    /**
     * The returned Follower is saved to Realm so that the next click, and the next setUpList, see
     * the account as followed. Any failure resets the label to follow, whether or not the error is
     * logged.
     */
    private void follow() {
        this.followStatusCall = FollowerApi.follow(this, accountId,
                new ApiCallback<Follower>() {
                    @Override public void onSuccess(final Response<Follower> response) {
                        if (response.body() != null) {
                            try {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override public void execute(Realm realm) {
                                        realm.insertOrUpdate(response.body());
                                    }
                                });
                            } catch (Exception e) {
                                Log.e(TAG2, e.getMessage());
                                AppUtils.logException(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(SentireApiException exception, Response<Follower> response) {
                        if (response != null && AppUtils.isActivityActive(
                                AccountActivity.this)) {
                            AccountActivity.logApiError(TAG2, response, exception);
                        }
                        followButton.setText(R.string.label_follow);
                    }
                });
    }

    /**
     * On success the local Follower row is deleted, so the next click follows again.
     */
    private void unfollow() {
        this.followCall = FollowerApi.unfollow(this, accountId,
                new ApiCallback<Void>() {
                    @Override public void onSuccess(final Response<Void> response) {
                        try {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override public void execute(Realm realm) {
                                    Follower follower = realm.where(
                                            Follower.class)
                                            .equalTo("accountId", accountId)
                                            .equalTo("followerAccountId",
                                                    SessionManager.getAccountId())
                                            .findFirst();
                                    if (RealmObject.isValid(follower)) {
                                        RealmObject.deleteFromRealm(follower);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG2, e.getMessage());
                            AppUtils.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(SentireApiException exception, Response<Void> response) {
                        if (response != null && AppUtils.isActivityActive(
                                AccountActivity.this)) {
                            // A 404 is handled like success: the local row is deleted and the
                            // label stays at follow.
                            if (response.code() == 404) {
                                try {
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override public void execute(Realm realm) {
                                            Follower follower = realm.where(
                                                    Follower.class)
                                                    .equalTo("accountId", accountId)
                                                    .equalTo("followerAccountId",
                                                            SessionManager.getAccountId())
                                                    .findFirst();
                                            if (RealmObject.isValid(follower)) {
                                                RealmObject.deleteFromRealm(follower);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e(TAG2, e.getMessage());
                                    AppUtils.logException(e);
                                }
                            } else {
                                followButton.setText(R.string.label_unfollow);
                                AccountActivity.logApiError(TAG2, response, exception);
                            }
                        } else {
                            // No response, or the screen is no longer active: only the label is
                            // restored and nothing is logged.
                            followButton.setText(R.string.label_unfollow);
                        }
                    }
                });
    }

    @OnClick public void onAccountSettingsButtonClick(View view) {
        EditAccountActivity.start(this);
    }

    /**
     * Removes the account listener and detaches the adapter before the base class tears the
     * activity down.
     */
    @Override protected void onDestroy() {
        if (account != null && accountListener != null) {
            RealmObject.removeChangeListener(account, accountListener);
        }

        recyclerView.setAdapter(null);
        recyclerView.removeAllViewsInLayout();
        recyclerView.removeAllViews();

        super.onDestroy();
    }

    private void setUpList() {
        // findFirstAsync returns at once; the listener added below runs when the query completes
        // and again whenever the row changes.
        account = realm.where(Account.class)
                .equalTo("id", accountId)
                .findFirstAsync();

        // The owner also sees events with status 0. Both queries keep only events starting after
        // the moment the query is built, in UTC, with the latest start first.
        if (accountId == SessionManager.getAccountId()) {
            statuses = realm.where(Event.class)
                    .equalTo("accountId", accountId)
                    .beginGroup()
                    .equalTo("status", 1)
                    .or()
                    .equalTo("status", 4)
                    .or()
                    .equalTo("status", 0)
                    .endGroup()
                    .greaterThan("startDateUtc", DateTime.now(
                            DateTimeZone.UTC).toDate())
                    .sort("startDateUtc", Sort.DESCENDING)
                    .findAllAsync();
        } else {
            statuses = realm.where(Event.class)
                    .equalTo("accountId", accountId)
                    .beginGroup()
                    .equalTo("status", 1)
                    .or()
                    .equalTo("status", 4)
                    .endGroup()
                    .greaterThan("startDateUtc", DateTime.now(
                            DateTimeZone.UTC).toDate())
                    .sort("startDateUtc", Sort.DESCENDING)
                    .findAllAsync();

            // Sets the first follow-button label from the local row; the account request's
            // onSuccess sets it again after each load.
            Follower follower = realm.where(Follower.class)
                    .equalTo("accountId", accountId)
                    .equalTo("followerAccountId", SessionManager.getAccountId())
                    .findFirst();

            if (RealmObject.isValid(follower)){
                followButton.setText(R.string.label_unfollow);
            } else {
                followButton.setText(R.string.label_follow);
            }
        }

        accountListener = createAccountListener();
        RealmObject.addChangeListener(account, accountListener);

        // The adapter is built from the account object and the query results, which may still be
        // loading at this point.
        adapter = new AccountsAdapter(account, statuses);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    private RealmChangeListener<Account> createAccountListener() {
        return new RealmChangeListener<Account>() {
            @Override public void onChange(Account account) {
                AccountActivity.this.onAccountLoaded(account);
            }
        };
    }

    /**
     * Shows the display name once the row is valid. An invalid row, for example when no account
     * with this id is stored, triggers a server fetch whose result is written to Realm and fires
     * this listener again.
     */
    private void onAccountLoaded(Account account) {
        if (RealmObject.isValid(account)) {
            backTextView.setText(account.getDisplayName());
        } else {
            loadAccount();
        }
    }

    /**
     * Cancels the previous account request so at most one is in flight; its result comes back to
     * this activity's onSuccess or onFailure.
     */
    private void loadAccount() {
        if (accountCall != null) {
            accountCall.cancel();
        }
        accountCall = AccountsService.getAccountById(
                this, accountId, this);
    }


    /**
     * Writes the account, and for other accounts recomputes the follow label from the Follower
     * table inside the same transaction. The refresh spinner stops whether or not a body came
     * back.
     */
    @Override public void onSuccess(final Response<Account> response) {
        if (response.body() != null) {
            try {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override public void execute(Realm realm) {
                        realm.insertOrUpdate(response.body());

                        if (accountId != SessionManager.getAccountId()) {
                            Follower follower = realm.where(Follower.class)
                                    .equalTo("accountId", accountId)
                                    .equalTo("followerAccountId", SessionManager.getAccountId())
                                    .findFirst();

                            if (RealmObject.isValid(follower)) {
                                followButton.setText(R.string.label_unfollow);
                            } else {
                                followButton.setText(R.string.label_follow);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG2, e.getMessage());
                AppUtils.logException(e);
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override public void onFailure(SentireApiException exception,
                            Response<Account> response) {
        // Logs only when there is a response and the screen is still active; the spinner stops in
        // every case.
        if (response != null && AppUtils.isActivityActive(this)) {
            logApiError(TAG2, response, exception);
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Cancels any earlier page request and asks for 10 events starting at pageOffset; callers set
     * pageOffset and loadingMore beforehand.
     */
    private void loadStatuses() {
        if(statusesCall!=null){
            statusesCall.cancel();
        }
        statusesCall = EventsService.getHostedEvents(this, accountId, pageOffset, 10,
                new ApiCallback<ArrayList<Event>>() {
                    @Override
                    public void onSuccess(final Response<ArrayList<Event>> response) {
                        if (response.body() != null) {
                            // The page is written to Realm, where the statuses query picks it up
                            // for the adapter.
                            realm.executeTransaction(transactionRealm -> saveStatuses(response, transactionRealm));
                        }

                        if (loadingMore) {
                            loadingMore = false;
                        }

                        // An empty page means there are no more pages.
                        if (response.body() != null && response.body().size() == 0) {
                            // onRefresh sets hasMorePages back to true.
                            hasMorePages = false;
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // The raw types let the list body be passed to insertOrUpdate(Collection); a
                    // failed write is logged and not rethrown, so the transaction still ends
                    // normally.
                    private void saveStatuses(Response response, Realm realm) {
                        try {
                            realm.insertOrUpdate((Collection) response.body());
                        } catch (Exception e) {
                            Log.e(TAG2, e.getMessage());
                            AppUtils.logException(e);
                        }
                    }

                    @Override public void onFailure(SentireApiException exception,
                                            Response<ArrayList<Event>> response) {
                        // A 403 deletes every stored event of this account and stops paging, so
                        // the list empties rather than keeping old events.
                        if (response != null && response.code() == 403) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override public void execute(Realm realm) {
                                    RealmResults<Event> results = realm.where(
                                            Event.class)
                                            .equalTo("accountId", accountId)
                                            .findAll();
                                    if (results != null) {
                                        results.deleteAllFromRealm();
                                    }
                                }
                            });

                            hasMorePages = false;
                        } else if (response != null && AppUtils.isActivityActive(
                                AccountActivity.this)) {
                            logApiError(TAG2, response, exception);
                        }

                        if (loadingMore) {
                            loadingMore = false;
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Pull-to-refresh reloads the account and restarts paging from offset 0, and marks a page as
     * loading so scrolling does not request another.
     */
    @Override public void onRefresh() {
        loadAccount();
        pageOffset = 0;
        hasMorePages = true;
        loadingMore = true;
        loadStatuses();
    }
}
