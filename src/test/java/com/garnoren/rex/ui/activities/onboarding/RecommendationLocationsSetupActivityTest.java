/*
 * Runs the onboarding city-choice screen under Robolectric with a plain Application, signing in a
 * new account through Backend in each test. One test turns on two city switches and taps next. It
 * waits for the dialog that appears once saving is done, then checks the backend's list, the Realm
 * copy and the queued job. Finally it confirms the dialog and lands on the interests screen. The
 * other test taps next with no city chosen and expects the main screen, with nothing stored on the
 * backend.
 */
package com.garnoren.rex.ui.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.garnoren.rex.R;
import com.garnoren.rex.api.entities.Location;
import com.garnoren.rex.services.ShadowWorkJobScheduler;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.ui.activities.events.EventInterestsActivity;
import com.garnoren.rex.ui.activities.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

/**
 * The onboarding city choice against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendationLocationsSetupActivityTest {

    /**
     * Reads the account's locations straight from the backend. Element 1 of the call result is the
     * body, parsed as a JSON array.
     */
    private static JsonArray backendLocations(Backend.TestAccount account) {
        return new JsonParser().parse((String) Backend.call("GET", "v1/locations/all", account.accessToken, null)[1])
                .getAsJsonArray();
    }

    @Test
    public void twoCitiesAreStoredOnTheBackendThenInterestsAreOffered() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first, so the job id checked below can only have been queued during this test.
        ShadowWorkJobScheduler.clear();
        Backend.TestAccount account = Backend.newAccount("Noa");
        Backend.signIn(app, account);

        RecommendationLocationsSetupActivity screen = Robolectric.buildActivity(RecommendationLocationsSetupActivity.class).setup().get();
        // Toronto is switched on before Waterloo.
        screen.torontoSwitch.performClick();
        screen.waterlooSwitch.performClick();
        screen.findViewById(R.id.nextFab).performClick();
        // Saving is asynchronous; the dialog appearing is the sign it finished.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        JsonArray stored = backendLocations(account);
        assertEquals(2, stored.size());
        // The backend lists Waterloo first even though Toronto was tapped first, so the asserted
        // order is the backend's, not the tap order.
        assertEquals("Waterloo", stored.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Toronto", stored.get(1).getAsJsonObject().get("name").getAsString());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(2, realm.where(Location.class).findAll().size());
        }
        // Checks only that job id 1005 was queued, not that it ran.
        assertTrue(ShadowWorkJobScheduler.queuedJobIds().contains(1005));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the positive button's handler has started the next activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventInterestsActivity.class.getName(), next.getComponent().getClassName());
        // The interests screen is started with the arg_redirect extra set to true.
        assertTrue(next.getBooleanExtra("arg_redirect", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nextWithNoCityGoesStraightToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount account = Backend.newAccount("Ari");
        Backend.signIn(app, account);

        RecommendationLocationsSetupActivity screen = Robolectric.buildActivity(RecommendationLocationsSetupActivity.class).setup().get();
        screen.findViewById(R.id.nextFab).performClick();
        // Nothing is saved on this path, so a single looper idle lets the screen move on.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // No location was posted to the backend.
        assertEquals(0, backendLocations(account).size());
    }
}
