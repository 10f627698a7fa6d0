/*
 * Tests the favourite-locations screen under Robolectric with a plain Application and the Places
 * library initialised. The long test seeds four backend locations and an extra Realm row, and
 * gives the device a GPS position. It then adds places through the Places autocomplete screen,
 * started for a result, and hands its answer back by hand. A sixth place created directly on the
 * backend makes the screen's next add hit the limit. A reopened screen is used for the hidden add
 * button and a confirmed delete. The second test checks that an empty backend leaves no stored
 * rows.
 */
package com.garnoren.rex.ui.activities.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnoren.rex.GsonProvider;
import com.garnoren.rex.R;
import com.garnoren.rex.api.entities.Location;
import com.garnoren.rex.testing.Backend;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

/**
 * The favourite locations screen against the backend stand-in: it lists what the backend has
 * (dropping a row the backend no longer has), adds a place typed in the autocomplete screen with
 * the search biased around the device, refuses a seventh place with the limit dialog, hides the
 * add button at six and deletes a row after confirmation; when the backend has none, none stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendationLocationsActivityTest {

    /**
     * JSON body for v1/locations/create. String.format fills the name and address, and every
     * seeded place gets the same coordinates.
     */
    private static final String PLACE = "{\"name\":\"%s\",\"address\":\"%s\",\"latitude\":43.45,\"longitude\":-80.49}";

    /**
     * Set at the start of each test, before backendCount reads its token.
     */
    private Backend.TestAccount account;

    /**
     * Counts the account's locations on the backend, independent of what the screen shows.
     */
    private int backendCount() {
        return new JsonParser().parse((String) Backend.call("GET", "v1/locations/all", account.accessToken, null)[1])
                .getAsJsonArray().size();
    }

    /**
     * row is a child index among laid-out views, not an adapter position, so it is only valid once
     * the rows are attached.
     */
    private static String rowName(RecommendationLocationsActivity screen, int row) {
        return ((TextView) screen.recyclerView.getChildAt(row).findViewById(R.id.locationName)).getText().toString();
    }

    /**
     * Reads the screen's private lastBounds field by reflection. Renaming that field makes this
     * throw IllegalStateException.
     */
    private static Object lastBounds(RecommendationLocationsActivity screen) {
        try {
            java.lang.reflect.Field field = RecommendationLocationsActivity.class.getDeclaredField("lastBounds");
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the add button, types the place in the autocomplete screen and hands its answer back. */
    private static Intent addPlace(RecommendationLocationsActivity screen, String name) {
        // The add button must start the autocomplete screen for a result with request code 12,
        // which is taken off the queue here.
        screen.addFab.performClick();
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(12, search.requestCode);
        // Builds the autocomplete activity from that intent. Its inputs are found by view tag, and
        // the coordinates typed are the same for every added place.
        Activity autocomplete = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        ((EditText) autocomplete.getWindow().getDecorView().findViewWithTag("name")).setText(name);
        ((EditText) autocomplete.getWindow().getDecorView().findViewWithTag("address")).setText(name + ", Toronto");
        ((EditText) autocomplete.getWindow().getDecorView().findViewWithTag("latitude")).setText("43.6426");
        ((EditText) autocomplete.getWindow().getDecorView().findViewWithTag("longitude")).setText("-79.3871");
        autocomplete.getWindow().getDecorView().findViewWithTag("select").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(autocomplete).getResultCode());
        // Select sets RESULT_OK and a result intent, which receiveResult delivers to the screen
        // under the original search intent.
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(autocomplete).getResultIntent());
        // Returned so callers can inspect the extras the screen put on the search, such as the
        // bias.
        return search.intent;
    }

    @Test
    public void listsAddsRefusesASeventhHidesAddAtSixAndDeletes() {
        Application app = RuntimeEnvironment.getApplication();
        account = Backend.newAccount("Lou");
        // Four places are seeded on the backend before sign-in, so the screen loads them when
        // opened.
        for (String name : new String[] {"Uptown", "Park", "Market", "Campus"}) {
            Backend.call("POST", "v1/locations/create", account.accessToken, String.format(PLACE, name, name + " St"));
        }
        Backend.signIn(app, account);
        // Places is initialised before the screen opens, since adding a place starts its
        // autocomplete.
        Places.initialize(app, "test-key");
        try (Realm realm = Realm.getDefaultInstance()) {
            // A Realm row with an id the backend lacks. The wait below for exactly four rows shows
            // the screen dropped it.
            Location gone = GsonProvider.getGson().fromJson("{\"id\":987654,\"name\":\"Gone\"}", Location.class);
            realm.executeTransaction(r -> r.insertOrUpdate(gone));
        }
        // The device knows where it is: the place search is biased around it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.65);
        here.setLongitude(-79.38);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Location and the GPS provider are enabled before the position is posted, so the screen's
        // location request can receive it.
        shadowOf(locationManager).simulateLocation(here);

        RecommendationLocationsActivity screen = Robolectric.buildActivity(RecommendationLocationsActivity.class).setup().get();
        // Waits on both the adapter count and the attached children, because rowName reads
        // children.
        Backend.await(() -> screen.recyclerView.getAdapter().getItemCount() == 4 && screen.recyclerView.getChildCount() == 4);
        assertEquals("Uptown", rowName(screen, 0));
        assertEquals(View.GONE, screen.messageTextView.getVisibility());

        // Fifth place, typed in the search screen once the device position has been turned into bounds.
        Backend.await(() -> lastBounds(screen) != null);
        Intent search = addPlace(screen, "Harbourfront");
        // The places.bias extra is a LatLngBounds. contains() shows it covers the simulated
        // position 43.65, -79.38.
        LatLngBounds bias = search.getParcelableExtra("places.bias");
        assertNotNull(bias);
        assertTrue(bias.contains(new com.google.android.gms.maps.model.LatLng(43.65, -79.38)));
        Backend.await(() -> screen.recyclerView.getAdapter().getItemCount() == 5);
        // The added place reached the backend, which now has five.
        assertEquals(5, backendCount());

        // Another device fills the sixth slot; the screen's next place is refused.
        Backend.call("POST", "v1/locations/create", account.accessToken, String.format(PLACE, "Library", "Library Rd"));
        // The screen still shows five and allows the add, but the backend already has six, so the
        // limit dialog appears.
        addPlace(screen, "Stadium");
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.label_max_locations_msg), ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stadium was stored nowhere: the backend stays at six, and the screen stays at five
        // because it has not loaded Library.
        assertEquals(6, backendCount());
        assertEquals(5, screen.recyclerView.getAdapter().getItemCount());

        // Opened again: all six, and no add button.
        RecommendationLocationsActivity reopened = Robolectric.buildActivity(RecommendationLocationsActivity.class).setup().get();
        // A fresh screen loads all six from the backend.
        Backend.await(() -> reopened.recyclerView.getAdapter().getItemCount() == 6 && reopened.recyclerView.getChildCount() > 0);
        // isOrWillBeHidden also covers a hide animation still running.
        assertTrue(reopened.addFab.isOrWillBeHidden());

        // Delete the first row, confirmed.
        reopened.recyclerView.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        // The delete button only asks; the confirm dialog's positive button performs the delete.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the screen and the backend drop to five, below the limit, so the add button comes
        // back.
        Backend.await(() -> reopened.recyclerView.getAdapter().getItemCount() == 5 && backendCount() == 5);
        assertFalse(reopened.addFab.isOrWillBeHidden());
    }

    @Test
    public void dropsEveryStoredPlaceWhenTheBackendHasNone() {
        Application app = RuntimeEnvironment.getApplication();
        account = Backend.newAccount("Val");
        Backend.signIn(app, account);
        Places.initialize(app, "test-key");
        try (Realm realm = Realm.getDefaultInstance()) {
            // Seeds a Realm row the backend does not have.
            Location gone = GsonProvider.getGson().fromJson("{\"id\":987655,\"name\":\"Gone\"}", Location.class);
            realm.executeTransaction(r -> r.insertOrUpdate(gone));
        }

        RecommendationLocationsActivity screen = Robolectric.buildActivity(RecommendationLocationsActivity.class).setup().get();
        // The message appearing shows loading ended with nothing, and the seeded row was removed
        // too, so the adapter is empty.
        Backend.await(() -> screen.messageTextView.getVisibility() == View.VISIBLE);
        assertEquals(0, screen.recyclerView.getAdapter().getItemCount());
    }
}
