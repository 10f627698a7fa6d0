/*
 * Onboarding screen where the user switches on any of four preset places, and tapping next sends
 * the chosen ones to the server as saved locations. With nothing chosen it goes straight to the
 * main screen. Otherwise a non-cancelable progress dialog covers the call, the returned locations
 * are written to Realm, a recommendations job is queued, and a yes/no prompt offers interest setup
 * before the screen closes. pendingCall and progressDialog are shared by the click handler, the
 * callbacks and onPause, which cancels the call and closes the dialog when the screen is left.
 */
package com.garnoren.rex.ui.activities.onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.OnClick;

import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.Location;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.locations.LocationApi;
import com.garnoren.rex.services.tasks.TaskGetRecommendationsJobIntentService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.activities.events.EventInterestsActivity;
import com.garnoren.rex.ui.activities.main.MainActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.DialogUtils;
import com.garnoren.rex.utils.ListUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;

import retrofit2.Response;

public class RecommendationLocationsSetupActivity extends BaseActivity {

    private static final String logTag = "RecommendationLocationsSetupActivity";

    @BindView(R.id.waterlooSwitch)
    public Switch waterlooSwitch;

    @BindView(R.id.torontoSwitch)
    public Switch torontoSwitch;

    @BindView(R.id.mississaugaSwitch)
    public Switch mississaugaSwitch;

    @BindView(R.id.kitchenerSwitch)
    public Switch kitchenerSwitch;

    private ProgressDialogFragment progressDialog;
    /**
     * Handle to the in-flight location upload, kept so onPause can cancel it.
     */
    private ApiCall<ArrayList<Location>> pendingCall;

    /**
     * NEW_TASK with CLEAR_TASK empties the existing task, so this screen becomes its only
     * activity, and it can also be launched from a context that is not an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RecommendationLocationsSetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recommendation_locations_setup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen cancels any upload and closes the progress dialog, because the user
        // cannot dismiss that dialog.
        if(pendingCall != null) {
            pendingCall.cancel();
        }

        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The binding class wires this handler to the nextFab view, which is why the annotation
     * carries no id.
     */
    @OnClick
    public void onNextFabClick(View v) {

        // Chosen places are added in a fixed order regardless of tap order: with the Toronto and
        // Waterloo switches on, the list is Waterloo then Toronto.
        ArrayList<Location> locations = ListUtils.newArrayList();

        if(waterlooSwitch.isChecked()) {
            locations.add(waterlooLocation(this));
        }

        if(kitchenerSwitch.isChecked()) {
            locations.add(kitchenerLocation(this));
        }

        if(torontoSwitch.isChecked()) {
            locations.add(torontoLocation(this));
        }

        if(mississaugaSwitch.isChecked()) {
            locations.add(mississaugaLocation(this));
        }

        // Nothing chosen means no upload and no interests prompt: the user goes directly to the
        // main screen.
        if(locations.isEmpty()) {
            MainActivity.start(this);
            finish();
        } else {

            if(progressDialog != null) {
                progressDialog = new ProgressDialogFragment();
            }

            progressDialog = new ProgressDialogFragment();
            // The user cannot dismiss the dialog, so it stays up until a callback or onPause
            // removes it.
            progressDialog.setCancelable(false);
            progressDialog.show(getSupportFragmentManager(),"progressDialog");

            submitLocations(locations);
        }
    }

    private void submitLocations(ArrayList<Location> locations) {
        // The call is kept in pendingCall; both success and error end at the interests prompt, so
        // onboarding continues even when saving fails.
        pendingCall = LocationApi.createMultiple(this, locations, new ApiCallback<ArrayList<Location>>() {

            @Override
            public void onSuccess(Response<ArrayList<Location>> response) {
                // A null body skips the Realm write, but the dialog dismissal, the recommendations
                // job and the prompt still follow.
                if (response.body() != null) {
                    // try-with-resources closes the Realm instance; a failed transaction is logged
                    // and swallowed, so the steps after it still run.
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.insertOrUpdate((Collection) response.body());
                            }
                        });
                    } catch (Exception e) {
                        Log.e(logTag, e.getMessage());
                        AppUtils.logException(e);
                    }
                }

                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Recommendations are requested whether or not the locations were stored.
                TaskGetRecommendationsJobIntentService.enqueueRecommendations(RecommendationLocationsSetupActivity.this);
                showInterestsPrompt();
            }

            @Override
            public void onError(SentireApiException ex, Response<ArrayList<Location>> response) {

                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Errors are logged only when a response arrived and the device is online; the
                // connectivity message is shown in every error case.
                if(response != null && AppUtils.isOnline(RecommendationLocationsSetupActivity.this)) {
                    logApiError(logTag, response, ex);
                }

                showConnectivityError();

                showInterestsPrompt();
            }
        });
    }

    /**
     * Yes opens interest setup with true as its second argument and no opens the main screen;
     * either choice closes this activity.
     */
    private void showInterestsPrompt() {
        DialogUtils.showYesNoDialog(this,
                R.string.label_event_interests,
                R.string.label_interests_setup_msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EventInterestsActivity.start(RecommendationLocationsSetupActivity.this, true);
                        RecommendationLocationsSetupActivity.this.finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MainActivity.start(RecommendationLocationsSetupActivity.this);
                        RecommendationLocationsSetupActivity.this.finish();
                    }
                });
    }

    /**
     * Each factory builds an unsaved Location for the current account from SessionManager, with a
     * localized name and address and fixed latitude and longitude values.
     */
    private static Location waterlooLocation(Context context) {
        Location location = new Location();
        location.setAccountId(SessionManager.getAccountId());
        location.setAddress(context.getString(R.string.label_waterloo_address));
        location.setName(context.getString(R.string.label_waterloo));
        location.setLatitude(43.4642578);
        location.setLongitude(-80.52040959);
        return location;
    }

    private static Location kitchenerLocation(Context context) {
        Location location = new Location();
        location.setAccountId(SessionManager.getAccountId());
        location.setAddress(context.getString(R.string.label_kitchener_address));
        location.setName(context.getString(R.string.label_kitchener));
        location.setLatitude(43.4516395);
        location.setLongitude(-80.4925337);
        return location;
    }

    private static Location torontoLocation(Context context) {
        Location location = new Location();
        location.setAccountId(SessionManager.getAccountId());
        location.setAddress(context.getString(R.string.label_toronto_address));
        location.setName(context.getString(R.string.label_toronto));
        location.setLatitude(43.653226);
        location.setLongitude(-79.3831843);
        return location;
    }

    private static Location mississaugaLocation(Context context) {
        Location location = new Location();
        location.setAccountId(SessionManager.getAccountId());
        location.setAddress(context.getString(R.string.label_mississauga_address));
        location.setName(context.getString(R.string.label_mississauga));
        location.setLatitude(43.5890452);
        location.setLongitude(-79.6441198);
        return location;
    }
}
