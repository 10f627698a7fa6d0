package com.garnoren.rex.ui.activities.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.ui.activities.events.viewholders.EventGridViewHolder;
import com.garnoren.rex.ui.activities.main.MainActivity;
import com.garnoren.rex.ui.activities.main.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventInterestsActivityTest {

    @After
    public void cancelEvents() {
        new EventActivityTest().cancelUpcoming();
    }

    /**
     * Job 18: from Settings' "Interests", one card is marked interested (1), the next not interested (0);
     * no card comes back, the last card stays until it is answered, an event that a refill brings
     * after that is shown, and after it the screen shows its empty state.
     */
    @Test
    public void cardsAreMarkedInterestedAndNotInterested() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.TestAccount host = Backend.newAccount("Host");
        Backend.TestAccount guest = Backend.newAccount("Guest");
        Backend.signIn(app, guest);
        // Other tests' events are rated away first, so the cards are this test's three.
        for (List<Long> others; !(others = EventActivityTest.ids("v1/events/interests?cap=50", guest)).isEmpty(); ) {
            others.forEach(other -> Backend.call("POST", "v1/events/" + other + "/interest/0", guest.accessToken, null));
        }
        EventActivityTest.upcoming(host, "Salsa class");
        EventActivityTest.upcoming(host, "Tango class");
        long last = EventActivityTest.upcoming(host, "Swing class").get("id").getAsLong();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView items = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                items = ((SettingsFragment) fragment).settingsListView;
            }
        }
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, items.getItemIdAtPosition(2));
        EventInterestsActivity activity = Robolectric.buildActivity(EventInterestsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the first-launch info
        EventGridViewHolder card = ReflectionHelpers.getField(activity, "eventGridViewHolder");
        Backend.await(() -> card.getEventId() != -1);

        long liked = card.getEventId();
        lookAtTheCard();
        activity.interestedImageButton.performClick();
        long disliked = card.getEventId();
        assertNotEquals(liked, disliked);
        lookAtTheCard();
        // A new event comes while the second card is shown. The refill asked for when the last card
        // shows brings it; the last card is answered at once, before that refill is back, and the
        // new event then takes the emptied grid.
        long late = EventActivityTest.upcoming(host, "Polka class").get("id").getAsLong();
        activity.notInterestedImageButton.performClick();
        assertEquals(last, card.getEventId());
        activity.onInterestedImageButtonClick(activity.interestedImageButton);
        assertEquals(View.VISIBLE, activity.messageRelativeLayout.getVisibility());
        Backend.await(() -> card.getEventId() == late && activity.eventGridLayout.getVisibility() == View.VISIBLE);
        lookAtTheCard();
        activity.interestedImageButton.performClick();
        Backend.await(() -> activity.messageRelativeLayout.getVisibility() == View.VISIBLE);

        Backend.await(() -> (int) Backend.call("GET", "v1/events/" + liked + "/interest", guest.accessToken, null)[0] == 200);
        Backend.await(() -> !EventActivityTest.ids("v1/events/recommended?offset=0&cap=100", guest).contains(disliked));
        assertEquals(404, Backend.call("GET", "v1/events/" + disliked + "/interest", guest.accessToken, null)[0]);
        assertTrue(EventActivityTest.ids("v1/events/recommended?offset=0&cap=100", guest).contains(liked));
    }

    /** A person looks at a card a moment before answering it, while the screen's fetches come back. */
    private static void lookAtTheCard() {
        long until = System.currentTimeMillis() + 500;
        Backend.await(() -> System.currentTimeMillis() >= until);
    }
}
