// Stand-in for the Places SDK's AutocompleteActivity (com.google.android.libraries.places:places),
// which searches Google's place database. Here a person types the place: one EditText for each
// requested field (name, address, latitude and longitude), built in code. Select returns RESULT_OK
// with the Place; Cancel or Back returns RESULT_CANCELED; without Places.initialize the screen
// returns RESULT_ERROR with a Status at once. A location bias shows its centre as the coordinate
// hints. Views carry tags: "name", "address", "latitude", "longitude", "select", "cancel".
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private EditText nameText;
    private EditText addressText;
    private EditText latitudeText;
    private EditText longitudeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Places.isInitialized()) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "Places must be initialized first.")));
            finish();
            return;
        }
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        LatLngBounds bias = getIntent().getParcelableExtra(Autocomplete.EXTRA_BIAS);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (fields.contains(Place.Field.NAME.name())) {
            nameText = addText(layout, "name", "Name", InputType.TYPE_CLASS_TEXT);
        }
        if (fields.contains(Place.Field.ADDRESS.name())) {
            addressText = addText(layout, "address", "Address", InputType.TYPE_CLASS_TEXT);
        }
        if (fields.contains(Place.Field.LAT_LNG.name())) {
            int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
            LatLng centre = bias == null ? null : bias.getCenter();
            latitudeText = addText(layout, "latitude", centre == null ? "Latitude" : "Latitude, e.g. " + centre.latitude, number);
            longitudeText = addText(layout, "longitude", centre == null ? "Longitude" : "Longitude, e.g. " + centre.longitude, number);
        }
        addButton(layout, "select", "Select").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select();
            }
        });
        addButton(layout, "cancel", "Cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        setContentView(layout);
    }

    /** Empty coordinates give a place without LatLng; a bad or out-of-range one is marked and kept open. */
    private void select() {
        Place.Builder place = Place.builder();
        if (nameText != null) {
            // Name and address are kept as typed, trimmed and possibly empty; the SDK's Place
            // comes from its place database and also carries an id, which this Place has no field
            // for.
            place.setName(nameText.getText().toString().trim());
        }
        if (addressText != null) {
            place.setAddress(addressText.getText().toString().trim());
        }
        if (latitudeText != null) {
            String latitude = latitudeText.getText().toString().trim();
            String longitude = longitudeText.getText().toString().trim();
            if (!latitude.isEmpty() || !longitude.isEmpty()) {
                Double lat = parse(latitudeText, latitude, 90);
                Double lng = parse(longitudeText, longitude, 180);
                if (lat == null || lng == null) {
                    return;
                }
                place.setLatLng(new LatLng(lat, lng));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place.build()));
        finish();
    }

    private static Double parse(EditText field, String text, double limit) {
        try {
            double value = Double.parseDouble(text);
            if (Math.abs(value) <= limit) {
                return value;
            }
        } catch (NumberFormatException e) {
            // marked below
        }
        field.setError("A number from -" + (int) limit + " to " + (int) limit);
        return null;
    }

    private EditText addText(LinearLayout layout, String tag, String hint, int inputType) {
        EditText text = new EditText(this);
        text.setTag(tag);
        text.setHint(hint);
        text.setInputType(inputType);
        text.setSingleLine(true);
        layout.addView(text);
        return text;
    }

    private Button addButton(LinearLayout layout, String tag, String label) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setText(label);
        layout.addView(button);
        return button;
    }
}
