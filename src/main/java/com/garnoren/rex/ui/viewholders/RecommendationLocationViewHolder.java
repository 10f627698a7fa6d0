/*
 * Shows one stored Location's name and address in a list row and lets the user delete it after a
 * yes/no prompt. bind records the location's id, or -1 when the Realm object is no longer valid,
 * and the delete button acts only when an id is recorded. Confirming calls LocationApi.delete for
 * that id and then, right after that call and not inside onSuccess, removes the matching row from
 * the default Realm in a transaction. A failed request is logged when a response exists and
 * logging is on, and a snackbar error is shown.
 */
package com.garnoren.rex.ui.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnoren.rex.R;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.Location;
import com.garnoren.rex.api.locations.LocationApi;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.DialogUtils;
import com.garnoren.rex.utils.SnackbarHelper;

import io.realm.Realm;
import io.realm.RealmObject;

import retrofit2.Response;

public class RecommendationLocationViewHolder extends BaseViewHolder<Location> {

    private static final String TAG = RecommendationLocationViewHolder.class.getSimpleName();
    @BindView(R.id.locationName) public TextView locationNameTextView;
    @BindView(R.id.locationAddress) public TextView locationAddressTextView;
    /**
     * -1 marks "no valid location bound"; onDeleteButtonClick checks it before offering deletion.
     */
    private long locationId = -1;

    public RecommendationLocationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Location location) {
        // Reading fields of a deleted or closed Realm object throws, so an invalid object only
        // clears the id and leaves the text views untouched.
        if (!RealmObject.isValid(location)) {
            locationId = -1;
            return;
        }
        locationId = location.getId();
        locationAddressTextView.setText(location.getAddress());
        locationNameTextView.setText(location.getName());
    }

    @OnClick(R.id.deleteButton) public void onDeleteButtonClick(View view) {
        if (locationId != -1) {
            DialogUtils.showYesNoDialog(view.getContext(), R.string.label_delete, R.string.label_delete_location_msg,
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // locationId is read when "yes" is tapped, so it is whatever location
                            // the holder holds at that moment.
                            deleteLocation(view.getContext(), locationId);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * The remote request and the local Realm delete are independent: the local row is removed
     * whatever the request's outcome.
     */
    private void deleteLocation(final Context context, final long id) {
        LocationApi.delete(context, id, new ApiCallback<Void>() {
            @Override public void onSuccess(Response<Void> response) {

            }

            @Override public void onFailure(SentireApiException exception, Response<Void> response) {
                // The response can be null, and then there is nothing to log, but the error
                // snackbar is still shown.
                if (response != null && AppUtils.isLoggingEnabled(context)) {
                    AppUtils.logApiError(TAG, response, exception);
                }

                // Anchors the snackbar to a coordinatorLayout in the window's view tree when one
                // exists, otherwise to the window's content view.
                View coord = locationAddressTextView.getRootView().findViewById(R.id.coordinatorLayout);
                SnackbarHelper.showError(coord != null ? coord : locationAddressTextView.getRootView().findViewById(android.R.id.content),
                        R.string.label_error_internet_message
                );
            }
        });
        // try-with-resources closes this Realm instance; executeTransaction commits on return and
        // cancels the transaction if execute throws.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override public void execute(Realm realm) {
                    // The query is re-run inside the transaction by id, so a row that is missing
                    // or already deleted is simply skipped.
                    Location location = realm.where(Location.class).equalTo("id", id).findFirst();
                    if (RealmObject.isValid(location)) {
                        RealmObject.deleteFromRealm(location);
                    }

                }
            });
        } catch (Exception e) {
            // Only exceptions that carry a message are logged and reported.
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e(TAG, e.getMessage());
                AppUtils.logException(e);
            }
        }
    }

}
