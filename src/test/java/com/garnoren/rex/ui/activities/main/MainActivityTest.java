/*
 * Exercises the main screen's pages under Robolectric, with a freshly created account signed in by
 * setUp. Tests open MainActivity through startMainScreen, which keeps the controller so tearDown
 * can take it through pause, stop and destroy. page finds one of its fragments by class, and
 * shownTexts flattens the visible text of a view tree for assertions. Changes are made through the
 * Backend helper or written straight into Realm, and Backend.await polls until the screen reflects
 * them.
 */
package com.garnoren.rex.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.GsonProvider;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Attendance;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.ui.activities.accounts.EditAccountActivity;
import com.garnoren.rex.ui.activities.events.CreateEventActivity;
import com.garnoren.rex.ui.activities.events.EventActivity;
import com.garnoren.rex.ui.activities.events.EventInterestsActivity;
import com.garnoren.rex.ui.activities.login.LoginActivity;
import com.garnoren.rex.ui.activities.main.settings.SettingsListViewAdapter;
import com.garnoren.rex.ui.activities.tools.RecommendationLocationsActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/**
 * The main screen against the backend stand-in, signed in as a fresh account.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private Backend.TestAccount viewer;
    /**
     * Null until startMainScreen runs, so tearDown skips the lifecycle teardown for a test that
     * never opened the screen.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        viewer = Backend.newAccount("Viewer");
        // Every test starts signed in as viewer. A test that needs a signed-out state logs out
        // itself.
        Backend.signIn(app, viewer);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Ends the activity's lifecycle before the next test sets up its own session and data.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity startMainScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Returns the first attached fragment of the given class. A page the pager has not created yet
     * fails with its name instead of returning null.
     */
    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /**
     * Walks the tree depth-first in layout order, so index 0 is the topmost text. A TextView
     * counts only when isShown, meaning it and every ancestor are visible, so hidden headers and
     * blocks are left out.
     */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(shownTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void refreshListsRecommendedEventsFromTheBackend() {
        Backend.TestAccount host = Backend.newAccount("Host");
        // The nanoTime suffix makes titles unique among events on the shared backend, so
        // contains() cannot match an event made elsewhere.
        String first = "Jazz night " + System.nanoTime();
        String second = "Book swap " + System.nanoTime();
        // Both events start 20 and 25 minutes from now in UTC and last about two hours.
        DateTime soon = DateTime.now(DateTimeZone.UTC).plusMinutes(20);
        Backend.createEvent(host, first, 1, soon.toString(), soon.plusHours(2).toString());
        Backend.createEvent(host, second, 1, soon.plusMinutes(5).toString(), soon.plusHours(2).toString());

        MainActivity activity = startMainScreen();
        RecommendationsFragment recommendations = page(activity, RecommendationsFragment.class);

        // Pull-to-refresh calls the fragment, its refresh listener.
        recommendations.onRefresh();
        // The refresh answers asynchronously, so the check is polled and shownTexts is recomputed
        // on each poll.
        RecyclerView list = recommendations.recyclerView;
        Backend.await(() -> shownTexts(list).contains(first) && shownTexts(list).contains(second));

        assertFalse(recommendations.swipeRefreshLayout.isRefreshing());
        assertEquals(View.GONE, recommendations.noEventsRelativeLayout.getVisibility());
        // The host's display name is shown in a recommended row.
        assertTrue(shownTexts(list).contains("Host"));
    }

    @Test
    public void signOutClearsSessionAndStoreAndShowsTheLoginScreen() {
        MainActivity activity = startMainScreen();
        SettingsFragment settings = page(activity, SettingsFragment.class);
        ListView items = settings.settingsListView;
        // Scans the static items list for the row keyed 7. If none exists, the loop runs off the
        // end with IndexOutOfBoundsException.
        int position = 0;
        while (SettingsListViewAdapter.items.get(position).first != 7) {
            position++;
        }

        // performItemClick needs a row view, so one is inflated from the adapter for that
        // position.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, items.getItemIdAtPosition(position));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts sign-out. The activity finishes only once sign-out completes, hence
        // the await.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SessionManager.isLoggedIn());
        // The stored session preference is gone, and the block below shows every local Account row
        // was deleted.
        assertEquals(null, AppPreferences.getSentireSession(app, null));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(0, realm.where(Account.class).findAll().size());
        }
        // The backend ended the session too: the old access token no longer works.
        assertEquals(401, Backend.call("GET", "v1/accounts/info", viewer.accessToken, null)[0]);
    }

    @Test
    public void muteSwitchSetsThePreference() {
        // Forcing false first makes the single click a known change to true, whatever an earlier
        // test left in preferences.
        AppPreferences.setMuteNotifications(app, false);
        SettingsFragment settings = page(startMainScreen(), SettingsFragment.class);

        settings.muteSwitch.performClick();

        assertTrue(AppPreferences.getMuteNotifications(app, false));
    }

    @Test
    public void accountSignedOutBroadcastShowsTheLoginScreen() {
        MainActivity activity = startMainScreen();

        // The action must match the one MainActivity listens for. idle() runs the main looper so
        // the local broadcast is delivered before the asserts.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.garnoren.rex.AccountSignedOut"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openMyEventsPageFollowsAnAttendAndANewHostedEvent() {
        Backend.TestAccount host = Backend.newAccount("Host");
        String title = "Pottery class " + System.nanoTime();
        DateTime start = DateTime.now(DateTimeZone.UTC).plusDays(1);
        // createEvent returns the event's JSON, whose id opens the event screen below.
        long id = Backend.createEvent(host, title, 1, start.toString(), start.plusHours(2).toString()).get("id").getAsLong();
        MainActivity activity = startMainScreen();
        // Moves the pager to index 1 and idles the looper, so the My events fragment and its view
        // exist before page() looks for them.
        activity.<androidx.viewpager.widget.ViewPager>findViewById(com.garnoren.rex.R.id.viewPager).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(activity, MainActivity.MyEventsFragment.class).getView();

        // Attending from the event screen while the page stays open.
        EventActivity event = Robolectric.buildActivity(EventActivity.class, EventActivity.createIntent(app, id)).setup().get();
        // Waits for the event screen to load its rows before attending.
        Backend.await(() -> event.recyclerView.getChildCount() > 0);
        event.attendExtendedButton.performClick();
        // The page stays open in the main activity, so the title appearing shows it picks up the
        // attendance without being reopened.
        Backend.await(() -> shownTexts(page).contains(title));
        // The first visible text is the section header above the attended row.
        assertEquals("Attending", shownTexts(page).get(0));
        // My events hide the host block.
        assertFalse(shownTexts(page).contains("Host"));

        // An event of the viewer's, stored as the create screen stores it, opens the Hosting section above.
        String hosted = Backend.createEvent(viewer, "Own party", 1, start.toString(), start.plusHours(1).toString()).toString();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.insertOrUpdate(GsonProvider.getGson().fromJson(hosted, Event.class)));
        }
        Backend.await(() -> shownTexts(page).contains("Own party"));
        // Keeps only the two header labels, so row titles don't matter. The order shows Hosting
        // sits above Attending.
        assertEquals(Arrays.asList("Hosting", "Attending"), shownTexts(page).stream().filter(t -> t.equals("Hosting") || t.equals("Attending")).collect(java.util.stream.Collectors.toList()));

        // A second attended event whose attendance is stored before the event itself: its row joins
        // the rows under the one Attending header, below Hosting.
        String second = "Glass class " + System.nanoTime();
        String secondJson = Backend.createEvent(host, second, 1, start.plusDays(1).toString(), start.plusDays(1).plusHours(2).toString()).toString();
        Event secondEvent = GsonProvider.getGson().fromJson(secondJson, Event.class);
        // Element 1 of the call result is the response body, here the attendance JSON.
        String attendance = (String) Backend.call("POST", "v1/events/" + secondEvent.getEventId() + "/attend", viewer.accessToken, null)[1];
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.insertOrUpdate(GsonProvider.getGson().fromJson(attendance, Attendance.class)));
            // Idling between the transactions lets the page react to the attendance while its
            // event is still missing from Realm. Only then is the event written.
            shadowOf(Looper.getMainLooper()).idle();
            realm.executeTransaction(r -> r.insertOrUpdate(secondEvent));
        }
        Backend.await(() -> shownTexts(page).contains(second));
        // A count of 1 shows the new row joined the existing header instead of adding a second
        // one.
        assertEquals(1, java.util.Collections.frequency(shownTexts(page), "Attending"));
        assertTrue(shownTexts(page).containsAll(Arrays.asList("Hosting", "Own party", title)));
    }

    @Test
    public void signedOutUserIsSentToTheLoginScreen() {
        // Undoes setUp's sign-in, so the activity finds no session when it is created.
        SessionManager.logout(app);

        MainActivity activity = startMainScreen();

        // The redirect happens during setup, so the activity is already finishing once built.
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsItemsOpenTheirScreens() {
        MainActivity activity = startMainScreen();
        ListView items = page(activity, SettingsFragment.class).settingsListView;
        List<String> opened = new ArrayList<>();

        // Each click starts one activity, which getNextStartedActivity takes off the queue. opened
        // therefore gets one entry per clicked row, in adapter order.
        for (int position = 0; position < items.getCount(); position++) {
            if (SettingsListViewAdapter.items.get(position).first == 7) {
                continue; // sign out, above
            }
            items.performItemClick(items.getAdapter().getView(position, null, items), position, items.getItemIdAtPosition(position));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A row that opens a web page has no component, so its data URL is recorded instead.
            opened.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
        }

        // Expected in adapter order, with the key-7 row skipped.
        assertEquals(Arrays.asList(EditAccountActivity.class.getName(), CreateEventActivity.class.getName(),
                EventInterestsActivity.class.getName(), RecommendationLocationsActivity.class.getName(),
                "https://app.example/legal/terms", "https://app.example/legal/privacy"), opened);
    }
}
