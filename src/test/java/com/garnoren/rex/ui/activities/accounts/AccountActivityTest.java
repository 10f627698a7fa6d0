package com.garnoren.rex.ui.activities.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnoren.rex.GsonProvider;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.entities.Follower;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.testing.Backend;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Another account's profile: its name and upcoming event come from the backend, and follow then
 * unfollow reach the backend and the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountActivityTest {

    @Test
    public void showsAnotherProfileAndFollowsThenUnfollows() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount host = Backend.newAccount("Marian");
        DateTime soon = DateTime.now(DateTimeZone.UTC).plusDays(1);
        JsonObject event = Backend.createEvent(host, "Archery " + System.nanoTime(), 1, soon.toString(), soon.plusHours(2).toString());
        Backend.TestAccount viewer = Backend.newAccount("Robin");
        Backend.signIn(app, viewer);
        // A profile is opened from an event the app has listed, which stored the event and its host.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.insertOrUpdate(GsonProvider.getGson().fromJson(event, Event.class)));
        }

        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
                AccountActivity.newIntent(app, host.id)).setup().get();
        TextView title = activity.findViewById(R.id.backTextView);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Button follow = activity.findViewById(R.id.followButton);
        Backend.await(() -> "Marian".equals(title.getText().toString()) && list.getAdapter().getItemCount() == 2);
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accountActionsRelativeLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.accountSettingsButton).getVisibility());
        assertEquals(app.getString(R.string.label_follow), follow.getText().toString());

        follow.performClick();
        assertEquals(app.getString(R.string.label_unfollow), follow.getText().toString());
        Backend.await(() -> followerStored(host.id));
        assertEquals(1, followers(host));

        // ButterKnife's click debouncing lets the next click through once the main thread has run.
        follow.performClick();
        assertEquals(app.getString(R.string.label_follow), follow.getText().toString());
        Backend.await(() -> !followerStored(host.id));
        assertEquals(0, followers(host));
    }

    private static boolean followerStored(long accountId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(Follower.class).equalTo("accountId", accountId)
                    .equalTo("followerAccountId", SessionManager.getAccountId()).findFirst() != null;
        }
    }

    private static int followers(Backend.TestAccount account) {
        String json = (String) Backend.call("GET", "v1/accounts/" + account.id, account.accessToken, null)[1];
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("followers").size();
    }

    /**
     * The host's events page in by ten as the list is scrolled to its end, none skipped; a pull
     * to refresh pages again after the end was reached; a changed event's cell is redrawn, and
     * with every event gone the list is the header and the placeholder.
     */
    @Test
    public void pagesTheHostedEventsAndFollowsTheirChanges() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount host = Backend.newAccount("Marian");
        DateTime start = DateTime.now(DateTimeZone.UTC).plusDays(1);
        for (int n = 1; n <= 11; n++) {
            Backend.createEvent(host, "Archery " + n, 1, start.plusDays(n).toString(), start.plusDays(n).plusHours(2).toString());
        }
        Backend.TestAccount viewer = Backend.newAccount("Robin");
        Backend.signIn(app, viewer);

        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
                AccountActivity.newIntent(app, host.id)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        scrollToEnd(list);
        Backend.await(() -> list.getAdapter().getItemCount() == 12);

        // The page after is empty: the end. An earlier event comes after that, and is found once the
        // list is pulled to refresh and scrolled to its end again.
        long until = System.currentTimeMillis() + 500;
        Backend.await(() -> System.currentTimeMillis() >= until);
        Backend.createEvent(host, "Archery 0", 1, start.toString(), start.plusHours(2).toString());
        activity.swipeRefreshLayout.setRefreshing(true);
        activity.onRefresh();
        // The account's reply may stop the spinner while the refreshed page is still on its way, and
        // a scroll in that time asks for nothing: scroll again until the next page has come.
        Backend.await(() -> {
            scrollToEnd(list);
            return list.getAdapter().getItemCount() == 13;
        });

        try (Realm realm = Realm.getDefaultInstance()) {
            // A cell on screen, at the end of the list.
            assertTrue(titles(list).contains("Archery 1"));
            realm.executeTransaction(r -> r.where(Event.class).equalTo("title", "Archery 1").findFirst().setTitle("Archery moved"));
            Backend.await(() -> titles(list).contains("Archery moved"));

            realm.executeTransaction(r -> r.where(Event.class).equalTo("accountId", host.id).findAll().deleteAllFromRealm());
        }
        Backend.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals(2, list.getChildViewHolder(list.getChildAt(1)).getItemViewType());
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        Backend.await(() -> !list.isLayoutRequested());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Backend.await(() -> !list.isLayoutRequested());
    }

    private static java.util.List<String> titles(RecyclerView list) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.titleTextView);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
