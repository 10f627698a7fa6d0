/*
 * Shows an EventLocationModel's place name and address and reacts to the location row in two ways:
 * a tap opens a map app through a chooser, and a long press copies the address and shows a
 * snackbar. Both handlers read the model stored by the last bind.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.events.models.EventLocationModel;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;
import com.garnoren.rex.utils.ClipboardUtils;
import com.garnoren.rex.utils.SnackbarHelper;

import java.util.Locale;

public class EventModelLocationViewHolder extends BaseViewHolder<EventLocationModel> {

    private static final String TAG = EventModelLocationViewHolder.class.getSimpleName();

    @BindView(R.id.locationNameTextView) public TextView locationNameTextView;
    @BindView(R.id.locationAddressTextView) public TextView locationAddressTextView;

    private EventLocationModel model;

    public EventModelLocationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * bind only sets text; the coordinates stay in the stored model until openMap reads them.
     */
    public void bind(EventLocationModel model) {
        this.model = model;

        locationNameTextView.setText(this.model.getLocationName());
        locationAddressTextView.setText(this.model.getLocationAddress());
    }

    /**
     * Copies the address, labelled with the name, to the clipboard and confirms with a snackbar.
     * Returning true consumes the long press, so onLocationClick does not also fire.
     */
    @OnLongClick(R.id.locationRelativeLayout) public boolean onLocationLongClick(View anchorView) {
        ClipboardUtils.copyToClipboard(anchorView.getContext(),
                model.getLocationName(),
                model.getLocationAddress());

        // Fall back to the content view when the screen has no coordinator layout
        View coordinatorLayout = anchorView.getRootView().findViewById(R.id.coordinatorLayout);
        View anchor = (coordinatorLayout == null) ? anchorView.getRootView().findViewById(android.R.id.content) : coordinatorLayout;
        SnackbarHelper.showInfo(anchor,
                R.string.label_location_copied,
                0);

        return true;
    }

    @OnClick(R.id.locationRelativeLayout) public void onLocationClick(View anchorView) {
        openMap(anchorView.getContext());
    }

    private void openMap(Context context) {
        // z is the geo URI zoom level; with Locale.ENGLISH and %f, a latitude of 48.5 and a
        // longitude of 2.25 give "geo:48.500000,2.250000?z=13.000000&q=...", with a dot as the
        // decimal separator whatever the device locale.
        double zoom = 13.0;
        // Uri.encode escapes the name for the query, so "Town Hall" becomes "Town%20Hall".
        Uri mapUri = Uri.parse(String.format(Locale.ENGLISH,
                "geo:%f,%f?z=%f&q=%s",
                model.getLatitude(),
                model.getLongitude(),
                zoom,
                Uri.encode(model.getLocationName())));

        Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
        // createChooser with a null title asks the user to pick among the apps that handle the geo
        // URI.
        context.startActivity(Intent.createChooser(intent,
                null));
    }
}
