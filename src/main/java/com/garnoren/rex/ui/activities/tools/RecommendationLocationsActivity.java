/*
 * Shows the user's saved locations from a local Realm store in a list, syncs that store with the
 * server on create and on swipe-to-refresh, and lets the user add a place picked on the Places
 * autocomplete screen. A new place is posted to the server, and the returned entity is written to
 * Realm. The list is a live Realm query, so a sync or an insert reaches the screen through the
 * change listener and never through direct adapter calls. The device's last known location, once
 * GeocodeTask resolves it to bounds, is kept in lastBounds and used only to bias the autocomplete
 * search. The list request is held in a field so that a reload or onPause can cancel the one in
 * flight.
 */
package com.garnoren.rex.ui.activities.tools;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnoren.rex.R;
import com.garnoren.rex.adapters.LocationsAdapter;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.entities.Location;
import com.garnoren.rex.api.locations.LocationApi;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.DialogUtils;
import com.garnoren.rex.utils.GeocodeTask;
import com.garnoren.rex.utils.ListUtils;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendationLocationsActivity extends BaseActivity {

    /**
     * Starts this activity from the given context with a bare intent that carries no extras.
     */
    public static void start(Context context) {
        RecommendationLocationsActivity.createStartIntent(context);
    }

    private static final String logTag = "RecommendationLocationsActivity";

    @BindView(R.id.swipeContainer)
    public SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    @BindView(R.id.messageTextView)
    public TextView messageTextView;

    @BindView(R.id.backTextView)
    public TextView backTextView;

    @BindView(R.id.addFab)
    public FloatingActionButton addFab;

    /**
     * Non-null only while a progress dialog is on screen; hideProgressDialog sets it back to null.
     */
    private ProgressDialogFragment progressDialog;

    private LocationsAdapter adapter;
    private RealmResults<Location> locations;
    /**
     * Kept so that onDestroy removes the same listener instance that setupRecyclerView added.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<Location>> locationsListener;

    /**
     * Stays null until the geocode of the last known location completes. While it is null, each
     * onResume retries the lookup and the place search runs without a location bias.
     */
    private LatLngBounds lastBounds;

    private FusedLocationProviderClient locationClient;
    private SettingsClient settingsClient;
    /**
     * Built once in onCreate, which runs before onResume, so requestLocationUpdates always finds
     * it set.
     */
    private LocationSettingsRequest locationRequest;

    private ApiCall<Location> saveCall;
    /**
     * This call is cancelled before each reload and in onPause, so at most one list request is in
     * flight.
     */
    private ApiCall<ArrayList<Location>> locationsCall;

    private static void createStartIntent(Context context) {
        Intent intent = new Intent(context, RecommendationLocationsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are used right after this call, so the base class must have inflated the
        // layout and bound the fields by then.
        super.onCreate(savedInstanceState);

        backTextView.setText(R.string.label_favourite_locations);
        backTextView.setVisibility(View.VISIBLE);

        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        // Must run before the first onResume, which passes locationRequest to the settings check.
        buildLocationRequest();
        // The server load and the Realm query are independent: whichever finishes first, the
        // server's rows reach the list through the Realm change listener.
        loadLocations();
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lookup is retried only until bounds are known and only while both location
        // permissions are held; once lastBounds is set, no further lookup starts.
        if (lastBounds == null && this.hasLocationPermission()) {
            requestLocationUpdates();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dismissing the dialog here nulls the field, so a later hideProgressDialog from the save
        // callback does nothing.
        hideProgressDialog();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the list load is cancelled here; its callbacks would otherwise stop the refresh
        // spinner on a paused screen.
        if (locationsCall != null) {
            locationsCall.cancel();
        }
    }

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppUtils.isNetworkAvailable(RecommendationLocationsActivity.this)) {
                    loadLocations();
                } else {
                    // No load starts when the network is down, so nothing else would stop the
                    // spinner that the swipe started.
                    swipeRefreshLayout.setRefreshing(false);
                    showConnectivityError();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Both fields are set together in setupRecyclerView. A removal failure is logged and
        // reported, not thrown, so super.onDestroy still runs.
        if (locations != null && locationsListener != null) {
            try {
                locations.removeChangeListener(locationsListener);
            } catch (IllegalStateException ex) {
                Log.e(logTag, ex.getMessage());
                AppUtils.reportException(ex);
            }
        }
        super.onDestroy();
    }

    @OnClick
    public void onBackImageButtonClick(View v) {
        finish();
    }

    @OnClick
    public void onFabClick(View v) {
        openPlaceSearch();
    }

    /**
     * Returns true only if both the fine and the coarse location permission are granted.
     */
    private boolean hasLocationPermission() {
        return this.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && this.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Checks the device location settings first. Only when the check succeeds and permission is
     * still held does it read the last location. On failure it logs, lastBounds stays null, and
     * the next onResume tries again.
     */
    private void requestLocationUpdates() {
        settingsClient.checkLocationSettings(locationRequest).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (hasLocationPermission()) {
                    fetchLastLocation();
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(logTag, e.getMessage());
                AppUtils.reportException(e);
            }
        });
    }

    private void fetchLastLocation() {
        try {
            // Reads the cached last location. A null location leaves lastBounds unset; otherwise
            // GeocodeTask resolves bounds in the background and stores them through the callback.
            Task<android.location.Location> locationResult = locationClient.getLastLocation();
            locationResult.addOnCompleteListener(new OnCompleteListener<android.location.Location>() {
                @Override
                public void onComplete(Task<android.location.Location> task) {
                    android.location.Location location = task.getResult();
                    if (task.isSuccessful() && location != null) {
                        GeocodeTask geocode = new GeocodeTask(location.getLatitude(), location.getLongitude(),
                                new GeocodeTask.GeocodeCallback() {
                                    @Override
                                    public void onBoundsResolved(LatLngBounds bounds) {
                                        lastBounds = bounds;
                                    }
                                });
                        geocode.execute();
                    }
                }
            });
        } catch (SecurityException ex) {
            Log.e(logTag, "SecurityError", ex);
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
        }
    }

    private void openPlaceSearch() {
        try {
            // Requests only address, coordinates and name, the three fields that onActivityResult
            // reads.
            List<Place.Field> fields = Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.NAME);

            Autocomplete.IntentBuilder intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields);
            if (lastBounds != null) {
                intent.setLocationBias(RectangularBounds.newInstance(lastBounds));
            }
            // Request code 12 must match the check in onActivityResult, or the picked place is
            // ignored.
            startActivityForResult(intent.build(this), 12);
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK or RESULT_ERROR, such as the user backing out, is dropped
        // without a message.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);

                // The new Location has no id yet. Latitude and longitude are set only when the
                // place carries coordinates, after passing through AppUtils.normalizeCoordinate.
                Location location = new Location();
                location.setAddress(place.getAddress());
                location.setName(place.getName());

                if (place.getLatLng() != null) {
                    location.setLatitude(AppUtils.normalizeCoordinate(place.getLatLng().latitude).doubleValue());
                    location.setLongitude(AppUtils.normalizeCoordinate(place.getLatLng().longitude).doubleValue());
                }

                saveLocation(location);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.e(logTag, status.getStatusMessage());
            }
        }
    }

    /**
     * Dismisses any earlier dialog first so that only one is held in the field. Setting it not
     * cancelable keeps it up until the save callback hides it.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialogFragment();
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "progressDialog");
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The entity the server returns is stored with insertOrUpdate, so the Realm listener adds it
     * to the list. The progress dialog is hidden on both success and failure.
     */
    private void saveLocation(Location location) {
        showProgressDialog();

        saveCall = LocationApi.create(this, location, new ApiCallback<Location>() {
            @Override
            public void onSuccess(Response<Location> response) {
                // With an empty body the dialog still closes, but nothing is stored, so the list
                // does not change.
                if (response.body() != null) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.insertOrUpdate(response.body());
                        }
                    });
                }

                hideProgressDialog();
            }

            @Override
            public void onFailure(SentireApiException exception, Response<Location> response) {
                hideProgressDialog();

                // A missing response or a lost network is reported only as a connectivity error,
                // without logging the API error.
                if (response == null || !AppUtils.isNetworkAvailable(RecommendationLocationsActivity.this)) {
                    showConnectivityError();
                } else {
                    // A 403 from the create call shows the location-limit dialog. Any other failure
                    // is logged and shown as a connectivity error.
                    if (response.code() == 403) {
                        DialogUtils.showErrorDialog(RecommendationLocationsActivity.this,
                                R.string.label_max_location,
                                R.string.label_max_locations_msg,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        logApiError(logTag, response, exception);
                        showConnectivityError();
                    }
                }
            }
        });
    }

    private void buildLocationRequest() {
        locationRequest = new LocationSettingsRequest.Builder()
                .build();
    }

    private void loadLocations() {
        // Cancelling the earlier request keeps an older response from landing after a newer one.
        if (locationsCall != null) {
            locationsCall.cancel();
        }

        locationsCall = LocationApi.getAll(this, new ApiCallback<ArrayList<Location>>() {
            @Override
            public void onSuccess(Response<ArrayList<Location>> response) {
                if (response.body() != null) {
                    try {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Upserts every location the server returned, then deletes each
                                // local Location whose id is not in that list. Example: local ids
                                // 1,2,3 and server ids 2,3,4 give 4 inserted, 2 and 3 updated, and
                                // 1 deleted.
                                realm.insertOrUpdate(response.body());

                                ArrayList<Long> deletedItems = ListUtils.newArrayList();
                                for (Location loc : response.body()) {
                                    deletedItems.add(loc.getId());
                                }

                                if (deletedItems.size() > 0) {
                                    // Realm's in() takes an array, so the collected ids are copied
                                    // into a Long array of matching size.
                                    Long[] deletedItemsArray = new Long[deletedItems.size()];
                                    realm.where(Location.class).not()
                                            .in("id", deletedItems.toArray(deletedItemsArray)).findAll().deleteAllFromRealm();
                                } else {
                                    // The server holds none, so none is kept.
                                    realm.where(Location.class).findAll().deleteAllFromRealm();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        // If the transaction throws, Realm cancels it, so local data stays as it
                        // was before the sync.
                        AppUtils.reportException(ex);
                        Log.e(logTag, "Get recommendation locations", ex);
                    }
                }

                // Stops the spinner even when the body is empty.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(SentireApiException exception, Response<ArrayList<Location>> response) {
                // The API error is logged only when a response exists and the network is up; the
                // connectivity error is shown in every failure case.
                if (response != null && AppUtils.isNetworkAvailable(RecommendationLocationsActivity.this)) {
                    logApiError(logTag, response, exception);
                }

                showConnectivityError();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupRecyclerView() {
        // The async query starts out empty and fills in later, so the button and message state is
        // set when the change listener fires, not here. The adapter is given the same live
        // results.
        locations = realm.where(Location.class).findAllAsync();
        locationsListener = createRealmChangeListener();
        locations.addChangeListener(locationsListener);

        adapter = new LocationsAdapter(locations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    private OrderedRealmCollectionChangeListener<RealmResults<Location>> createRealmChangeListener() {
        // Wraps onLocationsChanged as the listener so that one instance can be stored and removed
        // later.
        return (RealmResults<Location> locationResult, OrderedCollectionChangeSet changeSet) ->
                onLocationsChanged(locationResult, changeSet);
    }

    private void onLocationsChanged(RealmResults<Location> locations, OrderedCollectionChangeSet changeSet) {
        // Worked example: 0 entries show the add button and the empty message. 1 to 5 entries
        // show the button and hide the message. 6 or more hide the button.
        if (locations.size() == 0) {
            addFab.show();
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            if (locations.size() >= 6) {
                addFab.hide();
            } else {
                addFab.show();
            }
            messageTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recommendation_locations;
    }

    @Override
    protected boolean usesRealm() {
        // Returns true because this activity reads and writes the inherited realm field.
        return true;
    }

    @Override
    protected boolean isSecure() {
        // Returns true for BaseActivity to act on; the shown code does not read it.
        return true;
    }
}
