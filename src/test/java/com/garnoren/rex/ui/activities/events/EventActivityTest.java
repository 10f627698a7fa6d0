/*
 * Exercises the event screen as a signed-in guest against the test backend, with events created by
 * a separate host account. Most tests open the screen as a user would: they refresh the
 * recommendations on the main screen, tap the event's card, and read what the screen shows by
 * collecting the text of visible TextViews. Events made with upcoming start minutes from now and
 * are recorded in a static list, which the @After method walks to cancel each one; other test
 * classes in the package also fill and drain this list. Checks compare the screen with the
 * backend's answers and with rows in the default Realm.
 */
package com.garnoren.rex.ui.activities.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnoren.rex.GsonProvider;
import com.garnoren.rex.R;
import com.garnoren.rex.api.entities.EventAccount;
import com.garnoren.rex.api.event.Attendance;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.event.Saved;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.ui.activities.main.MainActivity;
import com.garnoren.rex.ui.activities.main.RecommendationsFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmModel;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The event screen as a signed-in guest reaches it: a card on the main screen's recommendations. */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    private Application app;
    private Backend.TestAccount host;
    private Backend.TestAccount guest;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = Backend.newAccount("Host");
        guest = Backend.newAccount("Guest");
        // Only the guest signs in; the host acts solely through its access token in direct backend
        // calls.
        Backend.signIn(app, guest);
    }

    /**
     * Static because upcoming is static and is also called from other test classes; each entry is
     * the host's token and the cancel path, joined by one space.
     */
    private static final List<String> upcomingPaths = new ArrayList<>();

    /**
     * A published event of the host's that starts in a few minutes, so it heads the recommendations;
     * cancelled after the test ({@link #cancelUpcoming}) so it does not push other tests' events off.
     */
    static JsonObject upcoming(Backend.TestAccount host, String title) {
        // Start and end are sent as UTC date-time strings, with the end two hours after the start.
        DateTime start = DateTime.now(DateTimeZone.UTC).plusMinutes(3);
        JsonObject json = Backend.createEvent(host, title, 1, start.toString(), start.plusHours(2).toString());
        // Token and path are packed into one string and split apart on spaces in cancelUpcoming,
        // which relies on neither part containing a space.
        upcomingPaths.add(host.accessToken + " v1/events/" + json.get("id").getAsLong() + "/cancel");
        return json;
    }

    @After
    public void cancelUpcoming() {
        for (String tokenAndPath : upcomingPaths) {
            // Index 1 is the path and index 0 the token; the cancel is a PUT with no body, and its
            // status is not checked.
            Backend.call("PUT", tokenAndPath.split(" ")[1], tokenAndPath.split(" ")[0], null);
        }
        // Cleared so a later test does not cancel these events again.
        upcomingPaths.clear();
    }

    /** Main screen, pull to refresh the recommendations, tap the event's card. */
    private EventActivity openFromMainScreen(long eventId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecommendationsFragment recommendations = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecommendationsFragment) {
                recommendations = (RecommendationsFragment) fragment;
            }
        }
        // Refreshing fetches the recommendations again, so events created after the main screen
        // loaded can appear.
        recommendations.onRefresh();
        RecyclerView list = recommendations.recyclerView;
        Backend.await(() -> position(list, eventId) >= 0);
        list.scrollToPosition(position(list, eventId));
        // Waits until the event is among the adapter's items, then scrolls to it so the list binds
        // a holder; findViewHolderForItemId only finds rows that are bound, hence the second wait.
        Backend.await(() -> list.findViewHolderForItemId(eventId) != null);
        // Tapping the card's info area starts the event screen, which is built next from that
        // started intent.
        list.findViewHolderForItemId(eventId).itemView.findViewById(R.id.eventInfoRelativeLayout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, next).setup().get();
        // Returns only once the event screen shows some visible text, that is, once its content
        // has loaded.
        Backend.await(() -> shownTexts(activity.recyclerView).size() > 0);
        return activity;
    }

    /**
     * Linear scan by stable item id; -1 means the event is not in the adapter yet.
     */
    private static int position(RecyclerView list, long eventId) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemId(i) == eventId) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth-first; isShown also checks ancestors, so a TextView inside a hidden parent is left
        // out, and buttons count because they are TextViews.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The ids of an event list on the backend, as the account sees it. */
    static List<Long> ids(String path, Backend.TestAccount account) {
        List<Long> ids = new ArrayList<>();
        // Parses the body as a JSON array of event objects and keeps each id in the backend's
        // order; the cap in the callers' paths bounds how many come back.
        for (JsonElement event : new JsonParser().parse((String) Backend.call("GET", path, account.accessToken, null)[1]).getAsJsonArray()) {
            ids.add(event.getAsJsonObject().get("id").getAsLong());
        }
        return ids;
    }

    private static long count(Class<? extends RealmModel> type, long eventId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Counts Realm rows of the given type whose eventId equals the event's id, so the type
            // must have an eventId field.
            return realm.where(type).equalTo("eventId", eventId).findAll().size();
        }
    }

    /** Job 11: the event is shown from the list; pull to refresh shows the host's later change. */
    @Test
    public void showsTheEventAndRefreshesIt() {
        JsonObject json = upcoming(host, "Run club");
        long id = json.get("id").getAsLong();
        EventActivity activity = openFromMainScreen(id);
        assertTrue(shownTexts(activity.recyclerView).contains("Run club"));

        json.addProperty("title", "Night run club");
        // The full event JSON is sent back with only the title changed, and a 200 answer confirms
        // the update before the screen refreshes.
        assertEquals(200, Backend.call("PUT", "v1/events/update", host.accessToken, json.toString())[0]);
        activity.onRefresh();

        Backend.await(() -> shownTexts(activity.recyclerView).contains("Night run club"));
        // Once the new title shows, the refresh spinner must be off.
        assertFalse(activity.swipeRefreshLayout.isRefreshing());

        // The location row (the event is at 43.46, -80.52, "Hall", "1 King St"): a tap opens it in a
        // maps app, a long press copies the address.
        RecyclerView rows = activity.recyclerView;
        int row = 0;
        // The first row of view type 2 is taken as the location row.
        while (rows.getAdapter().getItemViewType(row) != 2) {
            row++;
        }
        rows.scrollToPosition(row);
        // Scrolling binds the row only on a later layout pass, hence the wait for its view.
        Backend.await(() -> rows.findViewById(R.id.locationRelativeLayout) != null);
        View location = rows.findViewById(R.id.locationRelativeLayout);
        location.performClick();
        // Idling the main looper lets the debounced tap run its posted work before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle(); // the tap's frame ends (taps are debounced per frame)
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started chooser wraps a geo intent: latitude and longitude to six decimals, zoom 13,
        // and the place name as the query.
        assertEquals("geo:43.460000,-80.520000?z=13.000000&q=Hall",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        location.performLongClick();
        // The long press puts the address as the first item of the primary clip.
        assertEquals("1 King St", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Back on the screen (from the editor, or another app), its actions still follow the event. */
    @Test
    public void followsItsEventAfterComingBack() {
        long id = upcoming(host, "Yoga").get("id").getAsLong();
        org.robolectric.android.controller.ActivityController<EventActivity> screen =
                Robolectric.buildActivity(EventActivity.class, EventActivity.createIntent(app, id)).setup();
        EventActivity activity = screen.get();
        Backend.await(() -> activity.eventBottomLinearLayout.getVisibility() == View.VISIBLE && !activity.swipeRefreshLayout.isRefreshing());
        // The wait above lets the first load finish before pause and resume imitate leaving the
        // screen and coming back.
        screen.pause().resume();

        Backend.call("PUT", "v1/events/" + id + "/cancel", host.accessToken, null);
        activity.onRefresh();
        // After the host cancels on the backend, a refresh hides the bottom action bar, which
        // shows the resumed screen still acts on this event.
        Backend.await(() -> activity.eventBottomLinearLayout.getVisibility() == View.GONE);
    }

    /** Job 11, error path: a stored event the server no longer shows (404) is removed and the screen closes. */
    @Test
    public void dropsTheStoredEventWhenTheServerAnswers404() {
        DateTime start = DateTime.now(DateTimeZone.UTC).plusDays(2);
        String json = Backend.createEvent(host, "Private draft", 0, start.toString(), start.plusHours(1).toString()).toString();
        Event cached = GsonProvider.getGson().fromJson(json, Event.class);
        try (Realm realm = Realm.getDefaultInstance()) {
            // A draft of the host's, status 0, is parsed with the app's Gson and written straight
            // into Realm, so the guest's store holds an event the guest cannot fetch.
            realm.executeTransaction(r -> r.insertOrUpdate(cached));
        }

        // As a notification opens it.
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, EventActivity.createIntent(app, cached.getEventId())).setup().get();
        // The screen closes itself after the 404, and the stored row is expected to be gone by
        // then.
        Backend.await(activity::isFinishing);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertNull(realm.where(Event.class).equalTo("id", cached.getEventId()).findFirst());
        }
    }

    /** Job 12: attending stores the server's attendance; tapping again removes it. */
    @Test
    public void attendThenUnattend() {
        long id = upcoming(host, "Book club").get("id").getAsLong();
        EventActivity activity = openFromMainScreen(id);

        activity.attendExtendedButton.performClick();
        // The label changes right after the tap, before the server replies; the stored attendance
        // appears only later, so it is polled.
        assertEquals(activity.getString(R.string.label_attending), activity.attendExtendedButton.getText().toString());
        Backend.await(() -> count(Attendance.class, id) == 1);

        activity.attendExtendedButton.performClick();
        Backend.await(() -> count(Attendance.class, id) == 0);
        // After the second tap the local attendance is gone, the label is back to Attend, and the
        // backend's attending list no longer holds the event.
        assertEquals(activity.getString(R.string.label_attend), activity.attendExtendedButton.getText().toString());
        assertFalse(ids("v1/events/attending?offset=0&cap=100", guest).contains(id));
    }

    /** Job 13: saving stores the server's save and flips the label. */
    @Test
    public void saveStoresTheSave() {
        long id = upcoming(host, "Chess night").get("id").getAsLong();
        EventActivity activity = openFromMainScreen(id);

        activity.saveExtendedButton.performClick();
        Backend.await(() -> count(Saved.class, id) == 1);
        // The Saved row is awaited first, and the label is then checked against the saved string.
        assertEquals(activity.getString(R.string.label_saved), activity.saveExtendedButton.getText().toString());
        assertTrue(ids("v1/events/saved?offset=0&cap=100", guest).contains(id));
    }

    /** Job 14: "Not interested" sends 0: the interest is recorded, and the event leaves the recommendations. */
    @Test
    public void notInterestedSendsZero() {
        long id = upcoming(host, "Jazz night").get("id").getAsLong();
        EventActivity activity = openFromMainScreen(id);
        // The interest button appears asynchronously, so it is awaited before the tap.
        Backend.await(() -> activity.interestImageButton.getVisibility() == View.VISIBLE);

        activity.interestImageButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's negative button is the not-interested answer; the stored EventAccount row
        // shows the server accepted it.
        Backend.await(() -> count(EventAccount.class, id) == 1);

        assertEquals(View.GONE, activity.interestImageButton.getVisibility());
        // A GET of the guest's interest in this event then answers 404, and the recommended list
        // no longer includes it.
        assertEquals(404, Backend.call("GET", "v1/events/" + id + "/interest", guest.accessToken, null)[0]);
        assertFalse(ids("v1/events/recommended?offset=0&cap=100", guest).contains(id));
    }
}
