/*
 * Shows recommended upcoming events in a two-column grid backed by a live Realm query, and pages
 * more events in from the network as the user scrolls. View setup builds the grid and scroll
 * listener, then loadEvents opens the local query and attaches the adapter. The scroll listener or
 * a swipe refresh calls fetchNextPage, whose results come back to onSuccess or onFailure and are
 * written into Realm rather than handed to the adapter. The fields isLoading, hasMore and
 * pageOffset are shared across these callbacks to avoid overlapping page requests and to stop
 * paging once the server returns an empty page.
 */
package com.garnoren.rex.ui.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.service.events.EventsService;
import com.garnoren.rex.permissions.Permissions;
import com.garnoren.rex.ui.activities.main.events.EventListAdapter;
import com.garnoren.rex.ui.dialogs.BaseFragment;
import com.garnoren.rex.utils.AppUtils;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Response;

/**
 * Acts as its own refresh listener and as the callback for every page request, so the spinner and
 * loading flags are handled in one place.
 */
public class RecommendationsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ApiCallback<ArrayList<Event>> {

    private static final String TAG = RecommendationsFragment.class.getSimpleName();

    @BindView(R.id.eventsRecyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.noEventsRelativeLayout)
    public RelativeLayout noEventsRelativeLayout;
    @BindView(R.id.swipeRefreshLayout)
    public SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.scrollUpFab)
    public FloatingActionButton scrollUpFab;

    private GridLayoutManager layoutManager;
    private EventListAdapter adapter;

    private RealmResults<Event> events;
    private OrderedRealmCollectionChangeListener<RealmResults<Event>> eventsListener;
    private ApiCall<ArrayList<Event>> eventsCall;

    /**
     * Index of the first item to request; set from the adapter's item count before each
     * scroll-triggered fetch and reset to 0 on refresh.
     */
    private int pageOffset = 0;
    /**
     * Set when a fetch is triggered and cleared in onSuccess or onFailure; while it is set the
     * scroll listener starts no other fetch.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a page comes back empty, which stops scroll paging until a refresh sets it
     * again.
     */
    private boolean hasMore = true;
    /**
     * Both coordinates start at -1, are carried across recreation through the saved instance
     * state, and are passed unchanged into every request.
     */
    private double latitude = -1;
    private double longitude = -1;

    public RecommendationsFragment() {
        // Required empty public constructor
    }

    public static RecommendationsFragment newInstance() {
        return new RecommendationsFragment();
    }

    @Override
    protected void onBroadcastReceived(String action, Bundle extras) { }

    @Override
    protected boolean usesRealm() { return true; }

    @Override
    protected void onConnected() { }

    @Override
    protected void onDisconnected() { }

    @Override
    protected int getLayoutResId() { return R.layout.fragment_recommendations; }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result on to the shared Permissions helper after the base class has seen it.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter before the view goes away keeps the RecyclerView from holding it
        // past this view's lifetime.
        recyclerView.setAdapter(null);

        if (events != null && eventsListener != null) {
            // Removing the listener can throw IllegalStateException; the error is logged and
            // reported instead of aborting teardown, so super.onDestroyView still runs.
            try {
                events.removeChangeListener(eventsListener);
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
                AppUtils.logException(e);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any page request still running when the fragment leaves the foreground.
        if (eventsCall != null) {
            eventsCall.cancel();
        }
    }

    /*
     * Save the last fragment state
     * */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only the coordinates are saved; paging state starts again from its defaults when the
        // fragment is recreated.
        outState.putDouble("arg_latitude", latitude);
        outState.putDouble("arg_longitude", longitude);
        super.onSaveInstanceState(outState);
    }

    /*
     * Restore the last fragment state
     * */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // A missing key falls back to -1.0, the same value the fields start with.
            latitude = savedInstanceState.getDouble("arg_latitude", -1.0);
            longitude = savedInstanceState.getDouble("arg_longitude", -1.0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(this);
        scrollUpFab.hide();

        layoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        // view type 1 spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is only read when the grid lays out, which happens after loadEvents
                // has created and attached it.
                int viewType = adapter.getItemViewType(position);
                if (viewType == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging triggers once the last item is on screen: with 20 items, first visible
                // position 16 and 4 children shown, 16 + 4 >= 20 starts a fetch, unless an empty
                // page cleared hasMore or a request is still loading.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (hasMore && !isLoading && (firstVisibleItemPosition + layoutManager.getChildCount() >= layoutManager.getItemCount())) {
                    isLoading = true;
                    // The offset is the current adapter count; for example, 20 items give an
                    // offset of 20.
                    pageOffset = adapter.getItemCount();
                    fetchNextPage();
                }

                // The button appears once the first visible item is at position 4 or beyond and
                // hides above that; the isShown checks avoid repeating show or hide on every
                // scroll event.
                if (firstVisibleItemPosition >= 4) {
                    if (!scrollUpFab.isShown()) {
                        scrollUpFab.show();
                    }
                } else {
                    if (scrollUpFab.isShown()) {
                        scrollUpFab.hide();
                    }
                }
            }
        });

        // Runs last so the layout manager and scroll listener exist before the adapter is
        // attached.
        loadEvents();
    }

    private void loadEvents() {
        // Asynchronous live query of stored events that start after the current UTC time, have
        // status 1 and belong to an account other than the signed-in one, highest
        // recommendationScore first. Fetched pages reach this list because onSuccess writes them
        // into the same Realm.
        events = realm.where(Event.class)
                .greaterThan("startDateUtc", DateTime.now(DateTimeZone.UTC).toDate())
                .equalTo("status", Integer.valueOf(1))
                .notEqualTo("accountId", Long.valueOf(SessionManager.getAccountId()))
                .sort("recommendationScore", Sort.DESCENDING)
                .findAllAsync();

        // Only toggles the empty-state layout and ignores the change set, so the placeholder shows
        // whenever the results are empty, including before any page has been stored.
        eventsListener = new OrderedRealmCollectionChangeListener<RealmResults<Event>>() {
            @Override
            public void onChange(RealmResults<Event> collection, OrderedCollectionChangeSet changeSet) {
                updateEmptyState(collection, changeSet);
            }

            public void updateEmptyState(RealmResults<Event> results, OrderedCollectionChangeSet changeSet) {
                if (results.size() == 0) {
                    noEventsRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    noEventsRelativeLayout.setVisibility(View.GONE);
                }
            }
        };
        events.addChangeListener(eventsListener);

        adapter = new EventListAdapter(events, true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    private void fetchNextPage() {
        if (getContext() == null) {
            return;
        }

        // Cancelling the previous call means a refresh does not leave an older page request
        // running beside the new one.
        if (eventsCall != null) {
            eventsCall.cancel();
        }

        // Requests one page starting at pageOffset with the stored coordinates; the result arrives
        // at onSuccess or onFailure on this fragment.
        eventsCall = EventsService.getRecommendedEvents(getContext(), pageOffset,
                10, latitude, longitude, 10.0, this);
    }

    @Override
    public void onSuccess(Response<ArrayList<Event>> response) {
        // Clearing the flag first re-enables scroll paging whatever the body holds.
        if (isLoading) {
            isLoading = false;
        }

        if (response.body() != null) {
            try {
                // insertOrUpdate updates rows that share a primary key rather than adding
                // duplicates, so an overlapping page does not repeat events; if the transaction
                // fails, the error is logged and that page is dropped.
                realm.executeTransaction(transactionRealm -> {
                    transactionRealm.insertOrUpdate(response.body());
                });
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                AppUtils.logException(e);
            }

            // An empty page means nothing is left past pageOffset, so scroll paging stops until a
            // refresh turns it back on.
            if (response.body().size() == 0) {
                hasMore = false;
            }
        }

        // Stops the pull-to-refresh spinner for both scroll-triggered and refresh-triggered
        // fetches.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(SentireApiException e, Response<ArrayList<Event>> response) {
        // Errors are logged only when a response exists and the device reports network access, so
        // offline failures go unreported.
        if (response != null && AppUtils.isNetworkAvailable(getContext())) {
            logApiError(TAG, response, e);
        }

        if (isLoading) {
            isLoading = false;
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    @OnClick
    public void onScrollUpFabClick(View v) {
        // Jumps straight to the top from position 30 or beyond and animates otherwise; from
        // position 45 the list snaps to 0, from 12 it scrolls smoothly.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (firstVisibleItemPosition >= 30) {
            recyclerView.scrollToPosition(0);
        } else {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onRefresh() {
        // Restarts paging from offset 0; isLoading is set by hand here because the scroll listener
        // is not the caller.
        pageOffset = 0;
        hasMore = true;
        isLoading = true;
        fetchNextPage();
    }
}
